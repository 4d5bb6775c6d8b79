/*
 * When the title field loses focus, saves its text as the name of the folder open in the folder
 * controller. Nothing happens when no folder is open or when focus is gained.
 */
package com.welrovan.john;

import android.view.View;

import com.welrovan.john.model.FolderIcon;

class SearchFocusListener implements View.OnFocusChangeListener {
    final LauncherActivity activity;

    SearchFocusListener(LauncherActivity homeScreen) {
        this.activity = homeScreen;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            FolderIcon folderIcon = this.activity.folderController.getModel();
            if (folderIcon != null) {
                this.activity.core.renameFolder(folderIcon, this.activity.folderTitle.getText().toString());
            }
        }
    }
}
