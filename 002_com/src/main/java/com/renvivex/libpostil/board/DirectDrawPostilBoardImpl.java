/*
 * Board variant that paints its shapes straight onto the canvas it is given, without a snapshot.
 * The collect, transform, redraw, complete and cancel hooks are left empty, so this class draws
 * through drawShapesToCanvas.
 */
package com.renvivex.libpostil.board;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.renvivex.libpostil.ShapeUtils;
import com.renvivex.libpostil.interfaces.IShapeDrawer;
import com.renvivex.libpostil.state.BaseBrushState;

/**
 * note：不使用Canvas和SVG快照的逻辑，直接绘制到视图上；
 */
public class DirectDrawPostilBoardImpl extends BasePostilBoardImpl {

    public DirectDrawPostilBoardImpl(IShapeDrawer shapeDrawer) {
        super(shapeDrawer);
    }

    @Override
    protected void collectShapes() {
    }

    @Override
    public void updateInitPaintRectF(RectF rect) {
    }

    @Override
    public void startTransform(Canvas canvas, boolean shouldCutover) {
    }

    @Override
    protected void doClearAndRedraw() {
    }

    @Override
    public void complete() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void drawShapesToCanvas(Canvas canvas) {
        // Finished shapes are painted first and each brush state repaints after them, so the state
        // strokes land on top.
        ShapeUtils.drawShapesInCanvas(mShapes, canvas, mRectF);
        //画布改变，要对应的调整慢的状态画笔
        for (BaseBrushState brushState : mStates) {
            brushState.rePaint(canvas);
        }
    }
}
