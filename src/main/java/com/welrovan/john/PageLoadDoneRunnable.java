/*
 * Runs after the resume animation ends: it resets the animation, unlocks scrolling, shows the
 * springboard and returns state to 0.
 */
package com.welrovan.john;

import android.view.View;

class PageLoadDoneRunnable implements Runnable {
    final PageLoadRunnable loader;

    PageLoadDoneRunnable(PageLoadRunnable runnable) {
        this.loader = runnable;
    }

    @Override
    public void run() {
        loader.activity.animationOnResume.reset();
        loader.activity.scrollContainer.unlock();
        loader.activity.springboardContainer.setVisibility(View.VISIBLE);
        loader.activity.state = 0;
    }
}
