/*
 * Binds and unbinds icons after layout changes. Each workspace page, each folder page and the dock
 * is bound, then unbound again when the activity is stopped or the page is off screen. When
 * stopped, it also frees the wallpaper cache, stops loading and hides the springboard. Every
 * refresh clears the thumbnail cache and trims memory.
 */
package com.welrovan.john;

import android.view.View;

import com.welrovan.john.paging.PageGroup;

import util.memory.MemoryTrimmer;

class LayoutRefresher {
    final LauncherActivity activity;

    public LayoutRefresher(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    public void refresh() {
        int scrollX = this.activity.scrollContainer.getScrollX();
        // The blank first content of scrollContainer is skipped.
        for (int i = 1; i < this.activity.scrollContainer.getContentCount(); i++) {
            PageGroup page = this.activity.getPageAt(i);
            if (page != null) {
                int start = this.activity.pageWidth * i;
                // Pages outside the visible scroll range are released
                boolean releasePage = this.activity.stopped || start + this.activity.pageWidth <= scrollX || start >= this.activity.pageWidth + scrollX;
                // Every page is bound before the release check, so visible pages always end up
                // bound.
                page.onBindIcons();
                if (releasePage) {
                    page.onUnbindIcons();
                }
            }
        }
        if (this.activity.folderController.hasModel()) {
            for (int i = 0; i < this.activity.folderController.getPageCount(); i++) {
                PageGroup page = this.activity.folderController.getPage(i);
                if (page != null) {
                    page.onBindIcons();
                    if (this.activity.stopped || !this.activity.folderContainer.isPageVisible(i)) {
                        page.onUnbindIcons();
                    }
                }
            }
        }
        this.activity.dockBar.onBindIcons();
        if (this.activity.stopped) {
            this.activity.dockBar.onUnbindIcons();
            this.activity.core.clearWallpaperCache();
            this.activity.core.stopLoading();
            this.activity.springboardContainer.setVisibility(View.INVISIBLE);
        }
        this.activity.core.getThumbnailCache().clear();
        if (!this.activity.dropHandler.hasItem()) {
            // Reset runs only when the drop handler holds no item.
            this.activity.dropHandler.runReset();
        }
        MemoryTrimmer.trim();
    }
}
