/*
 * A single-method callback: the implementer gets the bitmap and the cell together, with a flag
 * that says whether to animate.
 */
package com.welrovan.john;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Receives the bitmap behind a folder and the cell the folder sits in, once they are ready.
 */
interface BitmapLoadCallback
{
	void onBitmapLoaded(Bitmap bitmap, Rect rect, boolean animate);
}
