package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BadgeReceiver extends BroadcastReceiver {
    final LauncherActivity activity;

    BadgeReceiver(LauncherActivity launcherActivity) {
        activity = launcherActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the package or class extra names no icon, and the updater calls
        // equals on them. A missing count means 0.
        String packageName = intent.getStringExtra("badge_count_package_name");
        String className = intent.getStringExtra("badge_count_class_name");
        if (packageName == null || className == null) {
            return;
        }
        int badgeCount = intent.getIntExtra("badge_count", 0);
        activity.core.forEachIcon(true, new BadgeUpdater(this, packageName,
                className, badgeCount));
    }
}
