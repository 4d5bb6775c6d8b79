package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * Assigns a fixed index to every item of one type.
 */
class ItemMatchFilter implements ItemFilter {
    final LauncherActivity activity;
    private final int type;
    private final int index;

    ItemMatchFilter(LauncherActivity homeScreen, int i, int j) {
        activity = homeScreen;
        type = i;
        index = j;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        // Items of any other type are left untouched and not marked handled.
        if (item.type != type) {
            return false;
        }
        item.setBadgeCount(index);
        result.updated = true;
        return true;
    }
}
