/*
 * Posted by AppLoader.run to the UI thread. It finishes the activity when loading was cancelled or
 * produced no pages; otherwise it populates the workspace and then clears and drops the page list.
 */
package com.welrovan.john;

class PostLoadTask implements Runnable {
    final AppLoader loader;

    PostLoadTask(AppLoader loader) {
        this.loader= loader;
    }

    public void run() {
        if (loader.isCancelled() || loader.pages == null || loader.pages.isEmpty()) {
            this.loader.activity.finish();
            return;
        }
        this.loader.populateWorkspace();
        loader.pages.clear();
        loader.pages= null;
    }
}
