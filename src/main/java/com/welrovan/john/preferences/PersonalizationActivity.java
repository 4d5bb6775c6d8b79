/*
 * Hosts the personalization settings: once the base onCreate has run, a new
 * PersonalizationFragment is handed to the inherited showFragment.
 */
package com.welrovan.john.preferences;

import android.os.Bundle;

import iandroid.preference.PreferenceHostActivity;

public class PersonalizationActivity extends PreferenceHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showFragment(new PersonalizationFragment());
    }
}
