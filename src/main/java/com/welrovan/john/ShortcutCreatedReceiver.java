/*
 * Turns a shortcut broadcast into a workspace icon once the model exists, placing it on the first
 * free page and showing a toast with its title. Broadcasts within 3000 ms of lastEventTime, which
 * addPackage stamps on installs, are dropped.
 */
package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.Toast;

import com.welrovan.john.model.AppIcon;

class ShortcutCreatedReceiver extends BroadcastReceiver {
    final LauncherActivity activity;

    ShortcutCreatedReceiver(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Shortcuts arriving shortly after a package install are ignored
        if (activity.core.getModel().hasModel() && SystemClock.elapsedRealtime() - activity.lastEventTime >= 3000) {
            // A null result means the intent yielded no shortcut, and nothing is added.
            ShortcutData data = ShortcutData.fromIntent(activity, intent, activity.core.getIconFactory());
            if (data != null) {
                AppIcon icon = activity.cache.createShortcut(data.title, data.intent, data.icon);
                activity.core.addIconToFirstFreePage(icon);
                Toast.makeText(
                        activity,
                        String.format(activity.getString(R.string.message_shortcut_created), data.title),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }
}
