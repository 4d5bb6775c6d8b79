/*
 * A drop callback for a workspace page. When the held icon lands, it either fills the kept slot
 * and writes the icon's new position to the database, or, with no icon, compacts the page. In both
 * cases the optional done runnable runs afterwards, and the drop is reported as handled.
 */
package com.welrovan.john;

import com.welrovan.john.drag.DropCallback;
import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

/**
 * Puts the dropped icon into the empty slot addIconToCurrentPage kept on a workspace page, saves
 * its new position, then runs done.
 */
class AddToGridCallback implements DropCallback {
    final LauncherController controller;
    private final PageGroup page;
    private final Runnable done;

    AddToGridCallback(LauncherController launcherController, PageGroup page, Runnable done) {
        this.controller = launcherController;
        this.page = page;
        this.done = done;
    }

    @Override
    public boolean onDrop(AppIcon icon) {
        // The index is read first, while the page still has its kept slot.
        int index = page.getIndexNull();
        if (icon == null) {
            // Nothing was held: the kept slot is closed again.
            page.compact();
        } else {
            page.replaceIcon(index, icon);
            save(icon, page, index);
        }
        if (done != null) {
            done.run();
        }
        // Always true: the drop counts as handled even when nothing was held.
        return true;
    }

    /** Saves the icon's new cell: workspace pages are screens 1..N. */
    void save(AppIcon icon, PageGroup page, int index) {
        // IconCache.toSlot folds the page's index among the workspace pages and the cell index
        // into one stored slot.
        controller.getDatabase().savePosition(icon,
                IconCache.toSlot(controller.getPageIndex(page), index));
    }
}
