/*
 * Keeps the fragment given at construction and passes every click on its preference to that
 * fragment's openAppManagement, with no state of its own.
 */
package com.welrovan.john.preferences;

import android.preference.Preference.OnPreferenceClickListener;
import android.preference.Preference;

class AppRolesClickListener implements OnPreferenceClickListener {

    final AppManagementFragment fragment;

    AppRolesClickListener(AppManagementFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Giving apps their roles is app management in mode 2. True marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.openAppManagement(2);
        return true;
    }
}
