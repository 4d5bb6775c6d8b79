package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NotificationReceiver extends BroadcastReceiver {
    final LauncherActivity activity;

    NotificationReceiver(LauncherActivity launcherActivity) {
        activity = launcherActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A broadcast without the package or activity extra names no icon, and the updater calls
        // equals on them. A missing count means 0.
        String packageName = intent.getStringExtra("package");
        String className = intent.getStringExtra("activity");
        if (packageName == null || className == null) {
            return;
        }
        int count = intent.getIntExtra("notificationCount", 0);

        activity.core.forEachIcon(true, new NotificationUpdater(this,
                packageName, className, count));
    }
}
