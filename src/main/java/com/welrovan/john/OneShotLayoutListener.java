package com.welrovan.john;

import android.view.ViewTreeObserver;

/**
 * Runs a task once, on the first global layout.
 */
class OneShotLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LauncherActivity activity;
    private final Runnable callback;

    OneShotLayoutListener(LauncherActivity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed before the callback runs, so the callback runs once even if it
        // triggers another layout. Once attached, dockBar and the decor view share one observer.
        activity.dockBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        callback.run();
    }
}
