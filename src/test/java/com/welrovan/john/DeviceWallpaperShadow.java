package com.welrovan.john;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Host fix: Robolectric keeps the wallpaper set with setBitmap but does not hand it back through
 * getDrawable, as a device does.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaperShadow extends ShadowWallpaperManager
{
	@Implementation
	protected Drawable getDrawable()
	{
		Bitmap wallpaper = getBitmap(WallpaperManager.FLAG_SYSTEM);
		return wallpaper == null ? null
				: new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
	}
}
