/*
 * When a scroll animation stops, whether cancelled or not, asks the activity to refresh its unread
 * SMS state.
 */
package com.welrovan.john;

import com.welrovan.john.paging.ScrollStateListener;

class WorkspaceRefreshListener implements ScrollStateListener {
    final LauncherActivity activity;

    WorkspaceRefreshListener(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public void onAnimationStopped(boolean cancelled) {
        this.activity.refreshUnreadSms();
    }
}
