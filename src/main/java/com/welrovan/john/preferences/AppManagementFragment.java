/*
 * Builds the app management settings screen from R.xml.pref_app_management and gives its three
 * click preferences listener objects, each holding a reference back to this fragment. If the
 * Application has no launcher, the hosting activity is finished before any listener is attached.
 * openAppManagement is the shared entry that RestoreHiddenAppsClickListener calls, with mode 1, to
 * open ActivityAppManagement.
 */
package com.welrovan.john.preferences;

import android.content.Intent;
import android.os.Bundle;

import com.welrovan.john.ActivityAppManagement;
import com.welrovan.john.Application;
import com.welrovan.john.LauncherController;
import com.welrovan.john.R;

import android.preference.Preference.OnPreferenceClickListener;
import android.preference.Preference;
import iandroid.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

/**
 * App management settings fragment
 */
public class AppManagementFragment  extends PreferenceFragment {

    private static final String KEY_ADD_SHORTCUT = "addShortcut";
    private static final String KEY_RESTORE_HIDDEN_APPS = "restoreHiddenApps";
    private static final String KEY_APP_ROLES = "appRoles";

    private LauncherController launcher;

    /**
     * The listeners are built with the fragment itself, so each click handler can call back into
     * it, as RestoreHiddenAppsClickListener does through openAppManagement.
     */
    private OnPreferenceClickListener addShortcutListener = new AddShortcutClickListener(this);

    private OnPreferenceClickListener restoreHiddenAppsListener = new RestoreHiddenAppsClickListener(this);

    private OnPreferenceClickListener appRolesListener = new AppRolesClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_app_management);

        launcher = ((Application) getActivity().getApplication()).getLauncher();
        // Without a launcher the screen closes, and the early return leaves every preference
        // without a listener.
        if (launcher == null) {
            getActivity().finish();
            return;
        }

        PreferenceScreen prefScreen = getPreferenceScreen();
        Preference addShortcut = prefScreen.findPreference(KEY_ADD_SHORTCUT);
        Preference restoreHiddenApps = prefScreen.findPreference(KEY_RESTORE_HIDDEN_APPS);
        Preference appRoles = prefScreen.findPreference(KEY_APP_ROLES);

        // findPreference gives null for a key absent from the XML, so each of these three keys
        // must exist in pref_app_management or the call here throws.
        addShortcut.setOnPreferenceClickListener(addShortcutListener);
        restoreHiddenApps.setOnPreferenceClickListener(restoreHiddenAppsListener);
        appRoles.setOnPreferenceClickListener(appRolesListener);
    }

    void openAppManagement(int mode) {
        Intent intent = new Intent(getActivity(), ActivityAppManagement.class);
        intent.addCategory("iandroid.category.ios");
        // The mode passed in travels to ActivityAppManagement as the mode extra.
        intent.putExtra("mode", mode);
        startActivity(intent);
    }
}
