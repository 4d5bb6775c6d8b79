/*
 * Carries out the delayed long press on a page's selected slot. It computes that slot's cell,
 * offers the icon to the page's listener as a drag, and if the listener accepts, clears the
 * selection and empties the slot.
 */
package com.welrovan.john.paging;

import com.welrovan.john.model.AppIcon;

class LongPressRunnable implements Runnable {
    final PageGroup pageGroup;

    LongPressRunnable(PageGroup pg) {
        this.pageGroup = pg;
    }

    @Override
    public void run() {
        // PageGroup posts this after a -2 hit on touch down, and calls run directly on a cancel in
        // edit mode.
        if (this.pageGroup.eventListener != null) {
            int index = this.pageGroup.getSelectedIndex();
            if (index >= 0) {
                AppIcon icon = this.pageGroup.getItem(index);
                if (icon != null) {
                    // cellPoint is scratch shared across the page, so it is filled right before
                    // the call that reads it.
                    this.pageGroup.getPageLayout().positionOf(index, this.pageGroup.iconList.getCount(), this.pageGroup.cellPoint);
                    if (this.pageGroup.eventListener.onIconDrag(this.pageGroup, icon, this.pageGroup.cellPoint.x, this.pageGroup.cellPoint.y, this.pageGroup.touchX, this.pageGroup.touchY, null)) {
                        this.pageGroup.clearSelection();
                        this.pageGroup.replaceIcon(index, null);
                    }
                }
            }
        }

    }
}
