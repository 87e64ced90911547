/*
 * Routes touches on a display view either to the view itself for panning and zooming or to a
 * BitmapWriteBoardImpl for brush and eraser strokes. It also keeps that board's paint rectangle in
 * step with the view's matrix. The constructor registers this object as both the view's touch
 * listener and its shape drawer. onTouch holds back the first events of a gesture for 100 ms, so a
 * second finger arriving in that window turns the gesture into a zoom rather than a stroke. Matrix
 * updates map a saved unscaled rectangle into view space for the board, and the view's
 * draw-finished callback has the board blit its bitmap.
 */
package com.renvivex.eclass.client.board;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.renvivex.eclass.client.board.drawboard.HandlerThreadListener;
import com.renvivex.eclass.client.board.drawboard.IBoardShapeDrawer;
import com.renvivex.libpostil.shape.ShapeVO;
import com.renvivex.eclass.client.view.board.drawboard.WriteBoardsManager;
import com.renvivex.libpostil.drawer.SimpleShapeDrawer;
import com.renvivex.libpostil.interfaces.IDisplayView;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.ToolType;

import java.util.LinkedList;
import java.util.List;

/**
 * 处理图片+涂鸦操作需要响应的逻辑
 * 主要处理矩阵的缩放
 * 处理手寫板
 */
public class WriteBoardShapeDrawer extends SimpleShapeDrawer implements IBoardShapeDrawer, View.OnTouchListener, HandlerThreadListener {

    private boolean mDrawingStart;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mShouldShowEraser;
    private boolean mLimitPostilInImage;
    /**
     * Time of the latest ACTION_DOWN. Events are cached until CACHE_TIME ms have passed since
     * then.
     */
    private long mDownTime;
    private static final int CACHE_TIME = 100;
    /**
     * Copies, made with MotionEvent.obtain, of events held back while the gesture is undecided.
     */
    private List<MotionEvent> mCacheEvents = new LinkedList<>();
    /**
     * Set once a second finger has marked the gesture as a zoom, so later events bypass the cache.
     */
    private boolean mFinishCache;
    private IPostilChangeListener mPostilChangeListener;
    private int mBrushIc;
    private int mEraserIc;
    private float mStrokeWidth;

    public interface IPostilChangeListener {
        void onPostilChanged();
    }


    /**
     * 保留展示的view，方便后期进行接口调用.
     */
    private IDisplayView mDisplayView;

    private IBoard mBoardImpl;

    //默认状态为选择器，相应 触摸事件
    private ToolType mToolType = ToolType.SELECTOR;

    //橡皮擦的状态
    private View mEraserView;

    //经矩阵映射后的绘制区域
    private RectF mRect = new RectF();

    //初始的rect，目的是用来保存本空间映射图片的初始坐标点
    private RectF mInitRect = new RectF();


    //由于双指放大缩小的时候有两个ToolType.TOUCH事件
    //如果第2个事件覆盖了第一个事件第一个事件的抬起时间就会丢失，矩阵就会变的乱七八糟
    //因此临时保存第一个事件为TOUCH时候的ToolType事件
    private ToolType mTempToolType;

    public WriteBoardShapeDrawer(IDisplayView displayView, WriteBoardsManager writeBoardsManager) {
        displayView.setOnTouchListener(this);
        mDisplayView = displayView;
        mBoardImpl = new BitmapWriteBoardImpl(this, writeBoardsManager);
        mDisplayView.setShapeDrawer(this);
    }

    @Override
    public void limitPostilInImage(boolean limit) {
        mLimitPostilInImage = limit;
    }

    private int mRotation;

    /**
     * 旋转view
     *
     * @param angle 旋转的角度
     */
    @Override
    public void rotate(int angle) {
        // Rotation accumulates modulo 360, so 270 followed by 180 gives 450 % 360 = 90. Java's %
        // keeps the sign, so turning -90 from 0 stays -90.
        mRotation = mRotation + angle;
        mRotation = mRotation % 360;
        mBoardImpl.rotate(mRotation);
        mDisplayView.rotate(mRotation);
    }

    @Override
    public void undo() {
        mBoardImpl.undo();
    }

    @Override
    public void redo() {
        mBoardImpl.redo();
    }

    @Override
    public void setUndoRedoListener(IUndoRedoListener callback) {
        mBoardImpl.setUndoRedoListener(callback);
    }

    @Override
    public void saveBitmapToFile(String file) {
        mBoardImpl.saveToFile(file, null);
    }

