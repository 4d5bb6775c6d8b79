/*
 * Gives a badge broadcast's count to the icon whose package and class match it, as a filter passed
 * to forEachIcon. A badge-locked icon is never written. The count is written only when the icon
 * shows no count or its count came from an earlier badge broadcast.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

class BadgeUpdater implements ItemFilter {
    final BadgeReceiver owner;
    private final String packageName;
    private final String activityName;
    private final int badgeCount;

    BadgeUpdater(BadgeReceiver badgeReceiver, String packageName, String activityName, int badgeCount) {
        owner = badgeReceiver;
        this.packageName = packageName;
        this.activityName = activityName;
        this.badgeCount = badgeCount;
    }

    // 此监听会找出需要更新数字的项目并将数字更新

    @Override
    public boolean accept(AppIcon icon, FilterResult result) {
        if (packageName.equals(icon.getPackageName()) && activityName.equals(icon.getClassName())) {
            // A nonzero count set by the notification path (external flag false) is kept. For
            // example, a notification count of 3 blocks a badge broadcast, while a count of 0 or
            // an earlier badge count is overwritten.
            if (!owner.activity.core.isBadgeLocked(icon) && (icon.getBadgeCount() == 0 || icon.hasExternalBadge())) {
                icon.setBadgeCount(badgeCount);
                icon.setExternalBadge(true);
                result.updated = true;
            }
            // A matching icon returns true even when nothing was written.
            return true;
        }
        return false;
    }
}
