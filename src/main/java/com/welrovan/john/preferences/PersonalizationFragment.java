/*
 * Builds the personalization settings screen, hooks the wallpaper and logo preferences to their
 * listeners, and records the starting value of the stretch, tablet-layout and five-row switches as
 * 1, 0 or -1. The listeners reach back into the package-visible launcher field and into
 * pickLogoImage, whose result returns through onActivityResult to be scaled and stored as the
 * logo. In onDestroy the recorded values are compared with the stored preferences: a stretch
 * change clears and reloads the icon cache, and a tablet-layout or five-row change rebuilds the
 * launcher's layout.
 */
package com.welrovan.john.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.welrovan.john.Application;
import com.welrovan.john.BitmapUtils;
import com.welrovan.john.DeviceProfile;
import com.welrovan.john.IconCache;
import com.welrovan.john.LauncherController;
import com.welrovan.john.R;

import android.preference.Preference.OnPreferenceClickListener;
import android.preference.Preference;
import iandroid.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;

import java.io.IOException;
import java.io.InputStream;

/**
 * Personalization settings fragment
 */
public class PersonalizationFragment extends PreferenceFragment {

    private static final String KEY_CHANGE_WALLPAPER = "changeWallpaper";
    private static final String KEY_CHANGE_LOGO = "changeLogo";
    private static final String KEY_TABLET_LAYOUT = "tabletLayout";
    private static final String KEY_5_ROWS = "5rows";
    private static final String KEY_ENABLE_STRETCH = "enableStretch";

    /**
     * Request code that onActivityResult checks to pick out the logo picker's result; any other
     * code goes to the base class.
     */
    private static final int REQUEST_PICK_LOGO = 1;

    /**
     * Package-visible so the logo and wallpaper listeners can reach the launcher's database and
     * config; it stays null when onCreate finishes early.
     */
    LauncherController launcher;

    private OnPreferenceClickListener wallpaperListener = new WallpaperClickListener(this);

    @SuppressLint("InlinedApi")
    private OnPreferenceClickListener logoListener = new LogoClickListener(this);

