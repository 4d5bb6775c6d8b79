package com.welrovan.john;

import com.welrovan.john.paging.PageScrollView;

class PageScrollTask implements Runnable {
    final AppLoader loader;
    private final int pageIndex;
    private final PageScrollView view;

    PageScrollTask(AppLoader l, PageScrollView pageScrollView, int pageIndex) {
        this.loader= l;
        this.view = pageScrollView;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        // No pages means nothing to show, so the activity is finished instead.
        if (loader.activity.getColumnCount() <= 0) {
            loader.activity.finish();
            return;
        }
        // pageIndex holds the page width from populateWorkspace, so x equals firstScreenPages
        // times that width. For example, 2 pages of 720 give 1440.
        this.view.scrollTo(loader.firstScreenPages * this.pageIndex, 0);
        this.view.setVisibility(0);
        loader.activity.showWorkspace();
        loader.fadeOutAndFinish(loader.activity);
        // Cleared last. Later steps receive the activity as a parameter rather than reading this
        // field.
        loader.activity = null;
    }
}
