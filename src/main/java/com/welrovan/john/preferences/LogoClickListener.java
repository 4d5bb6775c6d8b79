/*
 * Handles a click on the change-logo preference. When the launcher's IconCache already has a logo,
 * it shows a two-item list, change or remove, whose choice LogoDialogClickListener acts on. With
 * no logo it goes straight to the fragment's image picker.
 */
package com.welrovan.john.preferences;

import android.app.AlertDialog;

import com.welrovan.john.Application;
import com.welrovan.john.IconCache;
import com.welrovan.john.R;
import com.welrovan.john.dialog.DialogFactory;
import com.welrovan.john.menu.MenuEntry;

import android.preference.Preference.OnPreferenceClickListener;
import android.preference.Preference;

class LogoClickListener implements OnPreferenceClickListener {

    final PersonalizationFragment fragment;

    LogoClickListener(PersonalizationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // With no launcher activity nothing is shown and false leaves the click unhandled.
        if (((Application) fragment.getActivity().getApplication()).getLauncherActivity() == null) {
            return false;
        }

        IconCache iconCache =
                fragment.launcher.getDatabase();
        if (iconCache.hasLogo()) {
            final MenuEntry[] items = new MenuEntry[2];
            // Each entry's id is its own string resource, which LogoDialogClickListener switches
            // on to tell the two rows apart.
            items[0] = new MenuEntry(R.string.change_logo,
                    fragment.getString(R.string.change_logo));
            items[1] = new MenuEntry(R.string.remove_logo,
                    fragment.getString(R.string.remove_logo));

            AlertDialog.Builder dialog =
                    DialogFactory.createBuilder(fragment.getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            dialog.setTitle(R.string.change_logo);
            dialog.setItems(items, new LogoDialogClickListener(this, items));
            dialog.show();
        } else {
            fragment.pickLogoImage();
        }
        return true;
    }
}
