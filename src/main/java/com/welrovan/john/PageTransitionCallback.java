package com.welrovan.john;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Process;
import android.view.View;

import com.welrovan.john.drag.CrossFadeDraw;
import com.welrovan.john.drag.FadeOutDraw;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;

import iandroid.view.ViewUtils;

/**
 * Finishes closing a folder. It restores the springboard, then removes the folder if it is empty
 * or replaces it with its last item.
 */
class PageTransitionCallback implements BitmapLoadCallback {
    final LauncherActivity activity;
    private final FolderIcon folder;
    private final boolean animate;
    private final PageGroup page;
    private final int index;
    private final Runnable finishRunnable;

    PageTransitionCallback(
            LauncherActivity homeScreen,
            FolderIcon folderIcon,
            boolean animate,
            PageGroup group,
            int index,
            Runnable runnable
    ) {
        this.activity = homeScreen;
        this.folder = folderIcon;
        this.animate = animate;
        this.page = group;
        this.index = index;
        this.finishRunnable = runnable;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Rect rect, boolean animate) {
        this.activity.state = 0;
        if (bitmap != null && !this.activity.core.isEditing()) {
            this.activity.setFolderBitmap(this.activity.core.getWallpaperBitmap());
        }
        this.activity.folderSlotContainer.setVisibility(View.GONE);
        this.activity.folderContainer.setVisibility(View.GONE);
        this.activity.folderPageIndicator.setVisibility(View.GONE);
        this.activity.springboardContainer.setVisibility(View.VISIBLE);
        this.activity.animationOpenFolder.clear();
        // The folder's preview and its page slot are redrawn only if the folder was still loading
        // or the constructor flag was set.
        if (this.folder.isLoading() || this.animate) {
            if (this.folder.isLoading()) {
                this.folder.finishLoading();
            }
            this.folder.updatePreview();
            this.page.refreshIcon(this.index);
        }
        // While editing the folder keeps its current page. Otherwise it resets to page 0.
        if (this.activity.core.isEditing()) {
            this.folder.setPage(this.folder.getCurrentPageIndex(), 0);
        } else {
            this.folder.setPage(0, 2);
        }
        this.activity.dropHandler.redraw();
        if (this.folder.isEmpty()) {
            // An empty folder is removed from the page
            this.folder.updatePreview();
            // When editing, removal waits for the fade-out to finish. Otherwise it happens at once.
            final Runnable removeRunnable = new RemoveAndShiftRunnable(this, this.folder, this.page);
            if (this.activity.core.isEditing()) {
                this.folder.setDrawLayer(new FadeOutDraw(this.activity.handler, removeRunnable));
            } else {
                removeRunnable.run();
            }
        } else if (this.folder.singleItemPending) {
            // A folder left with a single item is replaced by that item
            this.folder.singleItemPending = false;
            final AppIcon icon = this.folder.getSingleItem();
            if (icon != null) {
                // The folder leaves the database before its single item takes over the
                // folder's slot at index.
                this.activity.core.getDatabase().delete(this.folder);
                this.folder.updatePreview();
                this.page.replaceIcon(index, icon);
                // The cross-fade runs only while editing. Otherwise the item simply appears in the
                // slot.
                if (this.activity.core.isEditing()) {
                    final Runnable bindRunnable = new ItemBindRunnable(this, icon);
                    icon.setDrawLayer(
                        new CrossFadeDraw(icon, this.activity.handler, bindRunnable)
                    );
                }
            }
        }
        ViewUtils.setCacheEnabled(this.activity.folderTitleArea, false);
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        if (this.finishRunnable != null) {
            this.finishRunnable.run();
        }
    }
}
