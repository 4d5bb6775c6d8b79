package com.welrovan.john;

import com.welrovan.john.drag.DropCallback;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

/**
 * Puts the dropped icon into the empty slot addIconToFolderPage kept on a page of the open
 * folder, saves its new position in the folder, then runs done.
 */
class PlaceItemCallback implements DropCallback {
    final LauncherController controller;
    private final PageGroup page;
    private final Runnable done;

    PlaceItemCallback(LauncherController launcherController, PageGroup page, Runnable done) {
        this.controller = launcherController;
        this.page = page;
        this.done = done;
    }

    @Override
    public boolean onDrop(AppIcon icon) {
        int index = page.getIndexNull();
        if (icon == null) {
            // Nothing was held: the kept slot is closed again.
            page.compact();
        } else {
            page.replaceIcon(index, icon);
            // The folder's pages are numbered from 0 in the folder manager.
            int screen = controller.workspace.getFolderManager().getPageIndex(page);
            controller.getDatabase().savePosition(icon,
                    controller.workspace.getFolderManager().getModel().itemId,
                    IconCache.toSlot(screen, index));
        }
        if (done != null) {
            done.run();
        }
        return true;
    }
}
