/*
 * Replaces only AddToGridCallback's save step: the position is written under the open folder's
 * item id, with the folder manager's page index and the cell index combined by IconCache.toSlot.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

/**
 * Puts the dropped icon into the empty slot addIconToFolderPage kept on a page of the open
 * folder, saves its new position in the folder, then runs done.
 */
class PlaceItemCallback extends AddToGridCallback {

    PlaceItemCallback(LauncherController launcherController, PageGroup page, Runnable done) {
        super(launcherController, page, done);
    }

    /** The folder's pages are numbered from 0 in the folder manager. */
    @Override
    void save(AppIcon icon, PageGroup page, int index) {
        PageManager folderManager = controller.workspace.getFolderManager();
        controller.getDatabase().savePosition(icon, folderManager.getModel().itemId,
                IconCache.toSlot(folderManager.getPageIndex(page), index));
    }
}
