package com.welrovan.john.paging;

import android.widget.Scroller;

/**
 * Steps a Scroller one frame per posted run. The view holds at most one active animator in
 * activeAnimator.
 */
class ScrollAnimator implements Runnable{
    private Scroller scroller;
    final PageScrollView scrollView;
    public ScrollListener scrollListener;
    private Runnable endAction;

    /**
     * This constructor leaves endAction null, so finish runs nothing afterwards.
     */
    public ScrollAnimator(PageScrollView scrollView){
        this.scrollView=scrollView;
    }


    public ScrollAnimator(PageScrollView pageScrollView, Runnable endAction){
        scrollView=pageScrollView;
        this.endAction=endAction;
    }

    /**
     * Only valid after start, since scroller is null until then. Dropping endAction means a
     * cancelled animation never runs its follow-up.
     */
    public void cancel(){
        scroller.forceFinished(true);

        scrollView.activeAnimator=null;
        endAction=null;
        scrollView.removeCallbacks(this);

        if (scrollView.scrollStateListener!=null)
            scrollView.scrollStateListener.onAnimationStopped(true);
    }

    public boolean isFinished() {
        return scroller.isFinished();
    }

    public ScrollAnimator start(Scroller scroller){

        // Interrupt any ongoing scrolling animation.
        if (scrollView.isAnimating()) {
            // The old animator reports onAnimationStopped(true) and loses its end action.
            scrollView.activeAnimator.cancel();
        }

        this.scroller=scroller;
        scrollView.activeAnimator=this;
        // The first frame runs on the next animation frame, not inside start.
        scrollView.postOnAnimation(this);
        return this;
    }

    @Override
    public void run() {
        if (!scroller.computeScrollOffset()) {
            // Stop the animation after the entire scrolling is done
            finish();
        } else {
            int x = scroller.getCurrX();
            scrollView.scrollTo(x, 0);

            if (scrollListener!=null){
                scrollListener.onScroll(x);
            }

            // Stops as soon as the final x is reached, even if the scroller's duration has not
            // elapsed.
            if (x == scroller.getFinalX()) {
                // We have reached the end of the scrolling animation
                finish();
            } else {
                // Continue with the current animation on the next frame
                scrollView.postOnAnimation(this);
            }
        }
    }

    private void finish(){
        if (scrollView.scrollStateListener != null)
            scrollView.scrollStateListener.onAnimationStopped(false);

        // Cleared before endAction runs, so an animator started by it stays active instead of
        // being nulled here.
        scrollView.activeAnimator = null;

        if (endAction != null) {
            endAction.run();
            // Cleared after running so a second finish cannot repeat it.
            endAction = null;
        }
    }



    public int getFinalX() {
        return scroller.getFinalX();
    }
}
