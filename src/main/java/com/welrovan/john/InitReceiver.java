/*
 * When its broadcast arrives, records this in initReceived. If the activity isn't resumed at that
 * moment, it also makes the springboard container invisible, which keeps its layout space.
 */
package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class InitReceiver extends BroadcastReceiver {
    final LauncherActivity activity;

    InitReceiver(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.initReceived = true;
        if (!activity.resumed) {
            activity.springboardContainer.setVisibility(View.INVISIBLE);
        }
    }
}
