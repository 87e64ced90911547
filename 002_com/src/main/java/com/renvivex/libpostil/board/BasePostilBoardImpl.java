package com.renvivex.libpostil.board;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.renvivex.libpostil.ShapeUtils;
import com.renvivex.libpostil.interfaces.IBoardDev;
import com.renvivex.libpostil.interfaces.IShape;
import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.interfaces.IState;
import com.renvivex.libpostil.interfaces.IUndoRedoListener;
import com.renvivex.libpostil.interfaces.PostilListener;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libpostil.shape.ShapeVO;
import com.renvivex.libpostil.state.BaseBrushState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The board's shapes and its undo, redo and clear history (the lists of a ShapeVO, so a page
 * manager that hands in its ShapeVO sees every change), the pen, and the touch input that the
 * brush state turns into strokes. Subclasses keep the drawn shapes on a canvas.
 */
public abstract class BasePostilBoardImpl implements IBoardDev {

    protected final IShapeDrawer shapeDrawer;
    protected List<IShape> shapes;
    private List<IShape> clearedShapes;
    private List<IShape> redoShapes;
    /** where the board shows on the view (the image's rect after zoom and move) */
    protected final RectF boardRect = new RectF();
    protected final List<BaseBrushState> brushStates = new CopyOnWriteArrayList<>();
    private final BaseBrushState brushState;
    private final Rect dirtyRect = new Rect();
    private IUndoRedoListener undoRedoListener;
    private PostilListener postilListener;
    private int penColor = Color.RED;
    private float scale = 8 / 3f;
    private boolean limit;

    public BasePostilBoardImpl(IShapeDrawer shapeDrawer) {
        this.shapeDrawer = shapeDrawer;
        useShapeVO(new ShapeVO());
        brushState = new BaseBrushState(this);
        brushStates.add(brushState);
    }

    private void useShapeVO(ShapeVO vo) {
        if (vo.getShapes() == null) {
            vo.setShapes(new CopyOnWriteArrayList<IShape>());
        }
        if (vo.getClearedShapes() == null) {
            vo.setClearedShapes(new ArrayList<IShape>());
        }
        if (vo.getRedoShapes() == null) {
            vo.setRedoShapes(new ArrayList<IShape>());
        }
        shapes = vo.getShapes();
        clearedShapes = vo.getClearedShapes();
        redoShapes = vo.getRedoShapes();
    }

    protected abstract void drawBrushes();

    protected abstract void redrawShapes();

    protected void rotate(int rotation, boolean onlyDisplay) {
        for (BaseBrushState state : brushStates) {
            state.setRotation(rotation);
        }
        for (IShape shape : shapes) {
            shape.rotate(rotation);
        }
        redrawShapes();
        shapeDrawer.release();
    }

    protected void resetDirtyRect() {
        dirtyRect.setEmpty();
    }

    /**
     * With limit set at the finger's down, the stroke is kept inside the board.
     */
    @Override
    public void onTouchEvent(MotionEvent event, boolean limit) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.limit = limit;
            brushState.updatePaintRect(boardRect);
        }
        MotionEvent e = this.limit ? ShapeUtils.moveLocationIntoRect(event, boardRect) : event;
        Rect changed = brushState.onTouchEvent(e);
        if (e != event) {
            e.recycle();
        }
        drawBrushes();
        if (changed != null) {
            dirtyRect.union(changed);
            shapeDrawer.setDisplayBounds(dirtyRect);
        }
    }

    @Override
    public void addShape(IShape shape, IState state) {
        shape.setPaintRect(boardRect);
        shapes.add(shape);
        redoShapes.clear();
        state.apply();
        redrawShapes();
        resetDirtyRect();
        shapeDrawer.release();
        notifyChanged();
    }

    @Override
    public void addShapeVO(ShapeVO vo) {
        if (vo == null) {
            return;
        }
        useShapeVO(vo);
        refreshBoard();
        notifyUndoRedo();
    }

    @Override
    public void clear() {
        if (shapes.isEmpty()) {
            return;
        }
        // kept for undo
        clearedShapes.clear();
        clearedShapes.addAll(shapes);
        shapes.clear();
        refreshBoard();
        notifyChanged();
    }

    @Override
    public void clearAll() {
        shapes.clear();
        clearedShapes.clear();
        redoShapes.clear();
        refreshBoard();
        notifyChanged();
    }

    /**
     * Takes back the last stroke; once none are left, brings back what the last clear removed.
     */
    @Override
    public void undo() {
        if (!shapes.isEmpty()) {
            redoShapes.add(shapes.remove(shapes.size() - 1));
        } else if (!clearedShapes.isEmpty()) {
            shapes.addAll(clearedShapes);
            clearedShapes.clear();
        }
        refreshBoard();
        notifyChanged();
    }

    @Override
    public void redo() {
        if (!redoShapes.isEmpty()) {
            shapes.add(redoShapes.remove(redoShapes.size() - 1));
            refreshBoard();
            notifyChanged();
        }
    }

    private void notifyChanged() {
        notifyUndoRedo();
        if (postilListener != null) {
            postilListener.onPostilChanged();
        }
    }

    private void notifyUndoRedo() {
        if (undoRedoListener != null) {
            undoRedoListener.onUndoStateChanged(!shapes.isEmpty() || !clearedShapes.isEmpty());
            undoRedoListener.onRedoStateChanged(!redoShapes.isEmpty());
        }
    }

    @Override
    public void refreshBoard() {
        redrawShapes();
        resetDirtyRect();
        shapeDrawer.release();
    }

    @Override
    public void setUndoRedoListener(IUndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
        notifyUndoRedo();
    }

    @Override
    public void setPostilListener(PostilListener listener) {
        postilListener = listener;
    }

    @Override
    public void setToolType(ToolType toolType) {
        for (BaseBrushState state : brushStates) {
            state.updateToolType(toolType);
        }
    }

    @Override
    public void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public void setPenColor(int color) {
        penColor = color;
    }

    @Override
    public int getPenColor() {
        return penColor;
    }

    /**
     * The width the pen sizes are given for (the view's width); strokes scale with the board.
     */
    @Override
    public void setPenWidth(int width) {
        for (BaseBrushState state : brushStates) {
            state.setInitBoardWidth(width);
        }
    }

    @Override
    public void setDrawRect(RectF rect) {
        boardRect.set(rect);
        redrawShapes();
    }

    @Override
    public void setClipRect(Rect clipRect) {
        setDrawRect(new RectF(clipRect));
    }

    @Override
    public void setViewRect(RectF viewRect) {
        setBoardSize(viewRect);
    }

    @Override
    public void setRotation(int rotation, boolean onlyDisplay) {
        rotate(rotation, onlyDisplay);
    }

    /**
     * A board holds one page; the page managers swap pages in with addShapeVO.
     */
    @Override
    public void setPageIndex(int pageIndex, boolean consume) {
    }

    @Override
    public void drawBoard(android.graphics.Canvas canvas) {
        draw(canvas);
    }

    @Override
    public void drawBoardWithFlag(android.graphics.Canvas canvas, boolean withShadow) {
        drawPreview(canvas, withShadow);
    }

    @Override
    public void saveBitmap(String path, android.graphics.Bitmap entireBitmap) {
        saveToFile(path, entireBitmap);
    }

    /**
     * Drops the stroke in progress.
     */
    @Override
    public void releaseBoard() {
        for (BaseBrushState state : brushStates) {
            state.apply();
        }
    }

    @Override
    public void recycle() {
        releaseBoard();
    }
}
