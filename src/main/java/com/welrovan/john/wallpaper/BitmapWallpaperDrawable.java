/*
 * Wraps a single bitmap as a Drawable: draw copies it unscaled to the bounds' corner through one
 * filtering Paint, the intrinsic size is the bitmap's pixel size, and alpha and color filter
 * changes go to that same Paint.
 */
package com.welrovan.john.wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws the prepared wallpaper bitmap at the top left of the background.
 */
public class BitmapWallpaperDrawable extends Drawable
{
	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public BitmapWallpaperDrawable(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.drawBitmap(bitmap, getBounds().left, getBounds().top, paint);
	}

	@Override
	public int getIntrinsicWidth()
	{
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight()
	{
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter)
	{
		paint.setColorFilter(filter);
	}

	@Override
	public int getOpacity()
	{
		// Opaque is reported whatever the alpha or the bitmap's own transparency.
		return PixelFormat.OPAQUE;
	}
}
