package android.app.wallpaper;

/**
 * Host fix for Robolectric 4.18.1 on SDK 35: its wallpaper shadow names this Android 16 class in
 * a method signature, so the class must exist for the shadow to load. Nothing uses it.
 */
public final class WallpaperDescription
{
}
