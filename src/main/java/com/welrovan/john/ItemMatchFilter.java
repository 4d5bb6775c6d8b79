/*
 * Accepts each icon whose type equals the given type, after setting its badge to the stored count
 * and marking the result updated. Icons of other types are rejected untouched.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

/**
 * Sets a fixed badge count on every item of one type.
 */
class ItemMatchFilter implements ItemFilter {
    final LauncherActivity activity;
    private final int type;
    private final int badgeCount;

    ItemMatchFilter(LauncherActivity homeScreen, int type, int badgeCount) {
        activity = homeScreen;
        this.type = type;
        this.badgeCount = badgeCount;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        if (item.type != type) {
            return false;
        }
        item.setBadgeCount(badgeCount);
        result.updated = true;
        return true;
    }
}
