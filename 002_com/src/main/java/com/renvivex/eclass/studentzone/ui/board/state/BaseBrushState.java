/*
 * Brush input state that turns single-finger touch events into one pencil stroke at a time and
 * hands each finished stroke to the board. onTouchEvent drives touchDown, touchMove and endStroke.
 * startStroke takes a pooled Pencil with the board's current colour, width and tool type;
 * continueStroke extends it and asks the board to repaint the changed rect; endStroke finishes it
 * and passes it to dropNewShape. mValidPencilID marks the stroke in progress (-1 when none), so a
 * second start is ignored until that stroke ends or reset clears it. A second finger ends the
 * stroke and turns drawing off until the next ACTION_DOWN.
 */
package com.renvivex.eclass.studentzone.ui.board.state;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.renvivex.libpostil.interfaces.IBoard;
import com.renvivex.libpostil.interfaces.IShape;
import com.renvivex.libpostil.interfaces.IShapeStore;
import com.renvivex.libpostil.interfaces.IState;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libpostil.shape.Pencil;
import com.renvivex.libpostil.util.PencilShapePool;

import java.util.ArrayList;

public class BaseBrushState extends AbstractState {

    private final static String TAG = "BrushStatus";
    private final static float DEFAULT_TOUCH_PRESSURE = 1.0f;
    //允许支持最大的触点数(画笔模式只允许1根手指触摸进行画笔操作)
    private static final int MAX_ALLOW_POINTER_COUNT = 1;
    private static final int CALIBRATE_MARGIN_Y = 8;

    /**
     * True from ACTION_DOWN until an up or cancel event or a second finger; move and up events are
     * ignored while it is false.
     */
    private boolean mIsValideDrawingMode = false;

    protected float mPX;
    protected float mPY;
    protected int mPointerId;
    protected float mPressure;

    protected Object mLockerObject = new Object();

    /**
     * Index in mPencils of the stroke in progress, or -1 when no stroke is active; startStroke
     * only runs when it is -1, and endStroke sets it back.
     */
    private int mValidPencilID = -1;

    private ToolType mToolType = ToolType.BRUSH;

    //用于绘制笔迹的pencil
    protected Pencil[] mPencils = new Pencil[MAX_ALLOW_POINTER_COUNT];

    /**
     * Finished pencils collected when the board has a drawing canvas; redrawAll moves them into
     * the shape store.
     */
    protected ArrayList<IShape> mLocalShapes = new ArrayList<>();
    private int mInitBoardWidth;
    /**
     * Clip rect applied to each new pencil in startStroke; while it is null, setPaintRect is not
     * called.
     */
    private RectF mDrawRectF;

    public BaseBrushState(IBoard board, IShapeStore shapeStore) {
        super(board, shapeStore);
    }

    public void setInitBoardWidth(int mInitBoardWidth) {
        this.mInitBoardWidth = mInitBoardWidth;
    }

    private void touchDown(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        mPX = event.getX(actionIndex);
        mPY = event.getY(actionIndex);
        mPointerId = event.getPointerId(actionIndex);
        // Device ID 0 reads the event's real pressure; any other device ID uses a fixed 1.0f.
        mPressure = event.getDeviceId() != 0 ? 1.0f : event.getPressure(actionIndex);

        startStroke(mPointerId, mPX, mPY, mPressure);
    }

    /**
     * 开始像素笔的笔锋
     *
     * @param pointerID 触点的ID，用以区分不同的触摸点位，便于进行多点触摸绘画处理
     *                  在初始化的时候会根据最大触点的数量初始化多个Pencil，每个触摸点有自己独立的Pencil对象，
     *                  互相不干扰
     * @param x         startStroke初始点的x坐标
     * @param y         startStroke初始点的y坐标
     * @param pressure  startStroke的压力值
     */
    public synchronized void startStroke(int pointerID, float x, float y, float pressure) {
        // Ignored when the pointer has no slot or a stroke is already active, e.g. pointer ID 1
        // with one slot, or a second start before endStroke.
        if (pointerID < mPencils.length && mValidPencilID == -1) {
            mPencils[pointerID] = PencilShapePool.obtain(mBoard.getCurrentPenColor(), mBoard.getCurrentPenStrokeWidth(), mToolType);
            mPencils[pointerID].setInitBoardWidth(mInitBoardWidth);
            if (null != mDrawRectF) {
                mPencils[pointerID].setPaintRect(mDrawRectF);
            }
            // Marked active before the pencil starts, so continueStroke and endStroke accept this
            // pointer from here on.
            mValidPencilID = pointerID;
            mPencils[pointerID].startStroke(x, y, pressure);
            onStartStroke(pointerID, x, y, pressure);
        }
    }

