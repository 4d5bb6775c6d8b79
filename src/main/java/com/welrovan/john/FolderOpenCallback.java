/*
 * Finishes opening a folder once its background bitmap is loaded. It sets state 5, clears the page
 * selection, shows the folder container with the animation's background and gives the folder
 * controller the bounds. The extra page refresh, scroll reset and focus moves run only in edit
 * mode. Thread priority returns to default, and the optional finish runnable runs last.
 */
package com.welrovan.john;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.view.View;

import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;

import iandroid.graphics.drawable.BitmapRegion;
import iandroid.view.ViewUtils;

class FolderOpenCallback implements BitmapLoadCallback {
    final LauncherActivity activity;
    private final PageGroup page;
    private final FolderIcon folder;
    private final Runnable finishRunnable;

    FolderOpenCallback(LauncherActivity homeScreen, PageGroup group, FolderIcon folderIcon, Runnable runnable) {
        this.activity = homeScreen;
        this.page = group;
        this.folder = folderIcon;
        this.finishRunnable = runnable;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Rect rect, boolean animate) {
        int visibility;
        // ResumeReceiver answers state 5 by scheduling a state reset.
        activity.state = 5;
        this.page.clearSelection();
        if (bitmap != null && !this.activity.core.isEditing()) {
            // The bitmap is wrapped with rect as its region. In edit mode no folder bitmap is set.
            this.activity.setFolderBitmap(new BitmapRegion(bitmap, rect));
        }
        Drawable backgroundDrawable = new BitmapDrawable(
                activity.getResources(), activity.animationOpenFolder.getFolderBackground()
        );

        this.activity.folderContainer.setBackgroundDrawable(backgroundDrawable);
        // The page indicator is hidden for single-page folders
        if (this.folder.getPageCount() == 1) {
            // Invisible, so the indicator keeps its layout space.
            visibility = View.INVISIBLE;
        } else {
            visibility = View.VISIBLE;
        }
        this.activity.folderPageIndicator.setVisibility(visibility);
        // The same rect that came with the bitmap also sets the controller bounds.
        this.activity.folderController.setBounds(rect);
        this.activity.folderContainer.setVisibility(View.VISIBLE);
        this.activity.animationOpenFolder.clear();
        // The pages' edit state, scroll reset and focus changes happen only while editing.
        // Otherwise the folder appears without them.
        if (this.activity.core.isEditing()) {
            this.activity.folderController.refreshPages();
        }
        this.activity.dropHandler.redraw();
        if (this.activity.core.isEditing()) {
            this.activity.scrollToStart(true);
            this.activity.folderTitle.clearFocus();
            this.activity.launcherFrame.requestFocus();
        }
        ViewUtils.setCacheEnabled(this.activity.folderTitleArea, false);
        this.activity.folderTitleArea.setVisibility(View.VISIBLE);
        // Restores default priority on the calling thread before the finish runnable runs.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        if (this.finishRunnable != null) {
            // Runs after all view changes, so it sees the folder fully shown.
            this.finishRunnable.run();
        }
    }
}
