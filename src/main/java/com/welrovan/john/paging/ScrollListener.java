package com.welrovan.john.paging;

/**
 * ScrollAnimator calls this after each scrollTo, passing the new horizontal scroll position.
 */
public interface ScrollListener {

    /**
     * Called for every iteration of the scrolling
     * animation with the current displacement.
     * @param displacement The current displacement of the view.
     */
    void onScroll(int displacement);
}
