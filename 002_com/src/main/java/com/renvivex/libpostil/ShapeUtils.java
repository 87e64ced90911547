package com.renvivex.libpostil;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.renvivex.libpostil.interfaces.IShape;

import java.util.List;

/**
 * Shape helpers shared by the boards, the page previews and the saved images.
 */
public final class ShapeUtils {

    private ShapeUtils() {
    }

    /**
     * Draws each shape into rect: a shape keeps the rect it was drawn in and is scaled from it.
     */
    public static void drawShapes(List<IShape> shapes, Canvas canvas, RectF rect) {
        if (shapes == null || canvas == null) {
            return;
        }
        for (IShape shape : shapes) {
            shape.drawShape(canvas, rect);
        }
    }

    /**
     * A copy of the event moved so that its first pointer lies inside rect; the caller recycles it.
     */
    public static MotionEvent moveLocationIntoRect(MotionEvent event, RectF rect) {
        MotionEvent moved = MotionEvent.obtain(event);
        float x = Math.max(rect.left, Math.min(rect.right, event.getX()));
        float y = Math.max(rect.top, Math.min(rect.bottom, event.getY()));
        moved.setLocation(x, y);
        return moved;
    }
}
