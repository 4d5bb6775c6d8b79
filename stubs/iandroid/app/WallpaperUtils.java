// Stand-in for the maker's support library: wallpaper helpers.
package iandroid.app;

import android.app.WallpaperManager;

public final class WallpaperUtils {

    private WallpaperUtils() {
    }

    /**
     * Frees the wallpaper bitmap the manager keeps cached after getDrawable.
     */
    public static void release(WallpaperManager manager) {
        manager.forgetLoadedWallpaper();
    }
}
