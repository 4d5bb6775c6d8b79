/*
 * Animator listener that fadeOutAndFinish attaches to the logo panel's alpha fade. Only the end
 * callback acts: it calls removeSplash with the captured reset flag. The cancel, repeat and start
 * callbacks do nothing.
 */
package com.welrovan.john;

import android.animation.Animator;

class AnimationEndListener implements Animator.AnimatorListener {
    final AppLoader loader;
    private final LauncherActivity activity;
    /**
     * Holds the needsStateReset result passed on to removeSplash.
     */
    private final boolean reset;

    AnimationEndListener(AppLoader loader, LauncherActivity launcherActivity, boolean reset) {
        this.loader= loader;
        this.activity = launcherActivity;
        this.reset = reset;
    }

    public void onAnimationCancel(Animator animator) {
    }

    public void onAnimationEnd(Animator animator) {
        loader.removeSplash(this.activity, this.reset);
    }

    public void onAnimationRepeat(Animator animator) {
    }

    public void onAnimationStart(Animator animator) {
    }
}
