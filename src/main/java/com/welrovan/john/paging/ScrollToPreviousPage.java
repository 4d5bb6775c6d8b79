/*
 * End action of the overshoot when there is no next page: it settles back onto the page.
 */
package com.welrovan.john.paging;

class ScrollToPreviousPage implements Runnable{

    final GestureHandler gestureHandler;

    ScrollToPreviousPage(GestureHandler gestureHandler){
        this.gestureHandler=gestureHandler;
    }

    @Override
    public void run() {
        int currentDisplacement = gestureHandler.scrollView.getScrollX();

        gestureHandler.scrollView.updatePageState(gestureHandler.scrollView.pageInfo);
        // The negated backDistance moves left by that distance over 280 ms, undoing the rightward
        // overshoot.
        gestureHandler.scrollView.settleScroller.startScroll(currentDisplacement, 0,
                -gestureHandler.scrollView.pageInfo.backDistance, 0, 280);

        new ScrollAnimator(gestureHandler.scrollView, null).start(gestureHandler.scrollView.settleScroller);
    }
}
