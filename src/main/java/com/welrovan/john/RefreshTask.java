/*
 * When run while the activity isn't finishing, passes the icons visited by forEachIcon to
 * RemovePackageFilter.
 */
package com.welrovan.john;

class RefreshTask implements Runnable {
    final LauncherActivity activity;

    RefreshTask(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.core.forEachIcon(true, new RemovePackageFilter(this));
        }
    }
}
