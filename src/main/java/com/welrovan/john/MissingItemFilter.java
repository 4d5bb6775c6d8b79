/*
 * Accepts icons of type 3 whose package and class the cache no longer lists, swapping their image
 * for the loader's default icon and marking the result updated. All other icons are rejected.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class MissingItemFilter implements ItemFilter {
    final LauncherActivity activity;

    MissingItemFilter(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        if (!(item.type == 3 && !activity.cache.isItemAvailable(item.getPackageName(), item.getClassName()))) {
            return false;
        }
        item.setIcon(activity.core.getIconLoader().getDefaultIcon(activity.core.getDatabase()));
        result.updated = true;
        return true;
    }
}