    /**
     * Affects only pencils created by later startStroke calls; the stroke already in progress
     * keeps the rect it was given.
     */
    public void updatePaintRect(RectF drawStrokeRectF){
        mDrawRectF = drawStrokeRectF;
    }

    protected void touchMove(MotionEvent event) {
        // A second finger ends the current stroke at the first pointer's position and turns
        // drawing off; the rest of the gesture is ignored until the next ACTION_DOWN.
        if (event.getPointerCount() > MAX_ALLOW_POINTER_COUNT) {
            //当触点的数量大于MaxPoint时(只允许一根手指操作画笔)
            //绘制一条线段，退出画笔模式
            if (mIsValideDrawingMode) {
                mPX = event.getX(0);
                mPY = event.getY(0);
                mPressure = event.getPressure(0);
                endStroke(mValidPencilID, mPX, mPY, mPressure);
            }
            mIsValideDrawingMode = false;
            return;
        }

        // Reads pointer 0 because only one finger may be down while drawing.
        mPX = event.getX(0);
        mPY = event.getY(0);
        mPressure = event.getDeviceId() != 0 ? 1.0f : event.getPressure(0);
        continueStroke(mValidPencilID, mPX, mPY, mPressure);
    }

    /**
     * 用于继续像素笔的笔锋
     *
     * @param pointerID 触点的ID，用以区分不同的触摸点位，便于进行多点触摸绘画处理
     *                  在初始化的时候会根据最大触点的数量初始化多个Pencil，每个触摸点有自己独立的Pencil对象，
     *                  互相不干扰
     * @param x         核心：每针达到时的坐标:x
     * @param y         核心：每针达到时的坐标:y
     * @param pressure  该针的压力值
     */
    public synchronized void continueStroke(int pointerID, float x, float y, float pressure) {
        // With no active stroke the move is dropped, e.g. after endStroke has set mValidPencilID
        // back to -1.
        if (pointerID >= mPencils.length || mValidPencilID == -1) {
            return;
        }
        if (mPencils[pointerID] == null) {
            startStroke(pointerID, x, y, pressure);
        }

        // The rect the pencil returns for this segment is the only area the board is asked to
        // repaint.
        Rect updateRect = new Rect();
        updateRect.union(mPencils[pointerID].continueStroke(x, y, pressure));
        mBoard.requestRepaint(updateRect);
    }

    /**
     * Draws any pencil still held in a slot; the three overloads differ only in which Pencil draw
     * method they call and whether they pass a zoom factor and a rect.
     */
    public void rePaint(Canvas canvas) {
        for (int pid = 0; pid < MAX_ALLOW_POINTER_COUNT; ++pid) {
            if (mPencils[pid] != null) {
                mPencils[pid].directoryDraw(canvas);
            }
        }
    }

    public void rePaint(Canvas canvas, float currentZoomFactor) {
        for (int pid = 0; pid < MAX_ALLOW_POINTER_COUNT; ++pid) {
            if (mPencils[pid] != null) {
                mPencils[pid].drawWithScale(canvas, currentZoomFactor);
            }
        }
    }

    public void rePaint(Canvas canvas, float currentZoomFactor, RectF paintRectF) {
        for (int pid = 0; pid < MAX_ALLOW_POINTER_COUNT; ++pid) {
            if (mPencils[pid] != null) {
                mPencils[pid].drawWithScale(canvas, currentZoomFactor, paintRectF);
            }
        }
    }

    /**
     * 触点离开时
     *
     * @param event
     */
    protected void touchUp(MotionEvent event) {
        int actionIndex = event.getActionIndex();
        mPX = event.getX(actionIndex);
        mPY = event.getY(actionIndex);
        mPressure = event.getPressure(actionIndex);
        mPointerId = event.getPointerId(actionIndex);
        endStroke(mPointerId, mPX, mPY, mPressure);
    }

