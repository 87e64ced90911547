/*
 * Routes touches on a display view either to the view's own touch handling (selector tool) or to a
 * BitmapPostilBoardImpl this drawer creates, and forwards tool, color, size, undo, clear and save
 * calls to that board. With batching on, onTouch holds back the start of each gesture to see if a
 * second finger arrives; if one does, the gesture goes to the selector and the earlier tool
 * returns at ACTION_UP. setClipBounds and setMatrix give the board its size and the rectangle it
 * draws into. An optional hint view follows the pen and hides 200 ms after it lifts. release posts
 * a display refresh to the main thread.
 */
package com.renvivex.libpostil.drawer;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.renvivex.libpostil.board.BitmapPostilBoardImpl;
import com.renvivex.libpostil.interfaces.IBoardDev;
import com.renvivex.libpostil.interfaces.IBoardShapeDrawer;
import com.renvivex.libpostil.interfaces.IDisplayView;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.PostilListener;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libpostil.shape.ShapeVO;

import java.util.LinkedList;
import java.util.List;

public class SimpleShapeDrawer implements View.OnTouchListener, IBoardShapeDrawer {

    private static final String TAG = "SimpleShapeDrawer";
    private IDisplayView displayView;
    private IBoardDev boardDev;

    private IPostilChangeListener changeListener;

    /**
     * Starts as SELECTOR, so touches go to the view until a drawing tool is set.
     */
    private ToolType currentTool = ToolType.SELECTOR;

    /**
     * boardRect mapped through the latest matrix; reused on each setMatrix.
     */
    private RectF mappedRect = new RectF();
    private RectF boardRect = new RectF();

    /**
     * Accumulated rotation, kept modulo 360; a negative step can leave it negative, since Java's %
     * keeps the sign.
     */
    private int rotation;
    private View hintView;
    private boolean hintVisible;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Passed with every event to the board; set by setEditable.
     */
    private boolean strokeFlag;

    /**
     * Copies made with MotionEvent.obtain, since the system may reuse the original event after
     * onTouch returns.
     */
    private List<MotionEvent> pendingEvents = new LinkedList<>();
    private boolean batchingEnabled = true;

    /**
     * True once the gesture is known to be more than a short single-finger start; later events
     * then skip buffering.
     */
    private boolean multiTouch;
    private boolean touchEnabled = true;

    private long touchDownTime;

    /**
     * Tool to restore at ACTION_UP after a second finger switched the gesture to SELECTOR.
     */
    private ToolType pendingTool;

    /**
     * Leaves displayView and boardDev unset.
     */
    public SimpleShapeDrawer() {
    }

