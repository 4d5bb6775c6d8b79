/*
 * On an item action, a PositionUpdater sets the action's position as the badge count of each
 * visited icon whose package the folder store reports as special.
 */
package com.welrovan.john;

import iandroid.system.action.ActionListener;
import iandroid.system.action.ActionSource;

class ItemSelectListener implements ActionListener {
    final LauncherActivity activity;

    ItemSelectListener(LauncherActivity launcherActivity) {
        activity = launcherActivity;
    }

    @Override
    public void onItemAction(ActionSource source, int pos) {
        FolderStore matcher = activity.core.getFolderStore();
        activity.core.forEachIcon(true, new PositionUpdater(this, matcher, pos));
    }
}
