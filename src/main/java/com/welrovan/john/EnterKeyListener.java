/*
 * Handles the enter key in the folder title field. It commits the typed title, then moves focus
 * from the field to the launcher frame.
 */
package com.welrovan.john;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener implements View.OnKeyListener {
    final LauncherActivity activity;

    EnterKeyListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The key action isn't checked, so this runs on both the down and up events of enter.
        // Other keys return false so the view handles them.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            activity.core.commitFolderTitle(activity.folderTitle);
            activity.folderTitle.clearFocus();
            activity.launcherFrame.requestFocus();
            return true;
        }
        return false;
    }
}
