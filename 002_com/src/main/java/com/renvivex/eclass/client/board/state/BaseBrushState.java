/*
 * Turns single-finger touch events into pencil strokes on a board. A down event obtains a pooled
 * Pencil for the pointer, move events extend it and repaint the changed area, and up or cancel
 * events finish it and pass it to the board through dropNewShape. Only one stroke runs at a time,
 * tracked by mValidPencilID, and a second finger ends the current stroke. The rePaint overloads
 * draw unfinished pencils, reset drops them, and switching away from this state asks the board to
 * redraw everything.
 */
package com.renvivex.eclass.client.board.state;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.renvivex.eclass.client.board.IBoard;
import com.renvivex.libpostil.interfaces.IShape;
import com.renvivex.libpostil.interfaces.IShapeStore;
import com.renvivex.libpostil.interfaces.IState;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libpostil.shape.Pencil;
import com.renvivex.libpostil.util.PencilShapePool;

import java.util.ArrayList;

public class BaseBrushState extends AbstractState {
    private static final String TAG = "BrushStatus";
    /**
     * Pressure used in place of the reported one for events whose device id is not 0.
     */
    private final static float DEFAULT_TOUCH_PRESSURE = 1f;
    private final static int MAX_ALLOW_POINTER_COUNT = 1; // 最多只允许一个指头进行绘图
    private final static int CALIBRATE_MARGIN_Y = 8;

    /**
     * True from a down event until the gesture ends or a second finger appears; move and up events
     * are ignored while it is false.
     */
    private boolean mIsValideDrawingMode = false;
    protected float mPressure;
    protected Object mLockerObject = new Object();
    /**
     * Slot of the running stroke, or -1 when there is none; startStroke will not begin while it is
     * set, and endStroke resets it.
     */
    private int mValidPencilID = -1;
    /**
     * Indexed by pointer id; with one slot, only pointer id 0 can draw.
     */
    protected Pencil[] mPencils = new Pencil[MAX_ALLOW_POINTER_COUNT];
    /**
     * Finished pencils collected by endStroke when the board has a drawing canvas.
     */
    protected ArrayList<IShape> mLocalShapes = new ArrayList<IShape>();
    protected int mPointerId;
    protected float mPX;
    protected float mPY;

    private RectF mDrawRectF;

    private ToolType mToolType = ToolType.BRUSH;

    private int mInitBoardWidth;

    public BaseBrushState(final IBoard board, final IShapeStore shapeStore) {
        super(board,shapeStore);
    }

    /**
     * Copied into each pencil when its stroke starts, so a change does not affect a stroke that is
     * already running.
     */
    public void setInitBoardWidth(int initWidth){
        mInitBoardWidth = initWidth;
    }

    private void touchDown(MotionEvent event) {

        int pointerIndex = event.getActionIndex();

        mPX = event.getX(pointerIndex);
        mPY = event.getY(pointerIndex);

        // Only events from device id 0 keep their reported pressure; any other device draws with
        // the fixed default of 1.
        if (event.getDeviceId() == 0){
            mPressure = event.getPressure(pointerIndex);
        }else{
            mPressure = DEFAULT_TOUCH_PRESSURE;
        }

        mPointerId = event.getPointerId(pointerIndex);
        startStroke(mPointerId, mPX, mPY, mPressure);
    }

    public synchronized void startStroke(int pencilID,
                                         float x,
                                         float y,
                                         float pressure){

        // Pointer ids at or above the slot count are ignored: a second finger's id 1 fails this
        // test. A running stroke also blocks a new one.
        if(pencilID < mPencils.length) {
            if(mValidPencilID != -1)
                return;

            // The pencil takes the board's current colour and width and the tool type last set by
            // updateToolType.
            mPencils[pencilID] = PencilShapePool.obtain(mBoard.getCurrentPenColor(),
                    mBoard.getCurrentPenStrokeWidth(),mToolType);
            mPencils[pencilID].setInitBoardWidth(mInitBoardWidth);
            if (mDrawRectF != null){
                mPencils[pencilID].setPaintRect(mDrawRectF);
            }

            mValidPencilID = pencilID;
            mPencils[pencilID].startStroke(x, y, pressure);
            onStartStroke(pencilID, x, y, pressure);

        }
    }

    /**
     * Applied only to pencils started later; while it is null, new pencils keep their own paint
     * rect.
     */
    public void updatePaintRect(RectF paintRect){
        this.mDrawRectF = paintRect;
    }


    /**
     * Hook called after the pencil has begun its stroke; it is empty here.
     */
    protected void onStartStroke(int pencilID, float x, float y, float pressure){
    }

    protected void touchMove(MotionEvent event) {

        // A second finger ends the running stroke at the first pointer's position and disables
        // drawing until the next down event.
        if(event.getPointerCount() > 1){
            //多指时结束当前笔画
            if(true == mIsValideDrawingMode) {
                mPX = event.getX(0);
                mPY = event.getY(0);
                mPressure = event.getPressure(0);
                endStroke(mValidPencilID, mPX, mPY, mPressure);
            }

            mIsValideDrawingMode = false;

            return;
        }

        mPX = event.getX(0);
        mPY = event.getY(0);

        if (event.getDeviceId() == 0){
            mPressure = event.getPressure(0);
        }else{
            mPressure = DEFAULT_TOUCH_PRESSURE;
        }

        continueStroke(mValidPencilID, mPX, mPY, mPressure);
    }

