/*
 * Abstract base for the modes of a page group: each subclass decides how icons are drawn, whether
 * touches reach them, and how it reacts to lifecycle, visibility and page-change callbacks. The
 * page calls whichever state it is in. getType names the mode with one of the three int constants.
 */
package com.welrovan.john.paging;

import android.graphics.Canvas;

/**
 * A mode of a PageGroup: how it draws its icons and how it takes touches. The page hands its view
 * callbacks on to the state it is in.
 */
public abstract class GroupState {
    /** Normal mode (PageState). */
    public static final int NORMAL = 0;
    /** Edit mode: icons are dragged and jiggle (DragState). */
    public static final int DRAGGING = 1;
    /** The fade from edit mode back to normal (JiggleState). */
    public static final int JIGGLING = 2;

    /** Called when the page takes this state. */
    public abstract void onEnter();

    /** Called when the page leaves this state for another. */
    public abstract void onExit();

    /** Draws the page's icons; selIndex is the pressed slot, or -1. */
    public abstract void draw(Canvas canvas, int selIndex);

    /** Stops the icons' animations. */
    public abstract void onBind();

    /** NORMAL, DRAGGING or JIGGLING. */
    public abstract int getType();

    /** Whether the page takes touches on its icons. */
    public abstract boolean isInteractive();

    /** The page came into view. */
    public abstract void onShown();

    /** The page went out of view. */
    public abstract void onHidden();

    /**
     * Receives the page view's new visibility as an int, while onShown and onHidden carry no
     * value.
     */
    public abstract void onVisibilityChanged(int visibility);

    /** The page became the current one: its icons' animations start. */
    public abstract void onPageChanged();
}
