/*
 * Keeps annotation shapes in an offscreen ARGB_4444 bitmap and copies that bitmap onto the display
 * canvas. updateInitPaintRectF must run first, because it sizes the bitmap and its canvas to the
 * initial paint rectangle; until then drawShapesToCanvas returns without drawing. Shapes held by
 * the base class are repainted into the bitmap when the board is set up, when a transform starts
 * or ends, on redraw and after saving. drawShapesToCanvas then either stretches the bitmap into
 * the current view rectangle during a transform or draws it unscaled into mCanvasRectF.
 */
package com.renvivex.eclass.client.board;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;

import com.renvivex.eclass.client.board.drawboard.IBoardShapeDrawer;
import com.renvivex.eclass.client.board.drawboard.IWriteBoards;
import com.renvivex.eclass.client.board.state.BaseBrushState;
import com.renvivex.eclass.client.view.board.drawboard.WriteBoardsManager;
import com.renvivex.libpostil.interfaces.IShape;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class BitmapWriteBoardImpl extends BasePostilBoardImpl implements IWriteBoards {
    private static final String bitmapKey = "BITMAPWRITEBOARDIMPL_KEY";

    private boolean mClearOnUpdate;

    private Canvas mBitmapCanvas;

    private Bitmap mBitmap;

    /**
     * mRectF为PaintView的坐标，用该mRectF绘制的Shape是通过图片放大缩小来观察的。
     * 而mCanvasRectF是初始状态的坐标，用该mCanvasRectF绘制的Shape是在图片放大缩小前后都需要涂鸦板上。
     */
    private RectF mInitRectF;

    /**
     * Rectangle in bitmap coordinates: mInitRectF, or the same rectangle with width and height
     * swapped after a 90 or 270 degree rotation. rotateShapes resizes the bitmap to follow it.
     */
    private RectF mCanvasRectF = new RectF();

    private SoftReference<Bitmap> softBitmap;

    /**
     * 用于处理旋转过程中画板矩阵的缩放问题
     */
    private boolean mIsTransforming;
    private Rect mSrcRect = new Rect();
    private RectF mDestRect = new RectF();

    public BitmapWriteBoardImpl(IBoardShapeDrawer boardShapeDrawer, WriteBoardsManager writeBoardsManager) {
        super(boardShapeDrawer, writeBoardsManager);
    }

    @Override
    public void updateInitPaintRectF(RectF rectF) {
        //防止宽度和高度为0出现的异常
        if (rectF.width() > 0 && rectF.height() > 0) {
            mInitRectF = new RectF(rectF);
            // The size is truncated to whole pixels, so 1080.6 x 720.4 gives 1080 x 720. Any
            // earlier bitmap and canvas are replaced.
            mBitmap = Bitmap.createBitmap((int) rectF.width(), (int) rectF.height(), Bitmap.Config.ARGB_4444);
            softBitmap = new SoftReference<>(mBitmap);
            mBitmapCanvas = new Canvas(softBitmap.get());
            mCanvasRectF.set(mInitRectF);
            // Makes the next drawShapesToCanvas wipe the fresh bitmap and repaint every shape into
            // it.
            mClearOnUpdate = true;
        }
    }

    @Override
    public Canvas getDrawingCanvas() {
        return mBitmapCanvas;
    }

    @Override
    public synchronized void drawShapesToCanvas(Canvas canvas) {
        // Nothing can be drawn until updateInitPaintRectF has accepted a rectangle with non-zero
        // width and height.
        if (mInitRectF == null) {
            return;
        }
        if (mClearOnUpdate) {
            mClearOnUpdate = false;
            if (!mRectF.isEmpty()) {
                mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                for (IShape shape : mShapes) {
                    shape.drawShape(mBitmapCanvas, mRectF);
                }
            }
        }
        // During a transform the bitmap holds shapes in initial coordinates and is stretched from
        // mCanvasRectF to the current view rectangle. For example, an 800x600 bitmap drawn into
        // 100,50 to 1700,1250 appears at twice the size. Both rectangles are truncated to whole
        // pixels.
        if (mIsTransforming) {
            mSrcRect.set((int) mCanvasRectF.left, (int) mCanvasRectF.top, (int) mCanvasRectF.right, (int) mCanvasRectF.bottom);
            mDestRect.set((int) mRectF.left, (int) mRectF.top, (int) mRectF.right, (int) mRectF.bottom);
            canvas.drawBitmap(softBitmap.get(), mSrcRect, mDestRect, null);
        } else {
            // Outside a transform the shapes were already painted at view coordinates, so the
            // whole bitmap goes unscaled into mCanvasRectF.
            canvas.drawBitmap(softBitmap.get(), null, mCanvasRectF, null);
        }
    }

    /**
     * 处理旋转过程中画笔矩阵缩放容易出错的问题
     * 旋转开始前重绘一次，旋转完成后再重绘一次
     */
    @Override
    public void startTransform(Canvas canvas, boolean isTransforming) {
        mIsTransforming = isTransforming;
        if (softBitmap.get() != null) {
            mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // Ending a transform repaints the shapes at the view rectangle. Starting one repaints
            // them at mCanvasRectF, so each frame only rescales the bitmap and does not repaint
            // the shapes.
            if (!isTransforming) {
                for (IShape shape : mShapes) {
                    shape.drawShape(mBitmapCanvas, mRectF);
                }
            } else {
                for (IShape shape : mShapes) {
                    shape.drawShape(mBitmapCanvas, mCanvasRectF);
                }
            }
        }
        redrawAll();
    }

    @Override
    protected synchronized void rotateShapes(int rotation) {
        //旋转90度或270度时，初始绘制坐标系的宽高互换
        if (rotation % 180 != 0) {
            // An 800x600 initial rectangle becomes 600x800 at 90 or 270 degrees, and stays 800x600
            // at 0 or 180.
            mCanvasRectF.set(0, 0, mInitRectF.height(), mInitRectF.width());
        } else {
            mCanvasRectF.set(mInitRectF);
        }

        //创建新的位图来适配重新布局完成的坐标系。
        if (softBitmap.get().getWidth() != mCanvasRectF.width()) {
            mBitmap = Bitmap.createBitmap((int) mCanvasRectF.width(), (int) mCanvasRectF.height(), Bitmap.Config.ARGB_4444);
            softBitmap = new SoftReference<>(mBitmap);
            mBitmapCanvas.setBitmap(softBitmap.get());
        }

        super.rotateShapes(rotation);
    }

    @Override
    public void clear() {
        if (softBitmap.get() != null) {
            mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        super.clear();
    }

    @Override
    public void saveToFile(String path, Bitmap bitmap) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path);
            // The bitmap argument is ignored. The JPEG, at quality 80, comes from
            // WriteBoardsManager for its current position.
            Bitmap postilBitMap = writeBoardsManager.getBitampByPosition(writeBoardsManager.getCurrentPosition(), null, false);
            postilBitMap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // Afterwards the board's own bitmap is wiped and its shapes are repainted at the view
            // rectangle.
            mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
            for (IShape shape : mShapes) {
                shape.drawShape(mBitmapCanvas, mRectF);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void collectShapes() {
        for (BaseBrushState state : mStates) {
            // Each state replays into the bitmap canvas at scale 1.0 against the view rectangle.
            state.rePaint(mBitmapCanvas, 1.0f, mRectF);
        }
    }

    @Override
    protected synchronized void doClearAndRedraw() {
        if (mBitmapCanvas == null) return;
        mBitmapCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        for (IShape shape : mShapes) {
            shape.drawShape(mBitmapCanvas, mRectF);
        }
    }

    @Override
    public void destroy() {
        if(!(softBitmap.get() == null|| softBitmap.get().isRecycled())){
            mBitmapCanvas = null;
            mBitmap.recycle();
            mBitmap = null;
        }
        System.gc();
        super.destroy();
    }

    @Override
    public void saveWriteBoard() {

    }

    @Override
    public void nextWriteBoard() {

    }

    @Override
    public void previousWriteBoard() {

    }

    @Override
    public void selectWriteBoard(int position) {

    }

    @Override
    public void addWriteBoard() {

    }

    @Override
    public void moveWriteBoard(int fromPosition, int toPosition) {

    }

    @Override
    public void removeWriteBoard(int position) {

    }

}
