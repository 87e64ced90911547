/*
 * The core of the drawing board. It keeps the current board's shapes, taken from a ShapeVO, and
 * turns edits into screen invalidations. Touch, rotate and clear requests are posted as messages
 * to a handler from HandlerThreadManager and handled in handleThreadMessage, where touches go to
 * the brush state and then to collectShapes. Edits queue dirty rectangles. A thread started in the
 * constructor runs run(), which every 10 ms unions the queued rectangles and asks the
 * IBoardShapeDrawer for a partial or full invalidate. Undo, redo, clear, complete and cancel move
 * shapes between the lists and report undo/redo availability to the listener.
 */
package com.renvivex.eclass.client.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MotionEvent;

import com.renvivex.eclass.client.board.drawboard.HandlerThreadListener;
import com.renvivex.eclass.client.board.drawboard.HandlerThreadManager;
import com.renvivex.eclass.client.board.drawboard.IBoardShapeDrawer;
import com.renvivex.libpostil.shape.ShapeVO;
import com.renvivex.eclass.client.board.state.BaseBrushState;
import com.renvivex.eclass.client.view.board.drawboard.WriteBoardsManager;
import com.renvivex.libpostil.ShapeUtils;
import com.renvivex.libpostil.interfaces.IShape;
import com.renvivex.libpostil.interfaces.IShapeStore;
import com.renvivex.libpostil.interfaces.IState;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.ToolType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import org.jetbrains.annotations.NotNull;

/**
 *
 * 电子版：画字工厂
 *
 */
public abstract class BasePostilBoardImpl implements IBoard, IShapeStore, Runnable, HandlerThreadListener {

    /**
     * Period in ms of the run() polling loop and of the MSG_DRAW repost.
     */
    private static final int DRAW_INTERNAL_TIME = 10;
    /**
     * After this many partial invalidations in a row, run() forces one full invalidate. Full
     * refreshes and dropNewShape reset the count.
     */
    private static final int LEAST_FULL_INVALIDATE_TIME = 20;
    private static final int MSG_DRAW = 0x123;
    private static final int MSG_TOUCH = 0x124;
    private static final int MSG_ROTATE = 0x125;
    private static final int MSG_CLEAR_AND_REDRAW = 0x126;
    /**
     * The paint area. mFullRect holds the same bounds truncated to ints, and a dirty union with
     * the same width and height as mFullRect is treated as a full refresh.
     */
    protected RectF mRectF = new RectF();
    protected List<IShape> mShapes;
    protected List<IShape> mClearedShapes;
    protected List<BaseBrushState> mStates;
    protected List<IShape> mLastCompleteShapes;
    /**
     * The shape count when the current ShapeVO was loaded. run() calls writeBoardsManager.replace
     * whenever the live count differs from it.
     */
    int originalShapeSize;
    protected WriteBoardsManager writeBoardsManager;
    private ShapeVO iShapeBean;
    private Rect mFullRect = new Rect();
    private IUndoRedoListener mUndoRedoListener;
    private IBoardShapeDrawer mDrawer;
    private BaseBrushState mState;
    private List<IShape> mRedoShapes;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Rect mDirtyRect = new Rect();
    /**
     * Filled by requestRepaint and redrawAll, and drained by updateDirtyRect.
     */
    private LinkedBlockingDeque<Rect> mNeedRedrawQueue = new LinkedBlockingDeque<>();
    private List<Rect> mDirtyRectList = new ArrayList<>();
    private int mCurrentPenColor = Color.RED;
    private float mCurrentStrokeWidth = 8 / 3f;
    /**
     * The last rotation received. It is stamped on each new shape as that shape's initial
     * rotation.
     */
    private int mRotation;
    /**
     * Set only on ACTION_DOWN, so a whole stroke is either clamped or left unclamped.
     */
    private boolean mLimit;
    private int partlyInvalidateCount = 0;
    /**
     * Keeps run() looping; destroy clears it.
     */
    private boolean mIsRunning;

    /**
     * Loads an empty ShapeVO and installs one BaseBrushState as both the current state and the
     * only listed state. It then starts a plain thread running run(). The listener is still null
     * at this point, so no availability callback fires during construction.
     */
    public BasePostilBoardImpl(IBoardShapeDrawer drawer,WriteBoardsManager writeBoardsManager) {
        this.writeBoardsManager=writeBoardsManager;
        initWriteBoardsManager();
        mDrawer = drawer;
        mStates = new CopyOnWriteArrayList<>();

        mState = new BaseBrushState(this, this);
        mStates.add(mState);

        mHandlerThread = new HandlerThread(BasePostilBoardImpl.class.getSimpleName() + "_" + hashCode());
        mIsRunning = true;
        new Thread(this).start();
    }


