package com.welrovan.john;

/**
 * Runs when the resume animation ends and returns the workspace to its idle state.
 */
class PageLoadDoneRunnable implements Runnable {
    final PageLoadRunnable loader;

    PageLoadDoneRunnable(PageLoadRunnable runnable) {
        this.loader = runnable;
    }

    @Override
    public void run() {
        loader.activity.animationOnResume.reset();
        loader.activity.scrollContainer.unlock();
        // 0 is View.VISIBLE.
        loader.activity.springboardContainer.setVisibility(0);
        loader.activity.state = 0;
    }
}
