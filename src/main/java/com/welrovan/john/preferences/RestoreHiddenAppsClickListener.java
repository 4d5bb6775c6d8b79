/*
 * Opens the app management screen in mode 1 through the fragment's openAppManagement when the
 * restore-hidden-apps preference is clicked, and marks the click as handled.
 */
package com.welrovan.john.preferences;

import android.preference.Preference.OnPreferenceClickListener;
import android.preference.Preference;

class RestoreHiddenAppsClickListener implements OnPreferenceClickListener {

    final AppManagementFragment fragment;

    RestoreHiddenAppsClickListener(AppManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.openAppManagement(1);
        return true;
    }
}
