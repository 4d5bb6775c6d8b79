/*
 * Runnable that populateWorkspace posts to the scroll container. It finishes the activity when no
 * pages were registered. Otherwise it scrolls to the first screen page, shows the workspace and
 * starts the splash fade-out.
 */
package com.welrovan.john;

import android.view.View;

import com.welrovan.john.paging.PageScrollView;

class PageScrollTask implements Runnable {
    final AppLoader loader;
    private final int pageWidth;
    private final PageScrollView view;

    PageScrollTask(AppLoader loader, PageScrollView pageScrollView, int pageWidth) {
        this.loader= loader;
        this.view = pageScrollView;
        this.pageWidth = pageWidth;
    }

    @Override
    public void run() {
        if (loader.activity.getPageCount() <= 0) {
            loader.activity.finish();
            return;
        }
        // x is firstScreenPages times the page width from populateWorkspace. For example, 2
        // pages of 720 give 1440.
        this.view.scrollTo(loader.firstScreenPages * this.pageWidth, 0);
        this.view.setVisibility(View.VISIBLE);
        loader.activity.showWorkspace();
        loader.fadeOutAndFinish(loader.activity);
        // The loader drops its activity reference last, after fadeOutAndFinish has received it.
        loader.activity = null;
    }
}