    private void initWriteBoardsManager(){
        iShapeBean=new ShapeVO();
        iShapeBean.setShapes(new ArrayList<IShape>());
        iShapeBean.setClearedShapes(new ArrayList<IShape>());
        iShapeBean.setLastCompleteShapes(new ArrayList<IShape>());
        iShapeBean.setRedoShapes(new ArrayList<IShape>());

        mShapes=iShapeBean.getShapes();
        originalShapeSize=mShapes.size();
        mClearedShapes=iShapeBean.getClearedShapes();
        mRedoShapes=iShapeBean.getRedoShapes();
        mLastCompleteShapes=iShapeBean.getLastCompleteShapes();

        if (mUndoRedoListener!=null&&mShapes.size()>0){
            mUndoRedoListener.onUndoAvailabilityChanged(true);
        }else if (mUndoRedoListener!=null&&mShapes.size()==0){
            mUndoRedoListener.onUndoAvailabilityChanged(false);
        }
    }

    /**
     * Adopts the caller's ShapeVO and resets originalShapeSize. Example: a ShapeVO with 3 shapes
     * sets the baseline to 3; drawing a fourth makes run() call replace on later dirty passes
     * until another board is loaded.
     */
    private void initWriteBoardsManager(ShapeVO shapeVO){
        this.iShapeBean=shapeVO;
        mShapes=iShapeBean.getShapes();
        originalShapeSize=mShapes.size();
        mClearedShapes=iShapeBean.getClearedShapes();
        mRedoShapes=iShapeBean.getRedoShapes();
        mLastCompleteShapes=iShapeBean.getLastCompleteShapes();

        if (mUndoRedoListener!=null&&mShapes.size()>0){
            mUndoRedoListener.onUndoAvailabilityChanged(true);
        }else if (mUndoRedoListener!=null&&mShapes.size()==0){
            mUndoRedoListener.onUndoAvailabilityChanged(false);
        }
    }


    /**
     * Unlike clearAndRedraw, this calls doClearAndRedraw directly on the caller's thread, before a
     * full redraw is queued.
     */
    @Override
    public void changeBoardAndRedraw(@NotNull ShapeVO shapeVO) {
        initWriteBoardsManager(shapeVO);
        doClearAndRedraw();
        redrawAll();
    }