    public synchronized void continueStroke(int pencilID,
                                            float x,
                                            float y,
                                            float pressure) {

        // Nothing is drawn without an active stroke, for example after reset or after a
        // multi-finger end.
        if (pencilID >= mPencils.length || mValidPencilID == -1) {
            return;
        }

        if (null == mPencils[pencilID]) {
            // OK, it seems something goes wrong
            startStroke(pencilID, x, y, pressure);
        }

        Rect totalUpdateRect = new Rect();

        // Only the area the pencil reports as changed is repainted.
        Rect rect = mPencils[pencilID].continueStroke(x, y, pressure);
        totalUpdateRect.union(rect);

        mBoard.requestRepaint(totalUpdateRect);

    }

    /**
     * Draws unfinished pencils directly; the overloads below do the same with a scale factor and
     * optionally a target rect.
     */
    public void rePaint(final Canvas c) {
        for(int i = 0; i < MAX_ALLOW_POINTER_COUNT; ++i) {
            if(mPencils[i] != null)
                mPencils[i].directoryDraw(c);
        }
    }

    public void rePaint(final Canvas c, float scale){
        for(int i = 0; i < MAX_ALLOW_POINTER_COUNT; i ++){
            if (null != mPencils[i]){
                mPencils[i].drawWithScale(c,scale);
            }
        }
    }

    public void rePaint(final Canvas c, float scale,RectF rectF){
        for(int i = 0; i < MAX_ALLOW_POINTER_COUNT; i ++){
            if (null != mPencils[i]){
                mPencils[i].drawWithScale(c,scale,rectF);
            }
        }
    }

    protected void touchUp(final MotionEvent event) {
        int pointerIndex = event.getActionIndex();

        mPX = event.getX(pointerIndex);
        mPY = event.getY(pointerIndex);
        mPressure = event.getPressure(pointerIndex);
        mPointerId = event.getPointerId(pointerIndex);

        endStroke(mPointerId, mPX, mPY, mPressure);

    }

    public synchronized void endStroke(final int pencilID,
                                       final float x,
                                       final float y,
                                       final float pressure) {
        // Only the running stroke's pointer can end it, and a call made after the stroke has
        // already ended returns here.
        if(pencilID != mValidPencilID || mValidPencilID == -1)
            return;

        if(pencilID < mPencils.length
                && mPencils[pencilID] != null) {
            mPencils[pencilID].endStroke(x, y, pressure);
        }

        // The pencil is kept locally only when the board has a drawing canvas, but it is passed to
        // the board either way.
        if(mBoard.getDrawingCanvas() != null){
            mLocalShapes.add(mPencils[mValidPencilID]);
        }

        mBoard.dropNewShape(mPencils[mValidPencilID],this);

        // Clearing the id lets the next down event start a stroke; the slot still holds the
        // finished pencil, so rePaint keeps drawing it until a new stroke replaces it or reset
        // clears it.
        mValidPencilID = -1;
    }

    protected void onTouchUp(int pencilID, float x, float y, float pressure){

    }

    private void redrawAll() {
        int pencilCount = mPencils.length;

        Rect totalUpdateRect = new Rect();
        for(int i = 0; i < pencilCount; ++i) {
            if(mPencils[i] != null) {
                mPencils[i].drawShape(mBoard.getDrawingCanvas(),mBoard.getPaintRect());
                totalUpdateRect.union(mPencils[i].getBounds());
                mLocalShapes.add(mPencils[i]);
                mPencils[i] = null;
            }
        }

        for(IShape shape : mLocalShapes){
            totalUpdateRect.union(shape.getBounds());
        }

        if(!mLocalShapes.isEmpty()) {
            mShapeStore.getAllShapes().addAll(mLocalShapes);
            mBoard.requestRepaint(totalUpdateRect);
            mLocalShapes.clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking removes the pointer index, so ACTION_POINTER_UP matches whichever finger lifted.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                mIsValideDrawingMode = true;
                touchDown(event);
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:

                // An up event after a multi-finger end, or without a preceding down, is consumed
                // and ignored.
                if (!mIsValideDrawingMode) {
                    return true;
                }

                float x = event.getX(0);
                float y = event.getY(0);
                float pressure = 1;

                if (event.getDeviceId() == 0){
                    pressure = event.getPressure(0);
                }

                // The lift position is first added through touchMove. If two fingers are still
                // down, that call ends the stroke itself, and the endStroke below then returns
                // because no stroke is active.
                touchMove(event);

                endStroke(event.getPointerId(0), x, y, pressure);

                mIsValideDrawingMode = false;

                break;

            case MotionEvent.ACTION_MOVE:
                if (mIsValideDrawingMode) {
                    touchMove(event);
                }
                break;
            default:
                break;
        }

        // Every event is reported as handled, so the view keeps delivering the gesture here.
        return true;
    }

    private void cleanAllDatas() {
        synchronized (mLockerObject) {
            for(int i = 0; i < mPencils.length; ++i) {
                if(mPencils[i] != null) {
                    mLocalShapes.add(mPencils[i]);
                }
            }
        }
    }

    @Override
    public void willSwitchStateTo(IState nextState) {

        // Before another state takes over, the board redraws all of its content.
        mBoard.redrawAll();
    }

    @Override
    public synchronized void reset() {
        for(int i = 0; i < mPencils.length; ++i) {
            if(mPencils[i] != null ) {
                mPencils[i] = null;
            }
        }
        mValidPencilID = -1;
    }

    @Override
    public void updateToolType(ToolType type) {
        mToolType = type;
    }
}
