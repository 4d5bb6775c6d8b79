/*
 * Static bitmap helpers that wrap BitmapFactory, Bitmap, WallpaperManager and GraphicUtils calls.
 * Many of them catch an OutOfMemoryError once and retry the same call after recoverMemory.
 * recoverMemory asks layoutRefresher, which AppLoader.populateWorkspace sets, to refresh, and then
 * requests a GC. A second OutOfMemoryError from a retry propagates to the caller.
 */
package com.welrovan.john;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import common.util.Pools;

import iandroid.app.WallpaperUtils;
import iandroid.graphics.GraphicUtils;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    public static LayoutRefresher layoutRefresher;

    /**
     * Frees bitmaps and caches through layoutRefresher and requests a GC only on the main thread.
     * Elsewhere, or before layoutRefresher is set, the retry gets no extra memory.
     */
    private static void recoverMemory() {
        if (BitmapUtils.layoutRefresher != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            BitmapUtils.layoutRefresher.refresh();
            System.gc();
        }
    }

    public static Bitmap decodeBytes(byte[] data) {
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        catch(OutOfMemoryError e) {
            BitmapUtils.recoverMemory();
            return BitmapFactory.decodeByteArray(data,  0,  data.length);
        }
    }

    /**
     * Encodes the bitmap as PNG into memory. The stream is closed in finally, and any failure to
     * close it is ignored.
     */
    public static byte[] compressToPng(Bitmap bitmap) {
        ByteArrayOutputStream baos= new ByteArrayOutputStream();
        byte[] result;
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            result= baos.toByteArray();
        }
        finally {
            try {
                baos.close();
            }
            catch (Throwable ignored) {

            }
        }
        return result;
    }

    public static Bitmap decodeFile(String path, BitmapFactory.Options opts) {
        try {
            return BitmapFactory.decodeFile(path, opts);
        }
        catch(OutOfMemoryError e) {
            BitmapUtils.recoverMemory();
            return BitmapFactory.decodeFile(path, opts);
        }
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        try {
            return Bitmap.createBitmap(width, height, config);
        }
        catch(OutOfMemoryError e) {
            BitmapUtils.recoverMemory();
            return Bitmap.createBitmap(width, height, config);
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        try {
            Bitmap scaled;

            // When the size already matches, the input bitmap itself is returned rather than a
            // copy.
            if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                scaled= bitmap;
            }
            else {
                scaled = Bitmap.createScaledBitmap(bitmap, width, height, filter);
            }
            return scaled;
        }
        catch(OutOfMemoryError e) {
            BitmapUtils.recoverMemory();
            // The retry skips the size check and always creates a scaled copy.
            return Bitmap.createScaledBitmap(bitmap, width, height, filter);
        }
    }

    public static Drawable getWallpaper(Context context) {
        WallpaperManager wallpaperManager= WallpaperManager.getInstance(context);
        try {
            return wallpaperManager.getDrawable();
        }
        catch(OutOfMemoryError e) {
            BitmapUtils.recoverMemory();
            return wallpaperManager.getDrawable();
        }
        finally {
            // The manager is passed to WallpaperUtils.release on every path, including after the
            // retry or when it fails.
            WallpaperUtils.release(wallpaperManager);
        }
    }

    public static Bitmap loadResource(Context context, int id) {
        return BitmapUtils.decodeResource(context.getResources(), id, null);
    }

    public static Bitmap decodeResource(Resources res, int id, Bitmap.Config cfg) {
        BitmapFactory.Options options;
        // With no config, the decode uses default options. Otherwise a pooled Options object
        // carries the preferred config and is handed back to the pool in finally.
        if(cfg == null) {
            options= null;
        }
        else {
            options= Pools.options.acquire();
            options.inPreferredConfig= cfg;
        }

        try {
            return BitmapFactory.decodeResource(res, id, options);
        }
        catch(OutOfMemoryError e) {
            BitmapUtils.recoverMemory();
            return BitmapFactory.decodeResource(res, id, options);
        }
        finally {
            Pools.options.release(options);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if(drawable == null) {
            bitmap = null;
        }
        else if(drawable instanceof BitmapDrawable) {
            // A BitmapDrawable yields its own bitmap, not a copy.
            bitmap=((BitmapDrawable)drawable).getBitmap();
        }
        else {
            // Other drawables are rendered into a new ARGB_8888 bitmap at their intrinsic size,
            // raised to at least 1 by 1 because a drawable can report -1. For example, a color
            // drawable with no intrinsic size gives a 1 by 1 bitmap.
            bitmap = BitmapUtils.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1), Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap grayscale;

        if(bitmap == null) {
            grayscale= null;
        }
        else {
            Paint paint=new Paint();
            ColorMatrix colorMatrix=new ColorMatrix();
            // Saturation 0 maps each pixel to gray. The copy has the source's width, height and
            // config.
            colorMatrix.setSaturation(0f);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            grayscale=BitmapUtils.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            new Canvas(grayscale).drawBitmap(bitmap, 0f, 0f, paint);
        }
        return grayscale;
    }

    public static void applyEffect(Bitmap bitmap, Rect rect, int alpha, int radius) {
        try {
            // GraphicUtils.blur is given a null region here.
            GraphicUtils.blur(bitmap, null, alpha, radius);
        }
        catch(OutOfMemoryError e) {
            BitmapUtils.recoverMemory();
            GraphicUtils.blur(bitmap, null, alpha, radius);
        }
    }

    public static void applyEffectRegion(Bitmap bitmap, Rect rect, Bitmap target, int x, int y, int alpha, int radius) {
        try {
            // The source region and the target offset are passed straight to GraphicUtils.blur.
            GraphicUtils.blur(bitmap, rect, target, x, y, alpha, radius);
        }
        catch(OutOfMemoryError e) {
            BitmapUtils.recoverMemory();
            GraphicUtils.blur(bitmap, rect, target, x, y, alpha, radius);
        }
    }
}
