package com.welrovan.john.paging;

/**
 * Where a PageScrollView stands between its pages; PageScrollView.updatePageState fills it from
 * the scroll position.
 */
class PageInfo {
    /** The content nearest the scroll position. */
    public int currentPage;
    /** The content after it, or -1 when it is the last one. */
    public int nextPage;
    /** How far to scroll forward to stand on currentPage (negative when past it). */
    public int forwardDistance;
    /** How far to scroll back to stand on currentPage (negative when before it). */
    public int backDistance;
}
