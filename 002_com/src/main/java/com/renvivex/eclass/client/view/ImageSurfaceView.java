/*
 * Shows one bitmap on a SurfaceView, fitted and centred, with one-finger panning, two-finger zoom,
 * an optional rotation and a shape drawer that paints over the image. Frames are drawn straight
 * onto the locked surface canvas inside the overridden postInvalidate. They are drawn only while a
 * bitmap is set and the surface callbacks report the surface available. Three matrices share the
 * geometry: mInitMatrix fits the bitmap to the view, mMatrix holds the user's pan and zoom and
 * goes to the drawer, and mDrawingMatrix combines them with the rotation for each frame. Touches
 * reach onTouch, which feeds zoomMove and onMove; each step updates mMatrix, keeps the view
 * covered, informs the drawer and redraws.
 */
package com.renvivex.eclass.client.view;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.board.IImageDisplayView;
import com.renvivex.libpostil.interfaces.IShapeDrawer;

public class ImageSurfaceView extends SurfaceView implements IImageDisplayView, SurfaceHolder.Callback {
    /**
     * User pan and zoom, applied after the fit; updateMatrix resets it, and it is the matrix
     * handed to the drawer, so shapes follow panning and zooming.
     */
    private Matrix mMatrix = new Matrix();
    private Bitmap mBitmap;
    private Matrix mInitMatrix = new Matrix();
    private Matrix mDrawingMatrix = new Matrix();
    private PointF mStartPoint = new PointF();
    /**
     * Read back from mMatrix's x scale after each pinch step; zoomMove bounds each new factor
     * against it.
     */
    private float mScale = 1; // 当前缩放比例
    private IShapeDrawer mDrawer;
    private RectF mInitRect = new RectF();
    private RectF mDrawingRectF = new RectF();
    private float[] mMatrixValues = new float[9];
    //缩放手势初始距离
    private float mDownSpace;
    //缩放手势前一次的距离
    private float mOldSpace;
    private boolean mIsZooming; //是否正在进行双指缩放，避免在只完成一根手指抬起时的移动操作
    private boolean mIsSurfaceAvailable;
    private float mNewSpace;

    /**
     * When false, spacing returns 1 on both down and move, so the pinch test never passes and
     * two-finger moves pan instead.
     */
    private boolean enableScale = true;
    private boolean mDrawingEnabled = true;
    private int mBackgroundColor;
    /**
     * Degrees of rotation about the view centre, applied only when drawing the bitmap, not in the
     * matrix the drawer gets.
     */
    private int mDisplayRotation;

    public ImageSurfaceView(Context context) {
        this(context, null);
    }

