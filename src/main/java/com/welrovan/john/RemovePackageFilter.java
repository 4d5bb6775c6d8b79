package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class RemovePackageFilter implements ItemFilter {
    final RefreshTask owner;

    RemovePackageFilter(RefreshTask refreshTask) {
        owner = refreshTask;
    }

    /**
     * Each disabled item's package is dropped from the activity cache. No item is ever reported as
     * a match.
     */
    @Override
    public boolean accept(AppIcon i, FilterResult v) {
        if (i.unavailable) {
            owner.activity.cache.removePackage(i.getPackageName());
            v.updated = true;
        }
        return false;
    }
}
