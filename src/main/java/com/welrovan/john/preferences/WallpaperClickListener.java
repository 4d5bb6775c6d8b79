/*
 * On a click of the change-wallpaper preference, passes the real display size to WallpaperManager
 * as the desired wallpaper dimensions, squared up on tablets, and then opens a chooser over
 * ACTION_SET_WALLPAPER. The size hint is given before the chooser is started.
 */
package com.welrovan.john.preferences;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;

import com.welrovan.john.DeviceProfile;
import com.welrovan.john.R;

import iandroid.display.DisplayCompat;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.Preference;

class WallpaperClickListener implements OnPreferenceClickListener {

    final PersonalizationFragment fragment;

    WallpaperClickListener(PersonalizationFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint({"ServiceCast", "NewApi"})
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent pickWallpaper =
                new Intent(Intent.ACTION_SET_WALLPAPER);
        // createChooser wraps the intent so the user picks a wallpaper app from a list titled with
        // the chooser_wallpaper text.
        Intent chooser = Intent.createChooser(pickWallpaper,
                fragment.getText(R.string.chooser_wallpaper));

        Display display = fragment.getActivity().getWindowManager().getDefaultDisplay();
        // The real display size is read into a Point of its own, so that the square below leaves
        // the launcher's screenSize alone.
        Point size = new Point();
        DisplayCompat.getRealSize(display, size);

        // tablets get a square wallpaper
        final DeviceProfile profile = fragment.launcher.getConfig();
        if (profile.isTablet) {
            // Both sides take the longer edge, so the hint is the same in either orientation; a
            // 1600x2560 tablet gets 2560x2560.
            size.x = size.y = Math.max(size.x, size.y);
        }

        final WallpaperManager manager =
                WallpaperManager.getInstance(fragment.getActivity());
        manager.suggestDesiredDimensions(size.x, size.y);

        fragment.startActivity(chooser);
        // Returning true marks the click as handled.
        return true;
    }
}
