// Stand-in for the maker's support library: a small pool of Rect objects.
package util.graphics.pool;

import android.graphics.Rect;

import java.util.ArrayDeque;

public final class RectPool {
    private static final int MAX = 8;
    private static final ArrayDeque<Rect> POOL = new ArrayDeque<Rect>();

    private RectPool() {
    }

    /**
     * An empty rect at (0, 0).
     */
    public static Rect obtain() {
        Rect rect;
        synchronized (POOL) {
            rect = POOL.poll();
        }
        if (rect == null) {
            return new Rect();
        }
        rect.setEmpty();
        return rect;
    }

    public static void recycle(Rect rect) {
        synchronized (POOL) {
            if (POOL.size() < MAX) {
                POOL.push(rect);
            }
        }
    }
}
