/*
 * Scales bitmaps into a target box with a filtered, anti-aliased paint, halving repeatedly before
 * the final draw. The stretch setting is read from PreferenceStore on each call.
 */
package com.welrovan.john;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Fits app icons of any size into the launcher's icon size with smooth scaling.
 */
public class IconResolver {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final PreferenceStore settings;

    public IconResolver(Context context) {
        settings = new PreferenceStore(context);
    }

    /**
     * The bitmap scaled to fit width x height keeping its aspect, centred on a transparent bitmap
     * of that size; the bitmap itself when it already has that size. With stretching switched off
     * (PreferenceStore.isStretchEnabled) a smaller bitmap keeps its own size. Large shrinks go by
     * halves first, so that no pixels are skipped. With recycle set, the source is recycled when a
     * new bitmap comes back.
     */
    public Bitmap fitToSize(Bitmap bitmap, int width, int height, boolean recycle) {
        if (bitmap == null || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        // The smaller ratio keeps the aspect: a 96x48 bitmap into 48x48 gives min(0.5, 1.0) = 0.5,
        // so it fits at 48x24.
        float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        if (scale > 1 && !settings.isStretchEnabled()) {
            scale = 1;
        }
        // At least 1 pixel each way, so a very thin bitmap never yields an empty draw rectangle.
        int fitWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int fitHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));

        Bitmap source = bitmap;
        // Halves while both sides stay at or above the target: the 96x48 example halves once to
        // 48x24 and then stops.
        while (source.getWidth() / 2 >= fitWidth && source.getHeight() / 2 >= fitHeight) {
            Bitmap half = Bitmap.createScaledBitmap(source, source.getWidth() / 2,
                    source.getHeight() / 2, true);
            // Only intermediate halves are recycled here; the caller's bitmap is left to the
            // recycle flag.
            if (source != bitmap) {
                source.recycle();
            }
            source = half;
        }

        Bitmap result = BitmapUtils.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Centres the scaled image: the 48x24 example is drawn at left 0, top 12.
        int left = (width - fitWidth) / 2;
        int top = (height - fitHeight) / 2;
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, null, new Rect(left, top, left + fitWidth, top + fitHeight), paint);
        canvas.setBitmap(null);

        if (source != bitmap) {
            source.recycle();
        }
        if (recycle) {
            bitmap.recycle();
        }
        return result;
    }
}