    // 1 / 0 for the initial value, -1 when the preference is not offered or was never read
    private int tabletLayoutState = -1;
    private int rowsState = -1;
    private int stretchState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_personalization);

        launcher = ((Application) getActivity().getApplication()).getLauncher();
        // With no launcher the activity finishes and all three states stay -1, so onDestroy finds
        // no change and never touches launcher.
        if (launcher == null) {
            getActivity().finish();
            return;
        }

        PreferenceScreen prefScreen = getPreferenceScreen();
        Preference wallpaper = prefScreen.findPreference(KEY_CHANGE_WALLPAPER);
        Preference logo = prefScreen.findPreference(KEY_CHANGE_LOGO);

        wallpaper.setOnPreferenceClickListener(wallpaperListener);
        logo.setOnPreferenceClickListener(logoListener);

        // Both init steps read launcher.getConfig(), so they must run after launcher is set above.
        initLayoutPreferences();

        initStretchState();
    }

    private void initStretchState() {
        SharedPreferences prefs = getSharedPreferences();
        DeviceProfile profile = launcher.getConfig();

        // Stretch is offered when the device supports either stretch or tablet layout; otherwise
        // its switch is removed from the screen and -1 marks it as untracked.
        if (profile.supportsStretch || profile.supportsTabletLayout) {
            // An unset key counts as on.
            stretchState = prefs.getBoolean(KEY_ENABLE_STRETCH, true) ? 1 : 0;
        } else {
            removePreference(KEY_ENABLE_STRETCH);
            stretchState = -1;
        }
    }

    private void initLayoutPreferences() {
        SharedPreferences prefs = getSharedPreferences();
        DeviceProfile profile = launcher.getConfig();

        if (profile.supportsTabletLayout) {
            // A stored value wins; only when the key has never been written does the device's
            // isTablet flag become the starting value.
            if (prefs.contains(KEY_TABLET_LAYOUT)) {
                tabletLayoutState = prefs.getBoolean(KEY_TABLET_LAYOUT, true) ? 1 : 0;
            } else {
                tabletLayoutState = launcher.getConfig().isTablet ? 1 : 0;
                // Stored through the switch, so that it shows the value too.
                ((TwoStatePreference) findPreference(KEY_TABLET_LAYOUT)).setChecked(tabletLayoutState == 1);
            }
        } else {
            removePreference(KEY_TABLET_LAYOUT);
            tabletLayoutState = -1;
        }

        if (profile.supportsFiveRows()) {
            // Five rows counts as off when the key is unset.
            rowsState = prefs.getBoolean(KEY_5_ROWS, false) ? 1 : 0;
        } else {
            removePreference(KEY_5_ROWS);
            rowsState = -1;
        }
    }

    final void pickLogoImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The picked image comes back through onActivityResult under REQUEST_PICK_LOGO.
        startActivityForResult(intent, REQUEST_PICK_LOGO);
    }

    /**
     * The picked image becomes the launcher's logo. A cancel or an image that cannot be read
     * keeps the logo as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_LOGO) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A cancelled pick, or a result without a content URI, leaves the logo untouched.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        Bitmap logo = null;
        try {
            // The inner finally closes the stream even if decoding throws; a failure to open lands
            // in the catch with logo still null, and decodeStream itself returns null for data it
            // cannot decode.
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            try {
                logo = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // unreadable image: the logo stays as it was
        }

        if (logo != null) {
            // Only the splash shows the logo, so it is kept no larger than the screen: a
            // full-size photo makes a row too big for a cursor to read back.
            DeviceProfile profile = launcher.getConfig();
            // The smaller of the two ratios fits the whole image on screen, and the cap at 1 keeps
            // small images from being enlarged; on a 1080x1920 screen a 4000x3000 photo gives
            // 1080/4000 = 0.27 and 1920/3000 = 0.64, so scale is 0.27 and the logo becomes
            // 1080x810.
            float scale = Math.min(1f, Math.min((float) profile.screenWidth / logo.getWidth(),
                    (float) profile.screenHeight / logo.getHeight()));
            // Math.max(1, ...) keeps each side at least one pixel: a 10000x1 image at scale 0.108
            // would round its height to 0.
            logo = BitmapUtils.scaleBitmap(logo, Math.max(1, Math.round(logo.getWidth() * scale)),
                    Math.max(1, Math.round(logo.getHeight() * scale)), true);
            launcher.getDatabase().setLogo(logo);
        }
    }

    @Override
    public void onDestroy() {
        SharedPreferences prefs = getSharedPreferences();

        // The preference is read with the recorded value as its default, so an absent key counts
        // as unchanged; stretchState 1 with a stored false gives true != false, a change, while -1
        // means untracked and yields false without reading.
        boolean stretchChanged = stretchState >= 0
                ? (stretchState != 0 != prefs.getBoolean(KEY_ENABLE_STRETCH,
                        stretchState != 0)) : false;

        if (stretchChanged) {
            // Stretch setting changed: refresh the cached icons
            IconCache iconCache = launcher.getDatabase();
            // The cache is emptied before reload, so no icon cached under the old setting outlives
            // the refresh.
            iconCache.clear();
            iconCache.reload();
        }

        // A change to either layout switch is enough for one rebuild; the || skips the five-row
        // check once the tablet layout has changed.
        boolean layoutChanged =
                (tabletLayoutState >= 0
                        ? (tabletLayoutState != 0 != prefs.getBoolean(KEY_TABLET_LAYOUT,
                                tabletLayoutState != 0)) : false)
                        || (rowsState >= 0
                                ? (rowsState != 0 != prefs.getBoolean(KEY_5_ROWS, rowsState != 0))
                                : false);

        if (layoutChanged) {
            launcher.rebuildLayout();
        }

        // The base onDestroy runs last, after the preferences and launcher have been used.
        super.onDestroy();
    }
}
