// Stand-in for the maker's support library: pixel work on bitmaps (blur, colour, alpha fade).
package iandroid.graphics;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

/**
 * The blurs are one horizontal and one vertical box pass with clamped edges. Alpha values given
 * here replace the pixels' own alpha.
 */
public final class GraphicUtils {
    /** Alpha given by adjustColor, the same as the controller's fallback colour 0xc0c0c0c0. */
    private static final int TINT_ALPHA = 0xc0;

    /** At most about this many samples per side are read by getAverageColor. */
    private static final int SAMPLES = 64;

    private GraphicUtils() {
    }

    /**
     * Blurs the rect of the bitmap in place (the whole bitmap when rect is null) with the given
     * box radius, and gives every blurred pixel the given alpha. The bitmap must be mutable.
     */
    public static void blur(Bitmap bitmap, Rect rect, int alpha, int radius) {
        Rect r = rect != null ? rect : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int w = r.width();
        int h = r.height();
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, r.left, r.top, w, h);
        boxBlur(pixels, w, h, radius);
        setAlpha(pixels, alpha);
        bitmap.setPixels(pixels, 0, w, r.left, r.top, w, h);
    }

    /**
     * Blurs the rect of src (all of src when rect is null) with the given box radius and writes
     * it into dst with its top left corner at (x, y), every pixel with the given alpha. What
     * falls outside dst is dropped; src is left unchanged.
     */
    public static void blur(Bitmap src, Rect rect, Bitmap dst, int x, int y, int alpha, int radius) {
        Rect r = rect != null ? rect : new Rect(0, 0, src.getWidth(), src.getHeight());
        int w = r.width();
        int h = r.height();
        int outW = Math.min(w, dst.getWidth() - x);
        int outH = Math.min(h, dst.getHeight() - y);
        if (w <= 0 || h <= 0 || outW <= 0 || outH <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, r.left, r.top, w, h);
        boxBlur(pixels, w, h, radius);
        setAlpha(pixels, alpha);
        dst.setPixels(pixels, 0, w, x, y, outW, outH);
    }

    /**
     * Average opaque colour of a grid of sampled pixels. With ignoreTransparent, fully
     * transparent pixels are left out; when no pixel counts, fallbackColor is returned.
     */
    public static int getAverageColor(Bitmap bitmap, boolean ignoreTransparent, int fallbackColor) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int stepX = Math.max(1, w / SAMPLES);
        int stepY = Math.max(1, h / SAMPLES);
        int[] row = new int[w];
        long red = 0;
        long green = 0;
        long blue = 0;
        int count = 0;
        for (int y = stepY / 2; y < h; y += stepY) {
            bitmap.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = stepX / 2; x < w; x += stepX) {
                int c = row[x];
                if (ignoreTransparent && Color.alpha(c) == 0) {
                    continue;
                }
                red += Color.red(c);
                green += Color.green(c);
                blue += Color.blue(c);
                count++;
            }
        }
        if (count == 0) {
            return fallbackColor;
        }
        return Color.rgb((int) (red / count), (int) (green / count), (int) (blue / count));
    }

    /**
     * Keeps the colour's RGB and gives it the alpha 0xc0 of a tint.
     */
    public static int adjustColor(int color) {
        return (TINT_ALPHA << 24) | (color & 0xffffff);
    }

    /**
     * Sets the alpha of the top length rows: fromAlpha on row 0, rising evenly towards toAlpha
     * at row length. Rows below are left as they are. The bitmap must be mutable.
     */
    public static void fadeEdgeTop(Bitmap bitmap, int length, int fromAlpha, int toAlpha) {
        int w = bitmap.getWidth();
        int rows = Math.min(length, bitmap.getHeight());
        if (w <= 0 || rows <= 0) {
            return;
        }
        int[] pixels = new int[w * rows];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, rows);
        for (int y = 0; y < rows; y++) {
            int alpha = fromAlpha + (toAlpha - fromAlpha) * y / length;
            for (int i = y * w, end = i + w; i < end; i++) {
                pixels[i] = (alpha << 24) | (pixels[i] & 0xffffff);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, rows);
    }

    private static void setAlpha(int[] pixels, int alpha) {
        int a = (alpha & 0xff) << 24;
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = a | (pixels[i] & 0xffffff);
        }
    }

    /**
     * Box blur of the RGB channels: a horizontal pass into a scratch array, then a vertical pass
     * back. Each output is the mean of the 2 * radius + 1 neighbours, edges repeated.
     */
    private static void boxBlur(int[] pixels, int w, int h, int radius) {
        if (radius <= 0) {
            return;
        }
        int[] tmp = new int[pixels.length];
        blurLine(pixels, tmp, w, h, 1, w, radius);
        blurLine(tmp, pixels, h, w, w, 1, radius);
    }

    /**
     * Blurs `lines` lines of `length` pixels each; step is the distance between neighbours in a
     * line and lineStep the distance between the starts of two lines.
     */
    private static void blurLine(int[] in, int[] out, int length, int lines, int step,
            int lineStep, int radius) {
        int div = 2 * radius + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int red = 0;
            int green = 0;
            int blue = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[base + clamp(i, last) * step];
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = 0xff000000 | ((red / div) << 16) | ((green / div) << 8)
                        | (blue / div);
                int leaving = in[base + clamp(i - radius, last) * step];
                int entering = in[base + clamp(i + radius + 1, last) * step];
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int i, int last) {
        return i < 0 ? 0 : (i > last ? last : i);
    }
}
