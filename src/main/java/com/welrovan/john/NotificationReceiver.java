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

        // The package and activity extras must be present, because the updater calls equals on
        // them. A missing count means 0.
        String packageName = intent.getStringExtra("package");
        String className = intent.getStringExtra("activity");
        int count = intent.getIntExtra("notificationCount", 0);

        activity.core.forEachIcon(true, new NotificationUpdater(this,
                packageName, className, count));
    }
}
