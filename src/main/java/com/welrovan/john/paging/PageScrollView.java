/*
 * Turns touches into page scrolling. Both touch callbacks give each event once to a
 * GestureDetector through feed. A horizontal move past the touch slop starts a drag that moves the
 * scroll with scrollTo. A release either leaves the fling to GestureHandler or calls
 * snapToDestination. Every animated turn goes through animateTo, which sizes it with
 * computeScrollParams and hands a fresh Scroller to a ScrollAnimator. updatePageState refills the
 * shared pageInfo before each use. notifiedIndex and pageStarted remember which page was last told
 * it was left or made current, so scrollToPage tells each page only once.
 */
package com.welrovan.john.paging;

import android.content.Context;
import android.os.Process;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.HashSet;

/**
 * Shows its content views side by side, each one page (this view's width) wide, and scrolls
 * between them: the finger drags the pages, a fling turns to the next or previous page
 * (GestureHandler), a fling past either end overshoots and bounces back, and a release without a
 * fling settles on the nearest page. Content i stands at scroll x i * width. The contents sit in
 * one horizontal LinearLayout, so PageItem.isInView finds this view as their grandparent.
 *
 * Pages are told when they come into view (onPageShown) and leave it (onPageHidden), and when the
 * scroll settles on a new page, the page left stops its icons (onBindIcons), the new one starts
 * them (onPageChanged) and its neighbours prepare theirs (onIconsChanged).
 */
public class PageScrollView extends ViewGroup {

    /** Scroll modes of scrollForward and scrollBackward. */
    static final int MODE_DRAG_TURN = 1;
    static final int MODE_SWIPE = 2;
    static final int MODE_FLING = 3;

    /**
     * Scratch result shared by every updatePageState call here; read it only right after refilling
     * it.
     */
    PageInfo pageInfo = new PageInfo();
    /** The overshoot past an end of the pages. */
    Scroller bounceScroller;
    /** The way back from an overshoot. */
    Scroller settleScroller;
    /** How far the finger must travel for a fling to take its speed along. */
    int minFlingDistance;
    /**
     * Non-null while an animation runs; isAnimating, onDown and the idle checks in onScrollChanged
     * and onLayout test it.
     */
    ScrollAnimator activeAnimator;
    ScrollStateListener scrollStateListener;

    private LinearLayout contentLayout;
    private GestureDetector gestureDetector;
    private int touchSlop;
    /**
     * Refilled by computeScrollParams for every turn instead of being allocated each time.
     */
    private final ScrollParams scrollParams = new ScrollParams();
    /**
     * Pages told onPageShown and not yet onPageHidden, so each of those calls is made once per
     * change.
     */
    private final HashSet shownPages = new HashSet();

    private boolean scrolling;
    private boolean dragging;
    private boolean locked;
    private boolean ignoreGesture;
    private float downX;
    private float downY;
    private float lastX;
    /**
     * Time and action of the last event fed to the detector. -1 means none, so the next event
     * always passes.
     */
    private long lastFedTime = -1;
    private int lastFedAction = -1;
    /**
     * Set by animateTo to the content being turned to. Cleared by setScrolling(false) and when
     * that content is removed.
     */
    private View scrollingTarget;
    /**
     * Index last made current by scrollToPage. -1 makes the next scrollToPage treat its page as
     * new.
     */
    private int notifiedIndex = -1;
    /**
     * Whether the page at notifiedIndex has been told onPageChanged.
     */
    private boolean pageStarted;

    public PageScrollView(Context context) {
        super(context);
        init(context);
    }

    public PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The single child: every content goes into this row, so scrolling this view moves all of
        // them together.
        addView(contentLayout);

