/*
 * Receives a PageGroup's icon clicks, long presses and drag offers; a true result from onIconDrag
 * empties the icon's slot.
 */
package com.welrovan.john.paging;

import com.welrovan.john.model.AppIcon;

public interface PageEventListener {
    void onIconClick(AppIcon icon);

    void onIconLongPress(AppIcon icon);

    boolean onIconDrag(PageGroup group, AppIcon icon, int iconX, int iconY, int touchX, int touchY, Runnable callback);
}
