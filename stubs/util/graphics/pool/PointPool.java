// Stand-in for the maker's support library: a small pool of Point objects.
package util.graphics.pool;

import android.graphics.Point;

import java.util.ArrayDeque;

public final class PointPool {
    private static final int MAX = 8;
    private static final ArrayDeque<Point> POOL = new ArrayDeque<Point>();

    private PointPool() {
    }

    /**
     * A point at (0, 0).
     */
    public static Point obtain() {
        Point point;
        synchronized (POOL) {
            point = POOL.poll();
        }
        if (point == null) {
            return new Point();
        }
        point.set(0, 0);
        return point;
    }

    public static void recycle(Point point) {
        synchronized (POOL) {
            if (POOL.size() < MAX) {
                POOL.push(point);
            }
        }
    }
}