    public ImageSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Registers for surface callbacks and, inside a FragmentActivity, repaints the image each time
     * the activity reaches ON_START.
     */
    public ImageSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        if (getContext() instanceof FragmentActivity) {
            ((FragmentActivity) getContext()).getLifecycle().addObserver(new LifecycleObserver() {
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                public void onStart() {
                    postInvalidate();
                }
            });
        }
    }

    /**
     * 设置图片资源
     *
     * @param bitmap
     */
    @Override
    public void setBitmapAndAdjustSize(Bitmap bitmap) {
        // Same behaviour as setBitmap: refits only when a drawer is set, because updateMatrix
        // needs both, and draws only on a live surface.
        mBitmap = bitmap;
        if (mDrawer != null) {
            updateMatrix();
        }
        if (mIsSurfaceAvailable) {
            postInvalidate();
        }
    }

    /**
     * 清屏
     */
    public void clear() {
        // Replaces the image with a white bitmap of the view's size and refits it; skipped before
        // layout, while a zero width or height would make createBitmap fail.
        if (getWidth() > 0 && getHeight() > 0) {
            mBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mBitmap);
            canvas.drawColor(Color.WHITE);
            setBitmapAndAdjustSize(mBitmap);
        }
    }

    /**
     * 设置图片资源
     *
     * @param mBitmap
     */
    @Override
    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
        if (mDrawer != null) {
            updateMatrix();
        }
        if (mIsSurfaceAvailable) {
            postInvalidate();
        }
    }

    private void initView() {
        getHolder().addCallback(this);
    }

    @Override
    public void setShapeDrawer(IShapeDrawer drawer) {
        mDrawer = drawer;
        if (mMatrix != null) {
            updateMatrix();
            onMatrixSet(mMatrix);
        }
    }

    /**
     * 当前matrix设置完了
     *
     * @param matrix
     */
    public void onMatrixSet(Matrix matrix) {
        if (mDrawer != null) {
            mDrawer.setMatrix(matrix);
        }
    }

    public void onOriginDrawFinished(Canvas canvas) {
        if (mDrawer != null) {
            mDrawer.drawShapes(canvas);
        }
    }

    /**
     * With drawing off (a writing board connected), the screen's own touches are dropped; the
     * board's, which its dispatcher replays with device id 0, go on to the drawer.
     */
    boolean takesTouch(MotionEvent event) {
        return mDrawingEnabled || event.getDeviceId() == 0;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return takesTouch(event) && super.dispatchTouchEvent(event);
    }

    /**
     * Always returns true so the rest of the gesture keeps arriving. DOWN, UP and CANCEL call the
     * drawer without a null check, so a drawer must be set before touches come here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //单指事件
            case MotionEvent.ACTION_DOWN:
                // Tells the drawer a gesture has begun; UP and CANCEL make the matching call with
                // false.
                mDrawer.drawShapesClipped(null, true);
                mStartPoint.set(event.getX(), event.getY());
                break;
            //多指事件
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger rebases the pan point and both spacing baselines, so the first
                // move compares against this spacing.
                mStartPoint.set(event.getX(), event.getY());
                mDownSpace = spacing(event);
                mOldSpace = mDownSpace;
                if (!enableScale) {
                    Toast.makeText(getContext(), R.string.canvas_scale_disabled, Toast.LENGTH_SHORT).show();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                zoomMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDrawer.drawShapesClipped(null, false);
            default:
                break;
        }
        return true;
    }

    /**
     * 获取原始的图片
     *
     * @return 原始图片
     */
    @Override
    public Bitmap getOriginBitmap() {
        return mBitmap;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Sets the bounds rectangle and marks the surface available before postInvalidate, which
        // draws nothing while the flag is false.
        mInitRect.set(0, 0, width, height);
        mIsSurfaceAvailable = true;
        updateMatrix();
        onMatrixSet(mMatrix);
        postInvalidate();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mIsSurfaceAvailable = false;
    }

    /**
     * 重写postInvalidate，重绘整个surface
     */
    @Override
    public void postInvalidate() {
        postInvalidate(0, 0, getWidth(), getHeight());
    }

    /**
     * 重写postInvalidate，不去调用invalidate
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    public void postInvalidate(int left, int top, int right, int bottom) {
        // Draws the frame now instead of scheduling a redraw. A null canvas means the surface is
        // not ready, and the frame is dropped without an unlock.
        if (mBitmap != null && mIsSurfaceAvailable) {
            Canvas canvas = lockCanvas(new Rect(left, top, right, bottom));
            if (canvas == null) {
                return;
            }
            canvas.drawColor(mBackgroundColor, PorterDuff.Mode.SRC);
            // postConcat applies after what is already there, so a bitmap point is first fitted,
            // then panned and zoomed, then rotated about the view centre.
            mDrawingMatrix.reset();
            mDrawingMatrix.postConcat(mInitMatrix);
            mDrawingMatrix.postConcat(mMatrix);
            mDrawingMatrix.postRotate(mDisplayRotation, getWidth() / 2f, getHeight() / 2f);
            canvas.drawBitmap(mBitmap, mDrawingMatrix, null);
            onOriginDrawFinished(canvas);
            unlockCanvasAndPost(canvas);
        }
    }

    /** The canvas a frame is drawn on: the surface's (ImageTextureView's drawing gives its texture's). */
    protected Canvas lockCanvas(Rect dirty) {
        return getHolder().lockCanvas(dirty);
    }

    protected void unlockCanvasAndPost(Canvas canvas) {
        getHolder().unlockCanvasAndPost(canvas);
    }

    /**
     * Fits the bitmap inside the view at the largest scale that shows all of it, centres it and
     * drops any pan or zoom. Example: a 2000x1000 bitmap in a 1000x800 view gives minScale
     * min(0.5, 0.8) = 0.5, a 1000x500 image, offsets 0 and 150, and clip bounds (0, 150, 1000,
     * 650).
     */
    private void updateMatrix() {
        if (mBitmap != null && mDrawer != null) {
            int bmpWidth = mBitmap.getWidth();
            int bmpHeight = mBitmap.getHeight();

            int viewWidth = getWidth();
            int viewHeight = getHeight();
            final float minScale = Math.min(viewWidth / (float) bmpWidth, viewHeight / (float) bmpHeight);
            final float baseTranslateX = (viewWidth - minScale * bmpWidth) / 2;
            final float baseTranslateY = (viewHeight - minScale * bmpHeight) / 2;
            mMatrix.reset();
            mInitMatrix.reset();
            mInitMatrix.postScale(minScale, minScale);
            mInitMatrix.postTranslate(baseTranslateX, baseTranslateY);
            if (mDrawer != null) {
                mDrawer.setClipBounds(new Rect((int) baseTranslateX, (int) baseTranslateY,
                        (int) (viewWidth - baseTranslateX), (int) (viewHeight - baseTranslateY)));
            }
        }
    }

    /**
     * 判断是双指缩放还是单指平移，并相应地更新矩阵
     *
     * @param event
     */
    private void zoomMove(MotionEvent event) {
        // Pinch wins when the spacing change since the second finger went down beats the first
        // pointer's movement on both axes and 15 px, with two or more pointers. Example: fingers
        // spreading from 100 to 130 px apart while the first moves 5 px is a pinch.
        mNewSpace = spacing(event);
        float moveDistanceX = Math.abs(event.getX() - mStartPoint.x);
        float moveDistanceY = Math.abs(event.getY() - mStartPoint.y);
        float scaleDistance = Math.abs(mNewSpace - mDownSpace);
        if (scaleDistance > moveDistanceX && scaleDistance > moveDistanceY && scaleDistance > 15
                && event.getPointerCount() >= 2) {
            mIsZooming = true;
            //进行手势缩放比例判断
            float scale = (float) Math.sqrt(mNewSpace / mOldSpace);
            if (mScale * scale > 4) {
                scale = 4 / mScale;
            } else {
                if (mScale * scale < 1) {
                    scale = 1 / mScale;
                }
            }

            mMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
            mMatrix.getValues(mMatrixValues);
            mScale = mMatrixValues[Matrix.MSCALE_X];
            fixDisplayInside();
            onMatrixSet(mMatrix);
            postInvalidate();
        } else {
            onMove(event);
        }
        // Stored on every move so the next pinch factor is relative to this move, not to the
        // gesture start.
        mOldSpace = mNewSpace;
    }

    private void onMove(MotionEvent event) {
        // After a pinch, this move only rebases the pan point, so the image does not jump by the
        // distance the fingers travelled while zooming.
        if (mIsZooming) {
            mStartPoint.set(event.getX(), event.getY());
            mIsZooming = false;
        } else {
            float moveX = event.getX() - mStartPoint.x;
            float moveY = event.getY() - mStartPoint.y;
            mMatrix.postTranslate(moveX, moveY);
            fixDisplayInside();
            onMatrixSet(mMatrix);
            postInvalidate();
            mStartPoint.set(event.getX(), event.getY());
        }
    }

    /**
     * Pulls the mapped view rectangle back so no gap opens at an edge; at zoom 1 or more it is at
     * least as large as the view. Example: a 1000 px view at 2x maps to 2000 px wide; if panning
     * leaves its left edge at 50, it shifts by -50.
     */
    private void fixDisplayInside() {
        mMatrix.mapRect(mDrawingRectF, mInitRect);
        float postTransX = 0;
        float postTransY = 0;
        if (mDrawingRectF.left > 0) {
            postTransX += 0 - mDrawingRectF.left;
        } else if (mDrawingRectF.right < getWidth()) {
            postTransX += getWidth() - mDrawingRectF.right;
        }
        if (mDrawingRectF.top > 0) {
            postTransY += 0 - mDrawingRectF.top;
        } else if (mDrawingRectF.bottom < getHeight()) {
            postTransY += getHeight() - mDrawingRectF.bottom;
        }
        mMatrix.postTranslate(postTransX, postTransY);
    }

    /**
     * 设置可否缩放
     *
     * @param enable
     */
    public void enableScale(boolean enable) {
        enableScale = enable;
    }

    /**
     * Distance between pointers 0 and 1; returns the fixed value 1 with fewer than two pointers or
     * with scaling off.
     */
    private float spacing(MotionEvent event) {
        if (event.getPointerCount() < 2 || !enableScale) {
            return 1;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void refreshDisplay() {
        postInvalidate();
    }

    @Override
    public void applyBackgroundColor(int color) {
        mBackgroundColor = color;
        postInvalidate();
    }

    @Override
    public void setDisplayRotation(int rotation) {
        mDisplayRotation = rotation;
        postInvalidate();
    }

    @Override
    public void release() {
        // Drops only the reference; later frames draw nothing until a new bitmap is set.
        mBitmap = null;
    }

    @Override
    public void setDrawingEnabled(boolean drawable) {
        mDrawingEnabled = drawable;
        postInvalidate();
    }
}
