package com.renvivex.libpostil.util;

import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libpostil.shape.Pencil;

import java.util.ArrayDeque;

/**
 * Hands out pencils for new strokes, reusing the destroyed ones; the eraser tool gets an eraser
 * pencil.
 */
public final class PencilShapePool {

    private static final ArrayDeque<Pencil> POOL = new ArrayDeque<>();

    private PencilShapePool() {
    }

    public static synchronized Pencil obtain(int color, float width, ToolType toolType, int initRotation) {
        Pencil pencil = POOL.poll();
        if (pencil == null) {
            pencil = new Pencil(color, width);
        }
        pencil.init(color, width, initRotation);
        if (toolType == ToolType.ERASER) {
            pencil.updateAsEraser();
        }
        return pencil;
    }

    public static synchronized void recycle(Pencil pencil) {
        if (pencil != null) {
            POOL.push(pencil);
        }
    }
}
