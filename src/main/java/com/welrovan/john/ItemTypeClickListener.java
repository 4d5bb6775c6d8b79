/*
 * Handles a choice in a type-picker dialog. The chosen row's tag holds an Integer type. If that
 * type differs from the icon's, the icon is removed and then placed again under the new type.
 */
package com.welrovan.john;

import android.content.DialogInterface;

import com.welrovan.john.appmanager.AppItem;
import com.welrovan.john.appmanager.AppListAdapter;
import com.welrovan.john.model.AppIcon;

class ItemTypeClickListener implements DialogInterface.OnClickListener {
    final LauncherActivity activity;
    private final AppListAdapter adapter;
    private final AppIcon icon;

    ItemTypeClickListener(LauncherActivity homeScreen, AppListAdapter listAdapter, AppIcon baseItem) {
        this.activity = homeScreen;
        this.adapter = listAdapter;
        this.icon = baseItem;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes the adapter rows, and every row tag must be an Integer.
        int type = ((Integer) ((AppItem) this.adapter.getItem(which)).getTag()).intValue();
        // Picking the icon's current type does nothing.
        if (this.icon.type != type) {
            this.activity.core.removeIcon(this.icon);
            this.activity.core.setSpecialIndex(this.icon, type);
        }
    }
}
