/*
 * Handles a click on the add-shortcut preference by opening ActivityShortcutManagement from the
 * owning fragment's activity, with the iandroid.category.ios category and a mode extra of 1.
 */
package com.welrovan.john.preferences;

import android.content.Intent;

import com.welrovan.john.ActivityShortcutManagement;

import android.preference.Preference.OnPreferenceClickListener;
import android.preference.Preference;

class AddShortcutClickListener implements OnPreferenceClickListener {

    final AppManagementFragment fragment;

    AddShortcutClickListener(AppManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), ActivityShortcutManagement.class);
        intent.addCategory("iandroid.category.ios");
        intent.putExtra("mode", 1);
        fragment.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }
}
