/*
 * Receives licensing check results and stores them in the activity's cachedCount: 1 when allowed,
 * and 2 for refusal reason 561 or error code 3. Other codes leave cachedCount unchanged. Nothing
 * is written once the activity is finishing.
 */
package com.welrovan.john;

import com.google.android.vending.licensing.LicenseCheckerCallback;

class PageStateListener implements LicenseCheckerCallback {
    final LauncherActivity activity;

    PageStateListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public void dontAllow(int reason) {
        if (!activity.isFinishing() && reason == 561) {
            activity.cachedCount = 2;
        }
    }

    @Override
    public void applicationError(int errorCode) {
        if (!activity.isFinishing() && errorCode == 3) {
            activity.cachedCount = 2;
        }
    }

    @Override
    public void allow(int reason) {
        if (!activity.isFinishing()) {
            activity.cachedCount = 1;
        }
    }
}
