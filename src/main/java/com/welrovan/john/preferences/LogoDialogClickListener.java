/*
 * Acts on the row picked in the logo dialog: the row's MenuEntry id, a string resource, chooses
 * between reopening the fragment's image picker and removing the stored logo from the launcher's
 * IconCache.
 */
package com.welrovan.john.preferences;

import android.content.DialogInterface;

import com.welrovan.john.R;
import com.welrovan.john.menu.MenuEntry;

class LogoDialogClickListener implements DialogInterface.OnClickListener {

    final LogoClickListener owner;

    private final MenuEntry[] items;

    LogoDialogClickListener(LogoClickListener owner, MenuEntry[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the row index, so items must be the same array, in the same order, that the
        // dialog was built from; an id matching neither case does nothing.
        switch ((Integer) items[which].getId()) {
            case R.string.change_logo:
                owner.fragment.pickLogoImage();
                break;
            case R.string.remove_logo:
                owner.fragment.launcher.getDatabase().removeLogo();
                break;
        }
    }
}
