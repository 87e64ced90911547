package com.renvivex.libpostil.state;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.renvivex.libpostil.interfaces.IBoard;
import com.renvivex.libpostil.interfaces.IState;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libpostil.shape.Pencil;
import com.renvivex.libpostil.util.PencilShapePool;

/**
 * The stroke being drawn: one finger at a time, a pencil from the pool per stroke, handed to the
 * board with addShape when the finger lifts; apply() (run by the board) lets it go.
 */
public class BaseBrushState implements IState {

    private static final float DEFAULT_TOUCH_PRESSURE = 1f;

    private final IBoard mBoard;
    private Pencil mPencil;
    private ToolType mToolType = ToolType.BRUSH;
    private int mInitBoardWidth;
    private int mRotation;
    private final RectF mPaintRect = new RectF();

    public BaseBrushState(IBoard board) {
        mBoard = board;
    }

    public void setInitBoardWidth(int initBoardWidth) {
        mInitBoardWidth = initBoardWidth;
    }

    public void setRotation(int rotation) {
        mRotation = rotation;
    }

    public void updateToolType(ToolType toolType) {
        mToolType = toolType;
    }

    public void updatePaintRect(RectF paintRect) {
        mPaintRect.set(paintRect);
    }

    /**
     * Returns the area the event changed, or null.
     */
    public synchronized Rect onTouchEvent(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        // pressure is read from the pen (device 0) only
        float pressure = event.getDeviceId() == 0 ? event.getPressure(0) : DEFAULT_TOUCH_PRESSURE;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPencil = PencilShapePool.obtain(mBoard.getPenColor(), mBoard.getScale(), mToolType, mRotation);
                mPencil.setInitBoardWidth(mInitBoardWidth);
                mPencil.setPaintRect(mPaintRect);
                mPencil.startStroke(x, y, pressure);
                return null;
            case MotionEvent.ACTION_MOVE:
                if (mPencil == null) {
                    return null;
                }
                if (event.getPointerCount() > 1) {
                    // a second finger ends the stroke
                    return endStroke(x, y, pressure);
                }
                return mPencil.continueStroke(x, y, pressure);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return mPencil == null ? null : endStroke(x, y, pressure);
            default:
                return null;
        }
    }

    private Rect endStroke(float x, float y, float pressure) {
        Pencil pencil = mPencil;
        Rect bounds = pencil.endStroke(x, y, pressure);
        mBoard.addShape(pencil, this);
        return bounds;
    }

    /**
     * Draws the newest segment of the open stroke.
     */
    public synchronized void draw(Canvas canvas, float scale, RectF rect) {
        if (mPencil != null) {
            mPencil.drawWithScale(canvas, scale, rect);
        }
    }

    @Override
    public synchronized void apply() {
        mPencil = null;
    }
}
