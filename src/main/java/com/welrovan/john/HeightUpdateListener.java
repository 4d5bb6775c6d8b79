/*
 * After every global layout pass, copies the launcher frame's current height into the profile's
 * frameHeight, so the profile follows the frame as it resizes.
 */
package com.welrovan.john;

import android.view.ViewTreeObserver;

class HeightUpdateListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LauncherActivity activity;

    HeightUpdateListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public void onGlobalLayout() {
        activity.profile.frameHeight = activity.launcherFrame.getHeight();
    }
}
