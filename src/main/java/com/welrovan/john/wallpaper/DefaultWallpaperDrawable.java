/*
 * An empty Drawable: drawing, alpha and color filter all do nothing.
 */
package com.welrovan.john.wallpaper;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * The background while a live wallpaper runs: it draws nothing, so the system's wallpaper shows.
 */
public class DefaultWallpaperDrawable extends Drawable
{
	@Override
	public void draw(Canvas canvas)
	{
		// The live wallpaper is drawn by the system behind the window.
	}

	@Override
	public void setAlpha(int alpha)
	{
	}

	@Override
	public void setColorFilter(ColorFilter filter)
	{
	}

	@Override
	public int getOpacity()
	{
		// TRANSPARENT tells the view system this drawable covers nothing beneath it.
		return PixelFormat.TRANSPARENT;
	}
}