    public SimpleShapeDrawer(IDisplayView displayView) {
        displayView.setOnTouchListener(this);
        this.displayView = displayView;
        boardDev = new BitmapPostilBoardImpl(this);
        displayView.setShapeDrawer(this);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setBatchingEnabled(boolean batchingEnabled) {
        this.batchingEnabled = batchingEnabled;
    }

    @Override
    public void setEditable(boolean isEditable) {
        strokeFlag = isEditable;
    }

    public void rotate(int by, boolean lowQuality) {
        // Example: rotation 270, by 180 gives 450 % 360 = 90.
        rotation = (rotation + by) % 360;
        Log.e(TAG, "rotate:" + rotation);
        displayView.setDisplayRotation(rotation);
        boardDev.setRotation(rotation, lowQuality);
    }

    @Override
    public void reset() {
        boardDev.clearAll();
    }

    public void undo() {
        boardDev.undo();
    }

    @Override
    public void setUndoRedoListener(IUndoRedoListener listener) {
        boardDev.setUndoRedoListener(listener);
    }

    @Override
    public void setPath(String path) {
        boardDev.saveToFile(path, displayView.getOriginBitmap());
    }

    @Override
    public void clearShapes() {
        boardDev.clear();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disabled touches are consumed and dropped.
        if (!touchEnabled) {
            return true;
        }
        if (!batchingEnabled) {
            return dispatchTouch(v, event);
        }
        // End of a gesture that was switched to SELECTOR: ACTION_UP still goes to the view, then
        // the saved tool returns.
        if (event.getAction() == MotionEvent.ACTION_UP && pendingTool != null) {
            dispatchTouch(v, event);
            currentTool = pendingTool;
            pendingTool = null;
            return true;
        }

        // ACTION_DOWN starts a new gesture with a fresh buffer.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownTime = System.currentTimeMillis();
            // 手指落下时等待手指再次按下的判断
            multiTouch = false;
            pendingEvents.add(MotionEvent.obtain(event));
        } else {
            // 已经确定触碰类型，直接发送事件
            if (multiTouch) {
                return dispatchTouch(v, event);
            }
            // 暂存的事件足够多或手指抬起，发送暂存的事件
            if (pendingEvents.size() >= 6 || event.getAction() == MotionEvent.ACTION_UP) {
                // On lift or cancel the buffer is flushed without marking the gesture decided.
                if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // 如果是结束，直接发送后续事件
                    for (MotionEvent pendingEvent : pendingEvents) {
                        dispatchTouch(v, pendingEvent);
                    }
                    pendingEvents.clear();
                    return dispatchTouch(v, event);
                } else {
                    // 不再等待第二个手指，发送暂存的事件
                    multiTouch = true;
                    for (MotionEvent pendingEvent : pendingEvents) {
                        dispatchTouch(v, pendingEvent);
                    }
                    pendingEvents.clear();
                    return dispatchTouch(v, event);
                }
            }

            // 还未确定存在多点触碰，暂留多点触碰事件
            if ((event.getAction() & 0xFF) == MotionEvent.ACTION_POINTER_DOWN) {
                // 这是多点触碰手势的第二个手指进入后触发的事件。
                multiTouch = true;
                pendingTool = currentTool;
                currentTool = ToolType.SELECTOR;
                // 发送之前的事件
                for (MotionEvent pendingEvent : pendingEvents) {
                    dispatchTouch(v, pendingEvent);
                }
                pendingEvents.clear();
                return dispatchTouch(v, event);
            }

            // Otherwise the event waits in the buffer and is reported as consumed.
            pendingEvents.add(MotionEvent.obtain(event));

        }
        return true;
    }

    private boolean dispatchTouch(View v, MotionEvent event) {
        // Cases fall through: ERASER continues only for events whose first pointer id is 0, then
        // runs BRUSH; BRUSH moves the hint, calls onDrawStart, feeds the board, then falls into
        // default and calls onDrawEnd. Each brush or eraser event thus gets a start/end pair,
        // other non-selector tools only onDrawEnd.
        switch (currentTool) {
            case SELECTOR:
                return displayView.onTouch(v, event);
            case ERASER:
                if (event.getPointerId(0) != 0) {
                    return true;
                }
            case BRUSH:
                if (hintView != null) {
                    updateHint(event);
                }
                if (changeListener != null) {
                    changeListener.onDrawStart();
                }
                boardDev.onTouchEvent(event, strokeFlag);
            default:
                if (changeListener != null) {
                    changeListener.onDrawEnd();
                }
                break;
        }
        return true;
    }

    public void setChangeListener(IPostilChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    private boolean hintPinned;

    private void updateHint(MotionEvent event) {
        // DOWN and HOVER_ENTER fall into the move case so the hint is placed at once, its bottom
        // at the touch point.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                // 笔落下或进入窗口，显示提示
                hintVisible = true;
                hintPinned = true;
                hintView.setVisibility(View.VISIBLE);
                hintView.getParent().requestLayout();
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE: {
                if (hintVisible) {
                    hintView.setX(event.getX());
                    hintView.setY(event.getY() - hintView.getHeight());
                    hintView.getParent().requestLayout();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_HOVER_EXIT:
                // 笔抬起或移出窗口，延迟隐藏提示
                hintPinned = false;
                hintView.postDelayed(() -> hideHint(), 200);
                break;
        }
    }

    private void hideHint() {
        if (hintView != null && !hintPinned) {
            hintView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setColor(int color) {
        boardDev.setPenColor(color);
    }

    /**
     * Last setScale value, restored on switching back to BRUSH because the eraser uses a fixed 48.
     */
    private float brushSize;

    @Override
    public void setScale(float scale) {
        brushSize = scale;
        boardDev.setScale(scale);
    }

    @Override
    public void setToolType(ToolType type) {
        currentTool = type;
        boardDev.setToolType(type);
        if (hintView != null) {
            // Scale and hint background change only when a hint view is set; without one the
            // eraser keeps the current scale.
            if (currentTool == ToolType.BRUSH) {
                boardDev.setScale(brushSize);
                hintView.setBackgroundResource(brushBackgroundRes);
            } else if (currentTool == ToolType.ERASER) {
                boardDev.setScale(48.0F);
                hintView.setBackgroundResource(eraserBackgroundRes);
            }
        }
    }

    @Override
    public void setClipBounds(Rect bounds) {
        boardRect.set(bounds);
        // The board covers the whole view, while boardRect keeps the given bounds.
        boardDev.setBoardSize(new RectF(0, 0, displayView.getWidth(), displayView.getHeight()));
        boardDev.setPenWidth(displayView.getWidth());
    }

    @Override
    public void setMatrix(Matrix matrix) {
        // Only the first call computes boardRect. Example: view 1000x800, scale 0.5, translation
        // (250,200): mapped rect 250..750 x 200..600; right=1000-250=750, bottom=800-200=600;
        // width 500/0.5=1000, height 400/0.5=800.
        if (boardRect.isEmpty()) {
            // 首次设置时根据矩阵计算内容区域
            float[] matrixArray = new float[9];
            matrix.getValues(matrixArray);
            boardRect.set(0, 0, displayView.getWidth(), displayView.getHeight());
            matrix.mapRect(boardRect);
            boardRect.right = displayView.getWidth() - boardRect.left;
            boardRect.bottom = displayView.getHeight() - boardRect.top;
            boardRect.set(0, 0, boardRect.width() / matrixArray[Matrix.MSCALE_X],
                    boardRect.height() / matrixArray[Matrix.MSCALE_Y]);
            boardDev.setPenWidth(displayView.getWidth());
        }
        // Every call maps boardRect through the current matrix and hands the result to the board
        // as its draw area.
        matrix.mapRect(mappedRect, boardRect);
        boardDev.setDrawRect(mappedRect);
    }

    @Override
    public void drawShapes(Canvas canvas) {
        boardDev.draw(canvas);
    }

    @Override
    public void drawShapesClipped(Canvas canvas, boolean clip) {
        boardDev.drawPreview(canvas, clip);
    }

    private int brushBackgroundRes;
    private int eraserBackgroundRes;

    public void setHintView(View hintView, int brushResId, int eraserResId) {
        this.hintView = hintView;
        this.brushBackgroundRes = brushResId;
        this.eraserBackgroundRes = eraserResId;
        hintView.setBackgroundResource(brushResId);
    }

    @Override
    public void setDisplayBounds(Rect rect) {
        // postInvalidate can be called off the UI thread, and only the given region is redrawn.
        displayView.postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void release() {
        // 在主线程重绘
        mainHandler.post(() -> redraw());
    }

    /**
     * Runs on the main thread via release; refreshes the view, then schedules its redraw.
     */
    private void redraw() {
        displayView.refreshDisplay();
        displayView.postInvalidate();

        if (hintView == null) {
            return;
        }
    }

    @Override
    public void invalidateShapes() {
        // Recycles the board's cache bitmap.
        boardDev.recycle();
    }

    @Override
    public void resetCache() {
        // Clears shapes, refreshes the board, then schedules a full view redraw.
        boardDev.clear();
        boardDev.refreshBoard();
        displayView.postInvalidate();
    }

    @Override
    public void finishDrawing() {
        boardDev.releaseBoard();
    }

    public void addShape(ShapeVO vo) {
        boardDev.addShapeVO(vo);
    }

    public void setPostilListener(PostilListener listener) {
        boardDev.setPostilListener(listener);
    }

    /**
     * onDrawStart and onDrawEnd bracket each event given to the board by a brush or eraser.
     */
    public interface IPostilChangeListener {
        void onDrawStart();

        void onDrawEnd();
    }
}