    /**
     * 结束当前笔迹，并将其交给画板保存
     */
    public synchronized void endStroke(int pointerID, float x, float y, float pressure) {
        // Only the pointer that owns the active stroke can end it; a call with pointerID -1 while
        // idle passes this check but returns at the next one.
        if (pointerID != mValidPencilID) {
            return;
        }
        if (mValidPencilID == -1) {
            return;
        }
        if (pointerID < mPencils.length) {
            if (mPencils[pointerID] == null) {
            } else {
                mPencils[pointerID].endStroke(x, y, pressure);
            }
        }

        // The finished pencil is kept locally only when the board has a drawing canvas, but it is
        // handed to the board in both cases.
        if (mBoard.getDrawingCanvas() != null) {
            //将画好的mPencil保存起来
            mLocalShapes.add(mPencils[mValidPencilID]);
        }

        mBoard.dropNewShape(mPencils[mValidPencilID], BaseBrushState.this);
        // Clearing the ID lets startStroke accept the next stroke; the pencil stays in its slot,
        // so rePaint keeps drawing it until reset or redrawAll empties the slot.
        mValidPencilID = -1;
    }


    /**
     * Draws each pending pencil onto the board's drawing canvas and empties its slot, then merges
     * the bounds of those pencils and of all locally kept shapes into one rect. If any shapes are
     * held, it adds them to the store, repaints that rect and clears the list.
     */
    private void redrawAll() {
        int nPointers = mPencils.length;

        Rect changedRect = new Rect();

        for (int i = 0; i < nPointers; i++) {
            if (mPencils[i] != null) {
                mPencils[i].drawShape(mBoard.getDrawingCanvas(), mBoard.getPaintRect());
                changedRect.union(mPencils[i].getBounds());
                mLocalShapes.add(mPencils[i]);
                mPencils[i] = null;
            }
        }
        for (IShape shape : mLocalShapes) {
            changedRect.union(shape.getBounds());
        }
        if (!mLocalShapes.isEmpty()) {
            mShapeStore.getAllShapes().addAll(mLocalShapes);
            mBoard.requestRepaint(changedRect);
            mLocalShapes.clear();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits, so ACTION_POINTER_UP matches whichever finger
        // lifts.
        int eventAction = event.getAction() & MotionEvent.ACTION_MASK;
        switch (eventAction) {

            case MotionEvent.ACTION_DOWN:
                mIsValideDrawingMode = true;
                touchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsValideDrawingMode) {
                    // An up event first goes through touchMove so its last point extends the
                    // stroke, or ends it there if two pointers are still down; endStroke then
                    // finishes with pointer 0 and returns early if the stroke has already ended.
                    touchMove(event);
                    endStroke(event.getPointerId(0),
                            event.getX(0),
                            event.getY(0),
                            event.getDeviceId() != 0 ? 1.0f : event.getPressure(0));
                }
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
        // Every event is consumed, so the whole gesture stays with this state.
        return true;
    }

    /**
     * Copies any pencils still in slots into the local list while holding mLockerObject, and
     * leaves the slots filled.
     */
    private void cleanAllDatas() {
        synchronized (mLockerObject) {
            for (int i = 0; i < mPencils.length; i++) {
                if (mPencils[i] != null) {
                    mLocalShapes.add(mPencils[i]);
                }
            }
        }
    }

    @Override
    public void willSwitchStateTo(IState newState) {
        // Before another state takes over, the board is asked to redraw everything.
        mBoard.redrawAll();
    }

    @Override
    public synchronized void reset() {
        for (int pid = 0; pid < mPencils.length; ++pid) {
            if (mPencils[pid] != null) {
                mPencils[pid] = null;
            }
        }
        mValidPencilID = -1;
    }

    /**
     * Hook for subclasses, called after a new pencil has started; it does nothing here.
     */
    protected void onStartStroke(int pointerId, float x, float y, float pressure) {
    }

    protected void onTouchUp(int pointerId, float x, float y, float pressure) {
    }

    @Override
    public void updateToolType(ToolType toolType) {
        mToolType = toolType;
    }
}
