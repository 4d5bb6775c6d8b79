package com.welrovan.john.paging;

/**
 * Set on PageScrollView as scrollStateListener and called from ScrollAnimator's cancel and finish.
 */
public interface ScrollStateListener {
    /**
     * Called when a scroll animation stops.
     * @param cancelled true if the animation was cancelled, false if it ran to its end.
     */
    void onAnimationStopped(boolean cancelled);
}