        bounceScroller = new Scroller(context, new DecelerateInterpolator());
        settleScroller = new Scroller(context, new DecelerateInterpolator(1.5f));
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // 25 dp, e.g. 25 px at density 1 or 75 px at density 3.
        minFlingDistance = Math.round(25 * getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureHandler(this));
        // Long press is off, so holding a finger still never ends the gesture as a long press.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void setEventListener(ScrollStateListener listener) {
        this.scrollStateListener = listener;
    }

    // Contents

    public void addContent(View page) {
        addContent(page, contentLayout.getChildCount());
    }

    public void addContent(View page, int index) {
        // Each content gets one page width; onMeasure later sets it to the measured width anyway.
        contentLayout.addView(page, index,
                new LinearLayout.LayoutParams(getPageWidth(), LayoutParams.MATCH_PARENT));
    }

    /** The content at index, or null past either end. */
    public View getContentAt(int index) {
        return contentLayout.getChildAt(index);
    }

    public int getContentCount() {
        return contentLayout.getChildCount();
    }

    public void removeContentAt(int index) {
        View page = contentLayout.getChildAt(index);
        if (page == null)
            return;
        // A shown page hears onPageHidden before it leaves, so shownPages never keeps a removed
        // page.
        if (shownPages.remove(page))
            ((PageItem)page).onPageHidden();
        if (page == scrollingTarget)
            scrollingTarget = null;
        contentLayout.removeViewAt(index);
        // Removing at or before the current index shifts or drops it, so the current page is
        // looked up afresh next time.
        if (index <= notifiedIndex)
            notifiedIndex = -1;

        // The scroll stays within the pages left.
        int max = getMaxScroll();
        // Example: with three 1080 px pages at scroll 2160, removing one leaves a maximum of 1080,
        // so the scroll moves there.
        if (getScrollX() > max)
            scrollTo(max, 0);
    }

    public void removeAllContent() {
        // A running turn is stopped first, so no animation keeps heading for content that is about
        // to go.
        stopScroll();
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View page = contentLayout.getChildAt(i);
            if (shownPages.remove(page))
                ((PageItem)page).onPageHidden();
        }
        contentLayout.removeAllViews();
        shownPages.clear();
        // With -1, the first page after new contents arrive is treated as new and has its icons
        // started.
        notifiedIndex = -1;
        scrollTo(0, 0);
    }

    /** Gives every content the current page width, as after a change of this view's width. */
    public void relayoutPages() {
        int width = getPageWidth();
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View page = contentLayout.getChildAt(i);
            page.getLayoutParams().width = width;
        }
        // Both the row and this view are laid out again, so the new widths take effect.
        contentLayout.requestLayout();
        requestLayout();
    }

    /** The content nearest the scroll position. */
    public int getCurrentContentIndex() {
        updatePageState(pageInfo);
        return pageInfo.currentPage;
    }

    // State

    public boolean isScrolling() {
        return scrolling;
    }

    /** Whether the finger is moving the pages. */
    public boolean isDragging() {
        return dragging;
    }

    /** Whether a scroll animation runs. */
    public boolean isAnimating() {
        return activeAnimator != null;
    }

    /** The content a running page turn is heading for, or null. */
    public View getScrollingTarget() {
        return scrollingTarget;
    }

    /** Touches no longer move the pages. */
    public void lock() {
        // Also ends a drag in progress; the touch methods then return false for the rest of the
        // gesture.
        locked = true;
        dragging = false;
    }

    public void unlock() {
        locked = false;
    }

    void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        // Ending a scroll clears the target and makes the nearest page current with animating
        // false, so its icons start.
        if (!scrolling) {
            scrollingTarget = null;
            updatePageState(pageInfo);
            scrollToPage(false, pageInfo);
        }
    }

    // Scrolling

    /** Stops a running scroll animation where it stands. */
    public void stopScroll() {
        if (activeAnimator != null)
            activeAnimator.cancel();
        // If the view was still marked as scrolling, setScrolling(false) makes the page where the
        // scroll stands current.
        if (scrolling)
            setScrolling(false);
    }

    /** Settles on the content nearest the scroll position. */
    public void snapToDestination() {
        updatePageState(pageInfo);
        // Velocity 0 and mode 0 take the settling branch of computeScrollParams.
        animateTo(pageInfo.currentPage, 0, 0, null);
    }

    /**
     * Turns to the next content: the one partly shown right of the current one, or the one after
     * it. velocity is the fling's speed in pixels per second (0 for none); mode is 3 for a fling,
     * 2 for a short swipe and 1 for a turn while an icon is dragged. done runs once it stands.
     */
    public void scrollForward(float velocity, int mode, Runnable done) {
        updatePageState(pageInfo);
        int target = pageInfo.currentPage;
        // It turns only if the scroll already stands at or past the current content. With width
        // 1000, scroll 2300 gives current 2 and target 3. Scroll 1800 also gives current 2, but
        // since it is below 2000 the turn ends on 2.
        if (getScrollX() >= target * getPageWidth() && pageInfo.nextPage >= 0)
            target = pageInfo.nextPage;
        animateTo(target, velocity, mode, done);
    }

    /** Turns to the previous content; the arguments are those of scrollForward. */
    public void scrollBackward(float velocity, int mode, Runnable done) {
        updatePageState(pageInfo);
        int target = pageInfo.currentPage;
        // Example with width 1000: scroll 1800 gives current 2 and target 1. Scroll 2300 stays on
        // 2. On content 0 there is no turn back.
        if (getScrollX() <= target * getPageWidth() && target > 0)
            target--;
        animateTo(target, velocity, mode, done);
    }

    private void animateTo(int index, float velocity, int mode, Runnable done) {
        // Signed distance: negative turns back.
        int distance = index * getPageWidth() - getScrollX();
        computeScrollParams(velocity, mode, Math.abs(distance), scrollParams);
        scrollingTarget = getContentAt(index);
        // The begin task runs at once, before the animation is started.
        new ScrollBeginTask(this, null).run();
        // Raises the calling thread to urgent display priority for the animation.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);

        Scroller scroller = new Scroller(getContext(), scrollParams.interpolator);
        scroller.startScroll(getScrollX(), 0, distance, 0, scrollParams.duration);
        ScrollAnimator animator = new ScrollAnimator(this, new ScrollStopTask(this, done));
        // The page the turn starts from is passed in a one-element array.
        animator.scrollListener = new ScrollPageListener(this, new int[]{pageInfo.currentPage});
        animator.start(scroller);
    }

    private void computeScrollParams(float velocity, int mode, int distance, ScrollParams params) {
        // At least 1, so the settling division cannot divide by zero before layout.
        int width = Math.max(1, getPageWidth());
        switch (mode) {
            // A fling is clamped to 120 to 350 ms. 100 px at 4000 px/s would take 25 ms, so it
            // takes 120. Math.max(velocity, 1f) turns a zero or negative speed into the 350 ms
            // cap.
            case MODE_FLING:
                // Keeps about the finger's speed: 1000 px at 4000 px/s take 250 ms.
                params.duration = Math.max(120, Math.min(350, Math.round(1000f * distance / Math.max(velocity, 1f))));
                params.interpolator = new DecelerateInterpolator(1.5f);
                break;
            case MODE_SWIPE:
                params.duration = 300;
                params.interpolator = new DecelerateInterpolator(1.5f);
                break;
            case MODE_DRAG_TURN:
                params.duration = 400;
                params.interpolator = new AccelerateDecelerateInterpolator();
                break;
            // Half of a 1000 px page takes 100 + 200 * 500 / 1000 = 200 ms. Anything over a page
            // is capped at 300.
            default:
                // Settling: up to 300 ms for a whole page.
                params.duration = 100 + 200 * Math.min(distance, width) / width;
                params.interpolator = new DecelerateInterpolator();
                break;
        }
    }

    /** Fills info from the scroll position. */
    void updatePageState(PageInfo info) {
        int width = Math.max(1, getPageWidth());
        int count = getContentCount();
        int x = getScrollX();
        // Rounds to the nearest content. Width 1000 and scroll 2600 give current 3,
        // forwardDistance 400 and backDistance -400.
        int current = Math.round((float)x / width);
        // An overshoot past either end maps to the end content. With no contents, current becomes
        // 0 and nextPage -1.
        current = Math.max(0, Math.min(current, count - 1));
        info.currentPage = current;
        info.nextPage = current + 1 < count ? current + 1 : -1;
        info.forwardDistance = current * width - x;
        info.backDistance = x - current * width;
    }

    /**
     * Makes info.currentPage the current content. The page left stops its icons at once; while
     * animating is set, the new page starts its icons only once the scroll stops.
     */
    void scrollToPage(boolean animating, PageInfo info) {
        int index = info.currentPage;
        // For a new current page, the one left stops its icons. getContentAt(-1) is null, so the
        // first time nothing is stopped.
        if (index != notifiedIndex) {
            View old = getContentAt(notifiedIndex);
            if (old instanceof PageItem)
                ((PageItem)old).onBindIcons();
            notifiedIndex = index;
            pageStarted = false;
        }
        // onPageChanged happens once per current page. Scrolling back to the same page without
        // changing the index does not repeat it.
        if (!animating && !pageStarted && getContentCount() > 0) {
            pageStarted = true;
            View page = getContentAt(index);
            if (page instanceof PageItem)
                ((PageItem)page).onPageChanged();
            // i runs from index - 1 to index + 1, the page itself included. Indices outside the
            // contents give null and are skipped.
            for (int i = index - 1; i <= index + 1; i++) {
                View near = getContentAt(i);
                if (near instanceof PageItem)
                    ((PageItem)near).onIconsChanged();
            }
        }
    }

    private int getPageWidth() {
        // Before the first layout the width is 0, so the layout params' width or, failing that,
        // the screen width is used. addContent relies on this for pages added early.
        if (getWidth() > 0)
            return getWidth();
        LayoutParams params = getLayoutParams();
        if (params != null && params.width > 0)
            return params.width;
        return getResources().getDisplayMetrics().widthPixels;
    }

    private int getMaxScroll() {
        // The scroll x of the last content; 0 with no contents.
        return Math.max(0, (getContentCount() - 1) * getPageWidth());
    }

    private void updateShownPages() {
        int width = getWidth();
        // Before layout there is nothing to compare, so shown state waits for onLayout.
        if (width == 0)
            return;
        int x = getScrollX();
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View page = contentLayout.getChildAt(i);
            if (!(page instanceof PageItem))
                continue;
            // A page is shown if any part overlaps the view. With width 1000 at scroll 500,
            // contents 0 (0 to 1000) and 1 (1000 to 2000) are both shown.
            boolean inView = page.getRight() > x && page.getLeft() < x + width;
            if (inView) {
                if (shownPages.add(page))
                    ((PageItem)page).onPageShown();
            } else if (shownPages.remove(page)) {
                ((PageItem)page).onPageHidden();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShownPages();
        // A scroll set from outside (scrollTo) settles on its page at once.
        if (!scrolling && !dragging && activeAnimator == null) {
            updatePageState(pageInfo);
            scrollToPage(false, pageInfo);
        }
    }

    // Layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken as they are, whatever their mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int count = contentLayout.getChildCount();
        for (int i = 0; i < count; i++)
            contentLayout.getChildAt(i).getLayoutParams().width = width;
        // The row is exactly count widths wide, so content i spans i * width to (i + 1) * width.
        contentLayout.measure(MeasureSpec.makeMeasureSpec(width * count, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: a width change from 1000 to 1600 at scroll 2000 stays on page 2, so the scroll
        // becomes 3200. The first sizing (oldw 0) leaves the scroll alone.
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the page shown when the width changes, e.g. on rotation.
        if (oldw > 0 && w != oldw)
            scrollTo(Math.round((float)getScrollX() / oldw) * w, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row is placed at the origin; the scroll offset moves it, not this layout.
        contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(), contentLayout.getMeasuredHeight());
        updateShownPages();
        // When idle, a layout pass (new contents, a new width) makes the nearest page current.
        if (!scrolling && !dragging && activeAnimator == null) {
            updatePageState(pageInfo);
            scrollToPage(false, pageInfo);
        }
    }

    // Touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A locked view neither takes the touch from its children nor scrolls.
        if (locked)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down arrives here before any child sees it, so tracking starts even when a
                // child takes the touch.
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!ignoreGesture)
                    feed(event);
                checkDragStart(event);
                break;
            default:
                // An up or cancel before any drag cancels the detector and clears the feed key.
                if (!dragging)
                    cancelGesture(event);
                break;
        }
        // Returning true once a drag starts makes ViewGroup send a cancel to the child and the
        // remaining events to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                // Returning true keeps the rest of the gesture here when no child took it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The same move may already have been fed in onInterceptTouchEvent; feed drops the
                // repeat.
                if (!ignoreGesture)
                    feed(event);
                if (!dragging)
                    checkDragStart(event);
                if (dragging) {
                    // dx is positive when the finger moves left, which scrolls forward. A finger
                    // going from 300 to 280 gives dx 20, or 10 past an end.
                    float dx = lastX - event.getX();
                    lastX = event.getX();
                    int x = getScrollX();
                    // Past either end the pages follow the finger at half its speed.
                    if (x < 0 || x > getMaxScroll())
                        dx /= 2;
                    scrollTo(x + Math.round(dx), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // feed returns the detector's result for the up; a false result settles the
                    // pages on the nearest content.
                    dragging = false;
                    // A fling turns or bounces the pages itself; otherwise they settle. A bounce
                    // leaves them on their page, so they are no longer scrolling.
                    if (!feed(event))
                        snapToDestination();
                    else if (scrollingTarget == null)
                        setScrolling(false);
                } else {
                    cancelGesture(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelGesture(event);
                // After the detector is cancelled, a drag in progress settles on the nearest page
                // instead of stopping midway.
                if (dragging) {
                    dragging = false;
                    snapToDestination();
                }
                return true;
            default:
                return true;
        }
    }

    /** A touch begins; a touch during a page turn catches the pages. */
    private void onDown(MotionEvent event) {
        startGesture(event);
        feed(event);
        // A touch during an animation stops it and starts a drag at once, with no slop, so the
        // finger holds the moving pages.
        if (activeAnimator != null) {
            stopScroll();
            beginDrag(event.getX());
        }
    }

    private void startGesture(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        lastX = downX;
        // Each new touch clears the vertical-gesture flag and any drag left from before.
        ignoreGesture = false;
        dragging = false;
    }

    private void checkDragStart(MotionEvent event) {
        if (dragging || ignoreGesture)
            return;
        float dx = Math.abs(event.getX() - downX);
        float dy = Math.abs(event.getY() - downY);
        // With slop 16, dx 20 and dy 10 start a drag. dx 10 and dy 20 mark the gesture as
        // vertical, so it is no longer fed.
        if (dx > touchSlop && dx > dy)
            beginDrag(event.getX());
        else if (dy > touchSlop)
            ignoreGesture = true;
    }

    private void beginDrag(float x) {
        dragging = true;
        lastX = x;
        new ScrollStartTask(this, null).run();
        // The parent is asked not to intercept, so it cannot take the drag away.
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    /** Hands the event to the gesture detector once, though both touch methods may see it. */
    private boolean feed(MotionEvent event) {
        // The key is event time plus action, so an event seen by both touch methods reaches the
        // detector once.
        if (event.getEventTime() == lastFedTime && event.getActionMasked() == lastFedAction)
            return false;
        lastFedTime = event.getEventTime();
        lastFedAction = event.getActionMasked();
        return gestureDetector.onTouchEvent(event);
    }

    private void cancelGesture(MotionEvent event) {
        // A copy is cancelled and recycled, so the caller's event is left as it is.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        gestureDetector.onTouchEvent(cancel);
        cancel.recycle();
        // Clearing the key lets the next event through, even one with the same time and action.
        lastFedTime = -1;
        lastFedAction = -1;
    }
}
