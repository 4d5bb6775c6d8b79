package com.welrovan.john.paging;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns horizontal flings into page changes or edge bounces on the owning PageScrollView. Other
 * gestures are left unconsumed.
 */
class GestureHandler implements GestureDetector.OnGestureListener {
    final PageScrollView scrollView;

    GestureHandler(PageScrollView scrollView){
        this.scrollView=scrollView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // Don't care about this event type
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Don't care about this event type
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Flings of 100 px/s or slower in either direction are not consumed.
        if (Math.abs(velocityX) <= 100f) {
            return false;
        }
        int currentDisplacement = scrollView.getScrollX();

        // Refresh pageInfo first so currentPage and nextPage match the current scroll position.
        scrollView.updatePageState(scrollView.pageInfo);

        if (velocityX > 0) {
            // Fling toward the previous page on the left
            if (scrollView.pageInfo.currentPage == 0) {
                // Already on the first page: overshoot briefly, then settle back
                scrollView.bounceScroller.startScroll(currentDisplacement, 0, (int) (-velocityX / 32), 0, 93);

                // Overshoot is -velocityX/32 over 93 ms, e.g. velocityX 3200 moves -100 px. This
                // end action then settles by pageInfo.forwardDistance.
                new ScrollAnimator(scrollView, new ScrollToNextPage(this)).start(scrollView.bounceScroller);
            } else {
                // Page back only if the finger travelled far enough
                if (e1 != null && e2 != null
                        && Math.abs(e2.getX() - e1.getX()) >= scrollView.minFlingDistance) {
                    scrollView.scrollBackward(velocityX, PageScrollView.MODE_FLING, null);
                } else {
                    // Either event can be null. Then, as with a short swipe, scrollBackward gets
                    // zero velocity and MODE_SWIPE instead of MODE_FLING.
                    scrollView.scrollBackward(0, PageScrollView.MODE_SWIPE, null);
                }
            }
        } else if (velocityX < 0) {
            // Fling toward the next page on the right
            if (scrollView.pageInfo.nextPage < 0) {
                // No next page: overshoot briefly, then settle back
                scrollView.bounceScroller.startScroll(currentDisplacement, 0, (int) (-velocityX / 32), 0, 93);

                new ScrollAnimator(scrollView,new ScrollToPreviousPage(this)).start(scrollView.bounceScroller);
            } else {
                // Page forward only if the finger travelled far enough
                velocityX = -velocityX;
                // velocityX was negated above, so scrollForward always receives a positive speed.
                if (e1 != null && e2 != null
                        && Math.abs(e2.getX() - e1.getX()) >= scrollView.minFlingDistance) {
                    scrollView.scrollForward(velocityX, PageScrollView.MODE_FLING, null);
                } else {
                    scrollView.scrollForward(0, PageScrollView.MODE_SWIPE, null);
                }
            }
        }
        // Every fling past the threshold is consumed, even when it only bounced.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Don't care about this event type
        return false;
    }
}
