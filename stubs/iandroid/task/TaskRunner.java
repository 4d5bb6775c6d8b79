// Stand-in for the maker's support library: runs background tasks.
package iandroid.task;

import android.os.AsyncTask;

public final class TaskRunner {

    private TaskRunner() {
    }

    /**
     * Runs the task on the shared thread pool, so tasks run side by side.
     */
    public static void execute(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
