/*
 * On click, empties the folder title field, focuses it and opens the keyboard on it, so a new name
 * can be typed at once.
 */
package com.welrovan.john;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {
    final LauncherActivity activity;

    ClearSearchClickListener(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public void onClick(View v) {
        this.activity.folderTitle.setText("");
        this.activity.folderTitle.requestFocus();
        this.activity.core.showKeyboard(this.activity.folderTitle);
    }
}
