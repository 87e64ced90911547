/*
 * Declares the drawing board's contract: drawing onto a Canvas, with or without shadow, inside
 * clip and draw rectangles, and taking touch events. It also covers tool, pen colour, width and
 * scale, adding shapes with an IState, undo and redo, saving to a bitmap file, clearing and
 * release. Listeners for undo/redo state and annotation changes are attached through setters.
 */
package com.renvivex.libpostil.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.renvivex.libpostil.shape.ShapeVO;

public interface IBoard {

    void drawBoard(Canvas canvas);

    void drawBoardWithFlag(Canvas canvas, boolean withShadow);

    void setClipRect(Rect clipRect);

    void setDrawRect(RectF rect);

    void onTouchEvent(MotionEvent event, boolean voice);

    void refreshBoard();

    void addShape(IShape shape, IState state);

    void setUndoRedoListener(IUndoRedoListener undoRedoListener);

    void setPostilListener(PostilListener listener);

    void setToolType(ToolType toolType);

    void setScale(float scale);

    float getScale();

    void setPenColor(int color);

    int getPenColor();

    void setPenWidth(int width);

    void addShapeVO(ShapeVO vo);

    void setPageIndex(int pageIndex, boolean consume);

    void setViewRect(RectF viewRect);

    Canvas getCanvas();

    void saveBitmap(String path, Bitmap entireBitmap);

    void clearAll();

    void undo();

    void redo();

    void releaseBoard();

}
