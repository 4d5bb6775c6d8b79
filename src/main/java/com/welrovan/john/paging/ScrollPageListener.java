/*
 * On each animation step, refreshes the page info and calls scrollToPage once the current page
 * differs from startPages[0].
 */
package com.welrovan.john.paging;

class ScrollPageListener implements ScrollListener{
    final PageScrollView scrollView;
    private final int[] startPages;

    ScrollPageListener(PageScrollView scrollView, int[] startPages){
        this.scrollView=scrollView;
        this.startPages=startPages;
    }

    @Override
    public void onScroll(int displacement) {
        scrollView.updatePageState(scrollView.pageInfo);

        // Only index zero of startPages is read.
        if (scrollView.pageInfo.currentPage != startPages[0]) {
            // We are now at a different page
            scrollView.scrollToPage(true,scrollView.pageInfo);
        }
    }
}
