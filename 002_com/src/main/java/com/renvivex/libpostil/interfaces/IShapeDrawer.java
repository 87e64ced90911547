/*
 * Describes an object that draws a set of shapes onto a Canvas, whole or clipped with text shapes
 * optional. It is configured with colour, scale, matrix, clip and display bounds, tool type,
 * editability and an undo/redo listener, and offers cache and lifecycle control.
 */
package com.renvivex.libpostil.interfaces;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public interface IShapeDrawer {
    void setColor(int color);

    void setScale(float scale);

    void drawShapesClipped(Canvas canvas, boolean drawTextShapes);

    void drawShapes(Canvas canvas);

    void setMatrix(Matrix matrix);

    void setClipBounds(Rect clipBounds);

    void setUndoRedoListener(IUndoRedoListener undoRedoListener);

    void setToolType(ToolType toolType);

    void setPath(String path);

    void clearShapes();

    void setEditable(boolean editable);

    void setDisplayBounds(Rect displayBounds);

    void invalidateShapes();

    void release();

    void finishDrawing();

    void reset();

    void resetCache();

}
