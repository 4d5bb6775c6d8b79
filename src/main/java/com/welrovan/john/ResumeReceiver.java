/*
 * On a broadcast while the activity is not stopped, it normalises the state: 6 becomes 0, and 5
 * schedules a reset. Then, if state is 0, it relays out the pages when a model exists, or
 * otherwise shows the logo if the springboard is hidden.
 */
package com.welrovan.john;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

class ResumeReceiver extends BroadcastReceiver {
    final LauncherActivity activity;

    ResumeReceiver(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!this.activity.stopped) {
            if (this.activity.state == 6) {
                this.activity.state = 0;
            } else if (this.activity.state == 5) {
                this.activity.scheduleStateReset(true, null);
            }
            // Checked after the changes above, so a state of 6 falls through to the relayout.
            if (this.activity.state == 0) {
                if (this.activity.core.getModel().hasModel()) {
                    this.activity.relayout(true);
                } else if (this.activity.springboardContainer.getVisibility() != View.VISIBLE) {
                    this.activity.showLogo();
                }
            }
        }
    }
}
