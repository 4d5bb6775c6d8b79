package com.welrovan.john;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The launcher's settings, read from the default shared preferences that the settings screens
 * (PreferenceActivity, preferences.PersonalizationFragment) write.
 */
public class PreferenceStore {
    static final String KEY_THEME_MODE = "themeMode";
    static final String KEY_TRANSITION_ANIMATION = "transitionAnimation";
    static final String KEY_5_ROWS = "5rows";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getGridColumns() {
        return 4;
    }

    /**
     * 5 with the "5rows" switch on, else 4.
     */
    public int getGridRows() {
        return prefs.getBoolean(KEY_5_ROWS, false) ? 5 : 4;
    }

    /**
     * "auto", "white" or "black"; "auto" when never set.
     */
    public String getThemeMode() {
        return prefs.getString(KEY_THEME_MODE, "auto");
    }

    /**
     * On unless switched off.
     */
    public boolean isTransitionAnimationEnabled() {
        return prefs.getBoolean(KEY_TRANSITION_ANIMATION, true);
    }

    /**
     * The listener is held weakly by SharedPreferences, so the caller keeps a reference to it.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }
}
