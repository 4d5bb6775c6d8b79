/*
 * Touch listener that closes the open content area when a tap both begins and ends outside the
 * profile's content rectangle. Only down and up events are consumed.
 */
package com.welrovan.john;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {
    final LauncherActivity activity;
    /**
     * Records whether the last ACTION_DOWN fell outside; it is read on ACTION_UP.
     */
    private boolean pressedOutside;

    OutsideTouchListener(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = true;
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.pressedOutside = isOutside(x, y);
                break;
            case MotionEvent.ACTION_UP:
                // A tap that starts and ends outside the content area closes it
                if (this.pressedOutside && isOutside(x, y)) {
                    this.activity.scheduleStateReset(false, null);
                }
                break;
            default:
                // Moves and other actions are left unhandled so the view can process them.
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * The edges are half-open. Example: with contentLeft 0 and contentWidth 480, x of 0 is inside
     * and x of 480 is outside.
     */
    private boolean isOutside(float x, float y) {
        return y < this.activity.profile.contentTop
                    || y >= this.activity.profile.contentTop + this.activity.profile.contentHeight
                || x < this.activity.profile.contentLeft
                    || x >= this.activity.profile.contentLeft + this.activity.profile.contentWidth;
    }
}
