/*
 * Marks each still-available icon of one package as unavailable and greys its bitmap, flagging the
 * result as updated. It rejects every item yet changes matches in place.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class ExternalAppRestoreFilter implements ItemFilter {
    final ExternalAppsReceiver receiver;
    private final String packageName;

    ExternalAppRestoreFilter(ExternalAppsReceiver externalAppsReceiver, String packageName) {
        this.receiver = externalAppsReceiver;
        this.packageName = packageName;
    }

    @Override
    public boolean accept(AppIcon item, FilterResult result) {
        // The unavailable check keeps an icon from being greyed twice.
        if (!item.unavailable && item.matches(this.packageName, null)) {
            item.unavailable = true;
            item.setIcon(BitmapUtils.toGrayscale(item.getIcon()));
            result.updated = true;
        }
        return false;
    }
}
