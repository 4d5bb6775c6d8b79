/*
 * Deletes an emptied folder from the database. If the page still holds the folder, it clears that
 * slot and moves the empty slot to the page's last index. PageTransitionCallback runs it either
 * directly or after a fade-out.
 */
package com.welrovan.john;

import com.welrovan.john.model.FolderIcon;
import com.welrovan.john.paging.PageGroup;

class RemoveAndShiftRunnable implements Runnable {
    final PageTransitionCallback callback;
    private final FolderIcon folder;
    private final PageGroup page;

    RemoveAndShiftRunnable(PageTransitionCallback pageTransitionCallback, FolderIcon folderIcon, PageGroup group) {
        this.callback = pageTransitionCallback;
        this.folder = folderIcon;
        this.page = group;
    }

    @Override
    public void run() {
        this.callback.activity.core.getDatabase().delete(this.folder);
        int stillFolderIndex = this.page.indexOf(this.folder);
        // The check skips the page changes when the folder's index falls outside the page.
        if (stillFolderIndex >= 0 && stillFolderIndex < this.page.getCount()) {
            this.page.replaceIcon(stillFolderIndex, null);
            // For 5 items with the folder at 2, this calls moveIcon(2, 4).
            this.page.moveIcon(stillFolderIndex, this.page.getCount() - 1);
        }
    }
}