    @Override
    public void clear() {
        mBoardImpl.clear();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        //手指离开
        if (motionEvent.getAction() == MotionEvent.ACTION_UP && mTempToolType != null) {
            handleTouchEvent(view, motionEvent);
            mToolType = mTempToolType;
            mTempToolType = null;
            return true;
        }
        //手指落下
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            mDownTime = System.currentTimeMillis();
            mFinishCache = false;
            mCacheEvents.add(MotionEvent.obtain(motionEvent));
        } else {
            //已判定为放大缩小，直接处理事件
            if (mFinishCache) {
                return handleTouchEvent(view, motionEvent);
            }
            //100毫秒后还有事件，判定要画线
            if (System.currentTimeMillis() - mDownTime >= CACHE_TIME) {
                for (MotionEvent event : mCacheEvents) {
                    handleTouchEvent(view, event);
                }
                mCacheEvents.clear();
                return handleTouchEvent(view, motionEvent);
                //没有到100ms收到了多个点，判定不是画线，而是放大缩小
            } else if ((motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                mFinishCache = true;
                mTempToolType = mToolType;
                mToolType = ToolType.SELECTOR;
                for (MotionEvent event : mCacheEvents) {
                    handleTouchEvent(view, event);
                }
                mCacheEvents.clear();
                return handleTouchEvent(view, motionEvent);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                for (MotionEvent event : mCacheEvents) {
                    handleTouchEvent(view, event);
                }
                mCacheEvents.clear();
                return handleTouchEvent(view, motionEvent);
            } else {
                // Still undecided: a copy is kept because the framework may reuse the event object
                // it passed in.
                mCacheEvents.add(MotionEvent.obtain(motionEvent));
            }
        }
        return true;
    }

    private boolean handleTouchEvent(View view, MotionEvent motionEvent) {
        switch (mToolType) {
            case SELECTOR:
                return mDisplayView.onTouch(view, motionEvent);
            case ERASER:
                // The eraser ignores events whose first pointer id is not 0, and otherwise falls
                // through to the brush handling.
                if (motionEvent.getPointerId(0) != 0) {
                    return true;
                }
            case BRUSH:
                if (mEraserView != null) {
                    drawEraserView(motionEvent);
                }
                mBoardImpl.onTouch(motionEvent, mLimitPostilInImage);
                break;
            default:
                break;
        }
        // Reached by brush, eraser and any other tool except SELECTOR, which returns the view's
        // own result without notifying the listener.
        if (mPostilChangeListener != null) {
            mPostilChangeListener.onPostilChanged();
        }
        return true;
    }

    public void setPostilChangeListener(IPostilChangeListener postilChangeListener) {
        mPostilChangeListener = postilChangeListener;
    }

    private void drawEraserView(MotionEvent event) {
        switch (event.getAction()) {
            //当前按压状态
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                mDrawingStart = true;
                mShouldShowEraser = true;
                mEraserView.setVisibility(View.VISIBLE);
                mEraserView.getParent().requestLayout();
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                //关注缩放可能带来的ACTION_MOVE事件
                if (mDrawingStart) {
                    mEraserView.setX(event.getX());
                    // Puts the indicator's bottom-left corner at the touch point.
                    mEraserView.setY(event.getY() - mEraserView.getHeight());
                    mEraserView.getParent().requestLayout();
                }
                break;
            //当前抬起状态
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
                // Hiding waits 200 ms and is skipped if a new down has set mShouldShowEraser again
                // in the meantime.
                mShouldShowEraser = false;
                mEraserView.postDelayed(() -> {
                    if (mEraserView != null && !mShouldShowEraser) {
                        mEraserView.setVisibility(View.INVISIBLE);
                    }
                }, 200);

        }
    }


    @Override
    public void setCurrentPenColor(int color) {
        mBoardImpl.setCurrentPenColor(color);
    }

    @Override
    public void setCurrentStrokeWidth(float width) {
        mStrokeWidth = width;
        mBoardImpl.setCurrentStrokeWidth(width);
    }

    @Override
    public void setToolType(ToolType toolType) {
        mToolType = toolType;
        mBoardImpl.updateToolType(toolType);
        // The width switch and the icon swap both happen only once an indicator view is set. The
        // eraser always gets width 48; the brush gets the last width passed to
        // setCurrentStrokeWidth.
        if (mEraserView != null) {
            if (mToolType == ToolType.BRUSH) {
                mBoardImpl.setCurrentStrokeWidth(mStrokeWidth);
                mEraserView.setBackgroundResource(mBrushIc);

            } else if (mToolType == ToolType.ERASER) {
                mBoardImpl.setCurrentStrokeWidth(48.0F);
                mEraserView.setBackgroundResource(mEraserIc);

            }
        }
    }


