// Stand-in for the maker's support library: tracks which settings screens are started.
package iandroid.preference;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Follows one settings activity: start and stop mirror its onStart and onStop, release its
 * onDestroy. isAnyStarted tells whether any tracked settings screen is started now.
 */
public class PreferenceTracker {
    private static final ArrayList<Activity> STARTED = new ArrayList<Activity>();

    private Activity activity;

    public PreferenceTracker(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        if (activity != null && !STARTED.contains(activity)) {
            STARTED.add(activity);
        }
    }

    public void stop() {
        STARTED.remove(activity);
    }

    /**
     * Stops tracking for good; start does nothing afterwards.
     */
    public void release() {
        stop();
        activity = null;
    }

    public static boolean isAnyStarted() {
        return !STARTED.isEmpty();
    }
}
