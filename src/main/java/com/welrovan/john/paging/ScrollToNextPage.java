/*
 * End action of the overshoot at the first page: it scrolls back by forwardDistance.
 */
package com.welrovan.john.paging;

class ScrollToNextPage implements Runnable{
    final GestureHandler gestureHandler;

    ScrollToNextPage(GestureHandler gestureHandler){
        this.gestureHandler=gestureHandler;
    }
    @Override
    public void run() {
        // Settle back onto the current page after the overshoot
        int currentDisplacement = gestureHandler.scrollView.getScrollX();

        gestureHandler.scrollView.updatePageState(gestureHandler.scrollView.pageInfo);
        // Moves right by forwardDistance over 280 ms with no further end action; start cancels any
        // running animator first.
        gestureHandler.scrollView.settleScroller.startScroll(currentDisplacement, 0,
                gestureHandler.scrollView.pageInfo.forwardDistance, 0, 280);

        new ScrollAnimator(gestureHandler.scrollView, null).start(gestureHandler.scrollView.settleScroller);
    }
}
