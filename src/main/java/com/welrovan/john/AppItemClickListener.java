/*
 * Handles taps in the app management list. It maps the tapped row to its shortcut's icon and acts
 * by the activity's mode: it either restores the app through the controller or hands the icon to
 * the running launcher and closes. Any other mode ignores the tap.
 */
package com.welrovan.john;

import android.view.View;
import android.widget.AdapterView;

import com.welrovan.john.appmanager.ShortcutItem;
import com.welrovan.john.model.AppIcon;

/**
 * A tap on a row of ActivityAppManagement. Mode 1: the hidden app goes back to the home screen
 * and leaves the list. Mode 2: the list closes with RESULT_OK and the launcher shows the role
 * dialog for the icon.
 */
class AppItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityAppManagement activity;

    AppItemClickListener(ActivityAppManagement activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ShortcutItem item = (ShortcutItem) activity.adapter.getItem(position);
        AppIcon icon = item.getShortcut();

        switch (activity.mode) {
        case 1:
            activity.controller.restoreIcon(icon);
            // The row leaves the adapter only after the restore call, so the list no longer offers
            // an app that is already back.
            activity.adapter.remove(item);
            break;
        case 2:
            LauncherActivity launcher = ((Application) activity.getApplication()).getLauncherActivity();
            // No launcher may be running; the list still closes with RESULT_OK then.
            if (launcher != null) {
                launcher.showTypeDialog(icon);
            }
            activity.setResult(ActivityAppManagement.RESULT_OK);
            activity.finish();
            break;
        }
    }
}
