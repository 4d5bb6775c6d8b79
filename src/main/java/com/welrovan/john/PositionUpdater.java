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

    /**
     * Matched items take the position as their badge count and are reported as matches.
     */
    @Override
    public boolean accept(AppIcon i, FilterResult v) {
        if (matcher.isSpecialApp(i.getPackageName())) {
            i.setBadgeCount(position);
            v.updated = true;
            return true;
        }
        return false;
    }
}
