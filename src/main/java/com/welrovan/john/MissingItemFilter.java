package com.welrovan.john;

import android.graphics.Bitmap;

import com.welrovan.john.items.AppIcon;

/**
 * Gives items whose target no longer resolves a default icon.
 */
class MissingItemFilter implements ItemFilter {
    final LauncherActivity activity;

    MissingItemFilter(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public boolean apply(AppIcon item, FilterResult result) {
        // Only type-3 items are checked. Items that still resolve are passed over unhandled.
        if (!(item.type == 3 && !activity.cache.isItemAvailable(item.getPackageName(), item.getClassName()))) {
            return false;
        }
        Bitmap icon = activity.core.getIconLoader().getDefaultIcon(activity.core.getIconCache());
        item.setIcon(icon);
        result.handled = true;
        return true;
    }
}
