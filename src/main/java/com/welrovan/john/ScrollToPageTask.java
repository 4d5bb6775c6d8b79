/*
 * Lays the launcher out again and scrolls to a page once the frame's shape matches the profile's
 * orientation. Until then it reposts itself on the handler and checks again on each run. The
 * scroll is done now and again through a ScrollTask posted to the container.
 */
package com.welrovan.john;

class ScrollToPageTask implements Runnable {
    final LauncherActivity activity;
    private final int page;

    ScrollToPageTask(LauncherActivity launcherActivity, int page) {
        this.activity = launcherActivity;
        this.page = page;
    }

    @Override
    public void run() {
        boolean portrait = activity.launcherFrame.getHeight() > activity.launcherFrame.getWidth();
        if (activity.profile.isPortrait != portrait) {
            activity.handler.post(this);
            return;
        }
        // In state 5 the overlay is closed before the relayout.
        if (activity.state == 5) {
            activity.closeOverlay(true, null);
        }
        activity.profile.update();
        activity.relayout(true);
        activity.refreshViews();
        activity.scrollContainer.relayoutPages();
        activity.scrollContainer.scrollTo(activity.pageWidth * page, 0);
        activity.scrollContainer.post(new ScrollTask(this, page));
    }
}
