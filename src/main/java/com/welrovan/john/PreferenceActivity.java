package com.welrovan.john;

import android.app.Activity;
import android.os.Bundle;

import iandroid.preference.PreferenceTracker;

/**
 * The launcher's settings screen (res/xml/pref_settings.xml): the entries that open
 * Personalization and App management, and the preferences PreferenceStore reads.
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {
    private PreferenceTracker preferences;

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

        preferences = track(this);
        addPreferencesFromResource(R.xml.pref_settings);
    }

    @Override
    protected void onDestroy() {
        preferences.release();

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        preferences.start();
    }

    @Override
    protected void onStop() {
        super.onStop();

        preferences.stop();
    }
}
