/*
 * Scrolls the container to page times the activity's pageWidth; ScrollToPageTask posts it to
 * repeat its scroll.
 */
package com.welrovan.john;

class ScrollTask implements Runnable {
    final ScrollToPageTask owner;
    private final int page;

    ScrollTask(ScrollToPageTask scrollToPageTask, int page) {
        this.owner = scrollToPageTask;
        this.page = page;
    }

    @Override
    public void run() {
        owner.activity.scrollContainer.scrollTo(page * owner.activity.pageWidth, 0);
    }
}