    @Override
    public void handleThreadMessage(Message msg) {
        if (msg.what == MSG_DRAW) {
            updateDirtyRect();
            // Only sizes are compared, so a union with the full width and height counts as full.
            if (mDirtyRect.width() == mFullRect.width() && mDirtyRect.height() == mFullRect.height()) {
                // full refresh
                mDrawer.fullInvalidate();
            } else if (mDirtyRect.width() > 0) {
                // partial refresh
                mDrawer.invalidate(mDirtyRect);
            }
            if (null == mHandler) {
                mHandler = HandlerThreadManager.getInstance().getHandler();
            }
            // Re-posting keeps MSG_DRAW cycling every 10 ms until a MSG_CLEAR_AND_REDRAW removes
            // it.
            mHandler.sendEmptyMessageDelayed(MSG_DRAW, DRAW_INTERNAL_TIME);
        } else if (msg.what == MSG_TOUCH) {
            MotionEvent event = (MotionEvent) msg.obj;
            // When mLimit is set, the event's location is moved into mRectF through ShapeUtils.
            if (mLimit) {
                event = ShapeUtils.moveLocationIntoRect(event, mRectF);
            }

            // The brush state gets the current paint rect at the start of each stroke.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mState.updatePaintRect(mRectF);
            }
            mState.onTouchEvent(event);
            // This event is the copy made in onTouch, so this handler recycles it, and it must not
            // be used afterwards.
            event.recycle();
            collectShapes();
        } else if (msg.what == MSG_ROTATE) {
            rotateShapes(msg.arg1);
        }else if (msg.what==MSG_CLEAR_AND_REDRAW){
            if (null == mHandler) {
                mHandler = HandlerThreadManager.getInstance().getHandler();
            }
            // Dropping pending MSG_DRAW messages also ends their reposting cycle before the clear.
            mHandler.removeMessages(MSG_DRAW);
            doClearAndRedraw();
        }
    }

    protected abstract void doClearAndRedraw();


    protected abstract void collectShapes();

    /**
     * The clear is only posted, while the rotation happens at once on the current thread; a full
     * redraw is queued after that.
     */
    protected void rotateShapes(int arg1) {
        mRotation = arg1;
        // remember clear the screen.
        clearAndRedraw();
        for (IShape shape : mShapes) {
            shape.rotate(arg1);
        }
        redrawAll();
    }

    @Override
    public Canvas getDrawingCanvas() {
        return null;
    }

    /**
     * Fractions are truncated: (10.7, 20.2, 300.9, 400.5) gives a full rect of (10, 20, 300, 400).
     */
    @Override
    public void updatePaintRectF(RectF rectF) {
        mRectF.set(rectF);
        mFullRect.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    @Override
    public int getCurrentPenColor() {
        return mCurrentPenColor;
    }

    @Override
    public void setCurrentPenColor(int penColor) {
        mCurrentPenColor = penColor;
    }

    @Override
    public float getCurrentPenStrokeWidth() {
        return mCurrentStrokeWidth;
    }

    @Override
    public void setCurrentStrokeWidth(float penWidth) {
        mCurrentStrokeWidth = penWidth;
    }

    @Override
    public RectF getPaintRect() {
        return mRectF;
    }

    @Override
    public void saveToFile(String savePath,Bitmap bitmap) {

    }

    protected IShape updatePreview() {
        return null;
    }


    /**
     * The first shape on an empty board enables undo. Adding a shape empties the redo list, queues
     * a full redraw, resets the state for the next stroke and restarts the partial-invalidate
     * count.
     */
    @Override
    public void dropNewShape(IShape shape, IState state) {
        if (mShapes.isEmpty()) {
            if (mUndoRedoListener != null) {
                mUndoRedoListener.onUndoAvailabilityChanged(true);
            }
        }
        shape.setPaintRect(mRectF);
        shape.setInitRotation(mRotation);
        mShapes.add(shape);
        mRedoShapes.clear();
        redrawAll();
        state.reset();
        partlyInvalidateCount = 0;
    }

    /**
     * The deque is unbounded, so put does not block. The catch covers only the checked exception.
     */
    @Override
    public void requestRepaint(Rect rect) {
        try {
            mNeedRedrawQueue.put(rect);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending rectangles are dropped because the full rect covers them.
     */
    @Override
    public void redrawAll() {
        mNeedRedrawQueue.clear();
        try {
            mNeedRedrawQueue.put(mFullRect);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the clear instead of running it, so it runs later on the handler's thread, after
     * messages already queued.
     */
    protected void clearAndRedraw() {
        if (null == mHandler) {
            mHandler = HandlerThreadManager.getInstance().getHandler();
        }
        mHandler.sendEmptyMessage(MSG_CLEAR_AND_REDRAW);
    }

    /**
     * mLimit is read only on ACTION_DOWN. The event is copied with MotionEvent.obtain so it stays
     * usable after this call returns, and the MSG_TOUCH handler recycles the copy.
     */
    @Override
    public void onTouch(MotionEvent event, boolean limit) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLimit = limit;
        }
        Message msg = Message.obtain();
        msg.what = MSG_TOUCH;
        msg.obj = MotionEvent.obtain(event);
        if (null == mHandler) {
            mHandler = HandlerThreadManager.getInstance().getHandler();
        }
        mHandler.sendMessage(msg);
    }

    @Override
    public List<IShape> getAllShapes() {
        return mShapes;
    }

    @Override
    public void addShape(IShape shape) {
        mShapes.add(shape);
    }

    @Override
    public void addShapes(List<IShape> shapes) {
        mShapes.addAll(shapes);
    }

    /**
     * Drains the queue and unions the non-null rects. An empty queue leaves an empty rect, which
     * callers skip. Example: (0,0,10,10) and (20,20,30,30) union to (0,0,30,30).
     */
    private void updateDirtyRect() {
        mDirtyRectList.clear();
        try {
            while (!mNeedRedrawQueue.isEmpty()) {
                mDirtyRectList.add(mNeedRedrawQueue.take());
            }
        } catch (Exception e) {
        }
        mDirtyRect.setEmpty();
        for (Rect rect : mDirtyRectList) {
            if (null != rect) {
                mDirtyRect.union(rect);
            }
        }
    }

    @Override
    public void rotate(int rotation) {
        Message msg = Message.obtain();
        msg.what = MSG_ROTATE;
        msg.arg1 = rotation;
        if (null == mHandler) {
            mHandler = HandlerThreadManager.getInstance().getHandler();
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Example: shapes [A, B] with an empty redo list first report redo as available, then leave
     * shapes [A] and redo [B]. Undo is reported unavailable once both the shapes and the cleared
     * backup are empty. With no shapes but a cleared backup, the backup is restored; this undoes a
     * clear and adds nothing to redo. In every case a clear is posted and a full redraw queued.
     */
    @Override
    public void undo() {
        if (mRedoShapes.isEmpty() && !mShapes.isEmpty()) {
            if (mUndoRedoListener != null) {
                mUndoRedoListener.onRedoAvailabilityChanged(true);
            }
        }

        if (!mShapes.isEmpty()) {
            // 撤销最后一笔
            IShape shape = mShapes.remove(mShapes.size() - 1);
            mRedoShapes.add(shape);
            if (mClearedShapes.isEmpty() && mShapes.isEmpty()) {
                if (mUndoRedoListener != null) {
                    mUndoRedoListener.onUndoAvailabilityChanged(false);
                }
            }
        } else if (!mClearedShapes.isEmpty()) {
            // 如果已经清空笔画，撤销删除动作，重绘清空前的笔画
            mShapes.addAll(mClearedShapes);
            mClearedShapes.clear();
        }

        clearAndRedraw();
        redrawAll();
    }

    /**
     * Requires a non-empty redo list, because remove(size - 1) on an empty list throws
     * IndexOutOfBoundsException. After the posted clear, only the redone shape's bounds are
     * queued.
     */
    @Override
    public void redo() {
        if (mShapes.isEmpty()) {
            if (mUndoRedoListener != null) {
                mUndoRedoListener.onUndoAvailabilityChanged(true);
            }
        }

        IShape shape = mRedoShapes.remove(mRedoShapes.size() - 1);
        mShapes.add(shape);

        if (mRedoShapes.isEmpty()) {
            if (mUndoRedoListener != null) {
                mUndoRedoListener.onRedoAvailabilityChanged(false);
            }
        }

        clearAndRedraw();
        requestRepaint(shape.getBounds());
    }

    /**
     * Draws the stroke still in progress through the brush state.
     */
    protected void drawCurrentShape(Canvas canvas) {
        mState.rePaint(canvas);
    }

    @Override
    public void setUndoRedoListener(IUndoRedoListener listener) {
        mUndoRedoListener = listener;
        if (mShapes.isEmpty()) {
            if (mUndoRedoListener != null) {
                if (mShapes.size() > 0) {
                    mUndoRedoListener.onUndoAvailabilityChanged(true);
                }
            }
        }
    }

    /**
     * run() exits after finishing its current pass, which is at most one more 10 ms sleep.
     */
    @Override
    public void destroy() {
        mIsRunning=false;
    }

    @Override
    public void updateToolType(ToolType type) {
        if (mState != null) {
            mState.updateToolType(type);
        }
    }

    /**
     * Each clear overwrites the previous backup, so undo can restore only the most recent clear.
     * The redo list is left as it is.
     */
    @Override
    public void clear() {
        mClearedShapes.clear();
        // 备份清空的笔画
        mClearedShapes.addAll(mShapes);
        // 清空笔画
        mShapes.clear();
        // 重绘
        redrawAll();
    }

    @Override
    public void run() {
        while (mIsRunning) {
            updateDirtyRect();
            // A full refresh happens after 20 partial ones in a row, or when the dirty union spans
            // the full size. Otherwise a non-empty union is invalidated on its own and counted.
            if (partlyInvalidateCount == LEAST_FULL_INVALIDATE_TIME || (mDirtyRect.width() == mFullRect.width() && mDirtyRect.height() == mFullRect.height())) {
                // full refresh
                mDrawer.fullInvalidate();
                partlyInvalidateCount = 0;
            } else if (mDirtyRect.width() > 0) {
                // partial refresh
                mDrawer.invalidate(mDirtyRect);
                partlyInvalidateCount++;
            }

            try {
                Thread.sleep(DRAW_INTERNAL_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // After a pass that invalidated something, a shape count that differs from the
            // load-time baseline makes the manager replace the board at its current position. This
            // repeats on every such pass.
            if (mDirtyRect.width() > 0){
                if (originalShapeSize!=mShapes.size()){
                    writeBoardsManager.replace(writeBoardsManager.getCurrentPosition());
                }

            }
        }
    }

    /**
     * Applies to every listed state; the constructor lists only mState.
     */
    @Override
    public void setBoardWidth(int width) {
        for (BaseBrushState brushState : mStates) {
            brushState.setInitBoardWidth(width);
        }
    }

    @Override
    public void complete() {
        // Snapshot of shapes at the last completion; cancel replaces mShapes with it.
        mLastCompleteShapes.clear();
        // addAll copies references only, so the snapshot shares shape objects with mShapes.
        mLastCompleteShapes.addAll(mShapes);
    }

    /**
     * Restores the last snapshot. On a fresh board before any complete(), the snapshot is empty,
     * so cancel erases every shape. A clear is posted and a full redraw queued.
     */
    @Override
    public void cancel() {
        mShapes.clear();
        mShapes.addAll(mLastCompleteShapes);
        clearAndRedraw();
        redrawAll();
    }
}
