package com.welrovan.john;

import android.view.ViewTreeObserver;

/**
 * Runs a task once, on the first global layout.
 */
class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LauncherActivity activity;
    private final Runnable runnable;

    OneShotLayoutListener(LauncherActivity homeScreen, Runnable runnable) {
        this.activity = homeScreen;
        this.runnable = runnable;
    }

    @Override
    public void onGlobalLayout() {
        // Removed before running, so a layout the task triggers does not run it again. It must be
        // registered on the decor view's observer.
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        this.runnable.run();
    }
}
