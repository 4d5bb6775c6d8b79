/*
 * Runnable created by AppLoader.removeSplash that ends launcher startup: when the reset flag is
 * set it schedules a state reset on the activity, otherwise it calls finishStartup.
 */
package com.welrovan.john;

class ActivityFinishTask implements Runnable {
    final AppLoader loader;
    private final boolean reset;
    private final LauncherActivity activity;

    ActivityFinishTask(AppLoader loader, boolean reset, LauncherActivity launcherActivity) {
        this.loader= loader;
        this.reset = reset;
        this.activity = launcherActivity;
    }

    public void run() {
        if (this.reset) {
            this.activity.scheduleStateReset(true);
        } else {
            this.activity.finishStartup();
        }
    }
}
