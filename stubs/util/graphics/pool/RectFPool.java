// Stand-in for the maker's support library: a small pool of RectF objects.
package util.graphics.pool;

import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * Reuses up to eight recycled RectF objects, resetting their edges, before allocating new ones.
 */
public final class RectFPool {
    private static final int MAX = 8;
    private static final ArrayDeque<RectF> POOL = new ArrayDeque<RectF>();

    private RectFPool() {
    }

    public static RectF obtain(float left, float top, float right, float bottom) {
        RectF rect;
        synchronized (POOL) {
            rect = POOL.poll();
        }
        if (rect == null) {
            return new RectF(left, top, right, bottom);
        }
        rect.set(left, top, right, bottom);
        return rect;
    }

    public static void recycle(RectF rect) {
        synchronized (POOL) {
            if (POOL.size() < MAX) {
                POOL.push(rect);
            }
        }
    }
}
