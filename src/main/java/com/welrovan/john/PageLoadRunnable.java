/*
 * Starts the resume animation on the current page, the dock and the page indicator, and reposts
 * itself until the dock width equals pageWidth. When the animation ends, PageLoadDoneRunnable
 * restores state 0. Nothing happens if the activity is finishing or the current page is missing.
 */
package com.welrovan.john;

import com.welrovan.john.paging.PageGroup;

class PageLoadRunnable implements Runnable {
    final LauncherActivity activity;

    PageLoadRunnable(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            // Wait until the dock has been laid out with the page width
            if (activity.dockBar.getWidth() != activity.pageWidth) {
                // Reposting retries on a later handler pass. It stops only once the widths match
                // or the activity is finishing.
                activity.handler.post(this);
            } else {
                int position = activity.getCurrentPage();
                PageGroup visiblePage = activity.getPageAt(position);
                if (visiblePage != null) {
                    Runnable postLoadRunnable = new PageLoadDoneRunnable(this);
                    boolean isLoading = activity.core.getModel().isLoading();
                    activity.animationOnResume.startAnimation(visiblePage, activity.dockBar, activity.pageIndicator, isLoading, postLoadRunnable);
                }
            }
        }
    }
}
