/*
 * Builds the settings screen from an XML resource with the platform PreferenceActivity; track
 * gives any settings activity a new PreferenceTracker on each call.
 */
package com.welrovan.john;

import android.app.Activity;
import android.os.Bundle;

import iandroid.preference.PreferenceTracker;

/**
 * The launcher's settings screen (res/xml/pref_settings.xml): the entries that open
 * Personalization and App management, and the preferences PreferenceStore reads.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

    /**
     * The tracker of a settings activity; the activity calls start, stop and release from its
     * onStart, onStop and onDestroy.
     */
    public static PreferenceTracker track(Activity activity) {
        return new PreferenceTracker(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come after super.onCreate, which sets up the preference manager that this call
        // fills.
        addPreferencesFromResource(R.xml.pref_settings);
    }
}