    @Override
    public void setInitRect(Rect rect) {
        mInitRect.set(rect);
        //因为本board没有对矩阵进行过操作，因此直接映射PaintView的原始矩阵就好了
        mBoardImpl.updateInitPaintRectF(new RectF(0, 0, mDisplayView.getWidth(), mDisplayView.getHeight()));
        mBoardImpl.setBoardWidth(mDisplayView.getWidth());
    }

    /**
     * @param matrix 需要告知本控制类对象的作用是什么？采用了原始矩阵映射技术，提前保存原始的点坐标
     *               以便后期可以进行持续的缩放旋转操作。将这些点坐标保存到每一个绘制状态中
     *               因此，需要将初始的缩放比例的点坐标使用mInitRect保存起来
     */
    @Override
    public void onDisplayViewMatrixUpdate(Matrix matrix) {
        // Runs only while mInitRect is empty. The view bounds are mapped through the matrix, the
        // right and bottom edges are mirrored from left and top, and the size is divided by the
        // scale. For example, a 1000x800 view with scale 0.8 and offset 100,80 maps to left 100
        // and top 80. Mirroring gives 900,720, so the area is 800x640, and dividing by 0.8 gives
        // 1000x800.
        if (mInitRect.isEmpty()) {
            float[] values = new float[9];
            matrix.getValues(values);
            mInitRect.set(0, 0, mDisplayView.getWidth(), mDisplayView.getHeight());
            matrix.mapRect(mInitRect);
            mInitRect.right = mDisplayView.getWidth() - mInitRect.left;
            mInitRect.bottom = mDisplayView.getHeight() - mInitRect.top;
            mInitRect.set(0, 0, mInitRect.width() / values[Matrix.MSCALE_X], mInitRect.height() / values[Matrix.MSCALE_Y]);
            mBoardImpl.setBoardWidth(mDisplayView.getWidth());
        }
        // Every update maps the unscaled rectangle through the current matrix, giving the board
        // its view-space paint rectangle.
        matrix.mapRect(mRect, mInitRect);
        mBoardImpl.updatePaintRectF(mRect);

    }

    @Override
    public void onDisplayViewSelfDrawFinish(Canvas canvas) {
        mBoardImpl.drawShapesToCanvas(canvas);
    }

    @Override
    public void startTransform(Canvas canvas, boolean isTransforming) {
        mBoardImpl.startTransform(canvas, isTransforming);
    }

    @Override
    public void setEraserView(View view) {
        mEraserView = view;
    }

    @Override
    public void setSuspendView(View view, int inIc, int release) {
        mEraserView = view;
        mBrushIc = inIc;
        mEraserIc = release;
        // inIc is the brush icon and release is the eraser icon; the brush icon is shown first.
        mEraserView.setBackgroundResource(inIc);
    }

    @Override
    public void invalidate(Rect rect) {
        mDisplayView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);

    }

    @Override
    public void fullInvalidate() {
        // Posted to the main looper, so templyCloseHardAccelerate and the full invalidate run on
        // the UI thread whichever thread calls this.
        mHandler.post(() -> {
            mDisplayView.templyCloseHardAccelerate();
            mDisplayView.postInvalidate();
        });
    }

    @Override
    public void destroy() {
        mBoardImpl.destroy();
    }

    @Override
    public void cancel() {
        // The bitmap and shapes are cleared before the board's own cancel runs, then the whole
        // view is redrawn.
        mBoardImpl.clear();
        mBoardImpl.cancel();
        mDisplayView.postInvalidate();
    }

    @Override
    public void complete() {
        mBoardImpl.complete();
    }

    @Override
    public void handleThreadMessage(Message msg) {
        mBoardImpl.handleThreadMessage(msg);
    }

    @Override
    public void changeBoardAndRedraw(ShapeVO shapeVO) {
        mBoardImpl.changeBoardAndRedraw(shapeVO);
    }

    public interface SaveFileRunnable extends Runnable {
        void exec(String filePath);
    }

    public interface ISaveFileCallback {
        void onSaveFileFinished(List<String> pathList);
    }
}
