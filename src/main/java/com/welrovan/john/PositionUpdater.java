/*
 * Writes the selected item position as the badge count of icons whose package the folder store
 * reports as special. Unlike the other updaters, it doesn't check the badge lock. Icons that
 * aren't special return false and are left as they are.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class PositionUpdater implements ItemFilter {
    final ItemSelectListener owner;
    private final FolderStore matcher;
    private final int position;

    PositionUpdater(ItemSelectListener itemSelectListener, FolderStore matcher, int position) {
        this.owner = itemSelectListener;
        this.matcher = matcher;
        this.position = position;
    }

    @Override
    public boolean accept(AppIcon icon, FilterResult result) {
        if (matcher.isSpecialApp(icon.getPackageName())) {
            icon.setBadgeCount(position);
            result.updated = true;
            return true;
        }
        return false;
    }
}
