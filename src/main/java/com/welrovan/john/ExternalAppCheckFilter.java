/*
 * Item filter that, for each icon still marked unavailable, drops that icon's package from the
 * shared cache; it never accepts any item.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class ExternalAppCheckFilter implements ItemFilter {
    final ExternalAppsReceiver receiver;

    ExternalAppCheckFilter(ExternalAppsReceiver externalAppsReceiver) {
        this.receiver = externalAppsReceiver;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        if (item.unavailable) {
            this.receiver.activity.cache.removePackage(item.getPackageName());
        }
        return false;
    }
}
