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
 * getDrawable, as a device does; nor does it keep the size an app suggests for the wallpaper.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaperShadow extends ShadowWallpaperManager
{
	/** Robolectric resets only its own shadows between tests: the hints belong to one application. */
	private static android.app.Application hintsOf;
	private static int desiredWidth;
	private static int desiredHeight;

	@Implementation
	protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight)
	{
		hintsOf = RuntimeEnvironment.getApplication();
		desiredWidth = minimumWidth;
		desiredHeight = minimumHeight;
	}

	@Implementation
	protected int getDesiredMinimumWidth()
	{
		return hintsOf == RuntimeEnvironment.getApplication() ? desiredWidth : 0;
	}

	@Implementation
	protected int getDesiredMinimumHeight()
	{
		return hintsOf == RuntimeEnvironment.getApplication() ? desiredHeight : 0;
	}

	@Implementation
	protected Drawable getDrawable()
	{
		Bitmap wallpaper = getBitmap(WallpaperManager.FLAG_SYSTEM);
		return wallpaper == null ? null
				: new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), wallpaper);
	}
}
