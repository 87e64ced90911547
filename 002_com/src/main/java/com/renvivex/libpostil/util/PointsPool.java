package com.renvivex.libpostil.util;

import android.graphics.Point;

import java.util.ArrayDeque;

/**
 * Reuses the Point objects of PathDao's point lists.
 */
public final class PointsPool {

    private static final ArrayDeque<Point> POOL = new ArrayDeque<>();

    private PointsPool() {
    }

    public static synchronized Point obtain() {
        Point point = POOL.poll();
        return point != null ? point : new Point();
    }

    public static synchronized void recycle(Point point) {
        if (point != null) {
            POOL.push(point);
        }
    }
}
