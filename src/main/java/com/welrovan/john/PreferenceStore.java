/*
 * Reads each setting from SharedPreferences on every call, with no caching, so callers see the
 * latest write; only the tablet default is fixed at construction. The grid getters turn booleans
 * into counts of 4 or 5.
 */
package com.welrovan.john;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The launcher's settings, read from the default shared preferences that the settings screens
 * (PreferenceActivity, preferences.PersonalizationFragment) write.
 */
public class PreferenceStore {
    /**
     * Keys shared with the settings screens that write them; renaming one leaves the stored value
     * unread.
     */
    static final String KEY_THEME_MODE = "themeMode";
    static final String KEY_TRANSITION_ANIMATION = "transitionAnimation";
    static final String KEY_5_ROWS = "5rows";
    static final String KEY_TABLET_LAYOUT = "tabletLayout";
    static final String KEY_ENABLE_STRETCH = "enableStretch";

    private final SharedPreferences prefs;
    /** The tablet layout's value until Personalization stores one: on for a tablet (DeviceProfile.isTablet). */
    private final boolean tablet;

    public PreferenceStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Fixed once at construction from the configuration: a smallest width of 720 dp or more
        // counts as a tablet.
        tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 720;
    }

    /**
     * 5 with the tablet layout, else 4.
     */
    public int getGridColumns() {
        // A stored value wins over the screen-size default; e.g. a tablet whose switch was turned
        // off gets 4 columns.
        return prefs.getBoolean(KEY_TABLET_LAYOUT, tablet) ? 5 : 4;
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
        // Any other stored string is returned as it is.
        return prefs.getString(KEY_THEME_MODE, "auto");
    }

    /**
     * On unless switched off.
     */
    public boolean isTransitionAnimationEnabled() {
        return prefs.getBoolean(KEY_TRANSITION_ANIMATION, true);
    }

    /**
     * Icons smaller than the launcher's icon size are enlarged to it; on unless switched off.
     */
    public boolean isStretchEnabled() {
        return prefs.getBoolean(KEY_ENABLE_STRETCH, true);
    }

    /**
     * The listener is held weakly by SharedPreferences, so the caller keeps a reference to it.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }
}
