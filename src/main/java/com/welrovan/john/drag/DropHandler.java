/*
 * Places the dropped icon into a chosen slot of a page and compacts the page. It then asks for the
 * moving icon's reset unless the activity's launcher state is 3.
 */
package com.welrovan.john.drag;

import com.welrovan.john.model.AppIcon;
import com.welrovan.john.paging.PageGroup;

class DropHandler implements DropCallback {
    final NewPageAction action;
    private final PageGroup page;
    private final int index;

    DropHandler(NewPageAction action, PageGroup page, int index) {
        this.action = action;
        this.page = page;
        this.index = index;
    }

    @Override
    public boolean onDrop(AppIcon icon) {
        page.insertIcon(index, icon);
        page.compact();
        return action.activity.getLauncherState() != 3;
    }
}
