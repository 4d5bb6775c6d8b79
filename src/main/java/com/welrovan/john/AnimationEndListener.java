package com.welrovan.john;

import android.animation.Animator;

class AnimationEndListener implements Animator.AnimatorListener {
    final AppLoader loader;
    private final LauncherActivity activity;
    /**
     * Holds the needsStateReset result passed on to removeSplash, not whether an animation ran.
     */
    private final boolean animated;

    AnimationEndListener(AppLoader l, LauncherActivity launcherActivity, boolean animated) {
        this.loader= l;
        this.activity = launcherActivity;
        this.animated = animated;
    }

    public void onAnimationCancel(Animator animator) {
    }

    /**
     * Animator also calls onAnimationEnd after a cancel, so the splash is removed in both cases.
     */
    public void onAnimationEnd(Animator animator) {
        loader.removeSplash(this.activity, this.animated);
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
