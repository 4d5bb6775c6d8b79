/*
 * Orders icons by title using String.compareTo, so the order is case-sensitive by UTF-16 code
 * unit; for example, "Zoo" sorts before "apple". A null icon or a null title compares equal to
 * anything.
 */
package com.welrovan.john;

import com.welrovan.john.model.AppIcon;

import java.util.Comparator;

class TitleComparator implements Comparator {
    final ActivityAppManagement management;

    TitleComparator(ActivityAppManagement management) {
        this.management = management;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((AppIcon) lhs, (AppIcon) rhs);
    }

    public int compareItems(AppIcon item1, AppIcon item2) {
        if (item1 == null || item2 == null) {
            return 0;
        }
        String titleOne = item1.getTitle();
        String titleTwo = item2.getTitle();
        if (titleOne == null || titleTwo == null) {
            return 0;
        }
        return titleOne.compareTo(titleTwo);
    }
}
