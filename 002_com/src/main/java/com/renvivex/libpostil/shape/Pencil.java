/*
 * Records a freehand stroke as pressure points and builds a path that passes through the midpoints
 * between them. The stroke runs startStroke, then continueStroke, then endStroke. During the
 * stroke it also pushes integer copies of the points into a pooled PathDao, which is used for
 * saving and reloading. At draw time, drawShape copies mInitPath and maps it from mDrawRectF onto
 * the target rect. drawFullPath then draws each segment with a width scaled by its pressure.
 * Rotation changes the stored points in place and rebuilds the paths. setPaintRect must run before
 * drawShape, drawWithScale or rotate, because they read mDrawRectF.
 */
package com.renvivex.libpostil.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.renvivex.libpostil.interfaces.IShape;
import com.renvivex.libpostil.interfaces.ToolType;
import com.renvivex.libpostil.model.MyMatrix;
import com.renvivex.libpostil.model.MyPath;
import com.renvivex.libpostil.model.MyPoint;
import com.renvivex.libpostil.model.MyRectF;
import com.renvivex.libpostil.model.PathDao;
import com.renvivex.libpostil.util.PathDaoPool;
import com.renvivex.libpostil.util.PencilShapePool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Pencil extends AbstractShape {

    private static final long serialVersionUID = -8233013264572976296L;

    /**
     * Added to the stroke width to give the padding around getBounds; for example, a width of 5
     * gives 6 pixels on each side.
     */
    private final int BOUNDS_WEIGHT = 1;

    /**
     * Shifts the end x of a very short stroke so its line has a nonzero length and shows as a dot.
     */
    private final float ADJUST_X = 0.1f;

    /**
     * Pads the dirty rect returned by continueStroke on each side, and is added to getBounds while
     * the shape is selected.
     */
    private final int AFFECTED_RECT_WEIGHT = 100;

    private final boolean ENABLE_BEIZE = true;

    /**
     * Keeps the last midpoint between buildPath calls, so consecutive segments join; drawFullPath
     * resets it before each full redraw.
     */
    private PencilPathHelper mPencilPathHelper = new PencilPathHelper();

    /**
     * The whole stroke path. drawShape replaces it with mInitPath mapped onto the target rect, so
     * getBounds, splitPencil and isInRect see the last drawn placement.
     */
    protected MyPath mPath;
    /**
     * Holds only the newest segment, so drawCurrenPath can draw the stroke step by step while it
     * is being drawn.
     */
    protected MyPath mCurrentPath;
    /**
     * Snapshot of mPath taken by endStroke, rotate and readObject; drawShape rebuilds from it so
     * repeated transforms do not pile up.
     */
    protected MyPath mInitPath = new MyPath();
    private MyMatrix mRotateMatrix = new MyMatrix();
    /**
     * Reused by drawWithScale so a draw call does not allocate a new path or matrix.
     */
    private MyPath mTempPath = new MyPath();
    private MyMatrix mTempMatrix = new MyMatrix();

    /**
     * Transient, so default serialization skips it. It collects the integer points during a stroke
     * and gets its rect, rotation, color and width in saveToDao; destroy returns it to the pool.
     */
    private transient PathDao mDao;
    /**
     * Set by updateAsEraser. The copy constructor and readObject apply it again because they
     * create a fresh paint.
     */
    private boolean mIsEraser;

    /**
     * End point of the last quadratic segment (a midpoint), where the next mCurrentPath segment
     * starts.
     */
    protected float mLastPointX;
    protected float mLastPointY;
    /**
     * True while replaying a dao's points in init(PathDao), so those points are not pushed back
     * into the same dao twice.
     */
    private boolean mIsBuildFromDao;

    private String TAG = Pencil.class.getSimpleName();

    private transient Object LOCKER = new Object();

    /**
     * Starting capacity of mMyPoints and the step it grows by when full.
     */
    protected final int DEFAULT_POINT_NUMBER = 100;

    /**
     * Movement in pixels, on either axis, that endStroke needs before it adds a curve instead of
     * the short dot line.
     */
    protected final int MIN_START_DRAWING_WIDTH = 4;

    /**
     * Only the first mPointCount slots hold points. Later slots stay null until endStroke trims
     * the array to its exact length.
     */
    protected MyPoint[] mMyPoints;
    private MyRectF mInitDrawRectF;

    protected int mPointCount;

    /**
     * Reference width for stroke scaling. The drawn width is drawRect.width() * mStrokeWidth /
     * mInitBoardWidth * pressure.
     */
    private int mInitBoardWidth;
    /**
     * Rect the point coordinates belong to; drawShape and drawWithScale map it onto the rect they
     * are given.
     */
    private MyRectF mDrawRectF;
    /**
     * Rotation at creation, compared with the new rotation in rotate to pick the aspect ratio.
     */
    private int mInitRotation;
    /**
     * Rotation applied last; rotate turns the points only by the difference from it.
     */
    private int mLastRotation;

    /**
     * Aspect-ratio factor computed by the last rotate call.
     */
    private float scale = 1;

    public Pencil() {
        super(0, 0);
        mMyPoints = new MyPoint[DEFAULT_POINT_NUMBER];

        mDao = PathDaoPool.obtain();
    }

    public Pencil(int color, float strokeWidth) {
        super(color, strokeWidth);
        mMyPoints = new MyPoint[DEFAULT_POINT_NUMBER];

        mDao = PathDaoPool.obtain();
    }

    /**
     * Copy gets a new id, a point array trimmed to mPointCount, its own paths and a dao holding the
     * source's points, as clone() gives. The MyPoint objects and the rects are shared with the
     * source, so moving points in one (rotate) moves them in both.
     */
    public Pencil(Pencil pencil) {
        super(pencil.mColor, pencil.mStrokeWidth);
        // A fresh id keeps the copy a separate shape from the source.
        _id = UUID.randomUUID().toString();
        this.mPointCount = pencil.mPointCount;
        mMyPoints = new MyPoint[mPointCount];
        // Copies references only, so the copy and the source share the same MyPoint objects.
        System.arraycopy(pencil.mMyPoints, 0, this.mMyPoints, 0, mPointCount);

        mPath = new MyPath(pencil.mPath);
        mInitPath = new MyPath(pencil.mInitPath);
        mInitDrawRectF = pencil.mInitDrawRectF;
        mDrawRectF = pencil.mDrawRectF;
        mInitBoardWidth = pencil.mInitBoardWidth;
        mInitRotation = pencil.mInitRotation;
        mLastRotation = pencil.mLastRotation;
        if (pencil.mIsEraser) {
            updateAsEraser();
        }
        // Gets a dao of its own, filled with the source's rect and integer points.
        mDao = PathDaoPool.obtain();
        if (pencil.mDao != null) {
            mDao.setRectF(new RectF(pencil.mDao.getRectF()));
            for (Point point : pencil.mDao.getList()) {
                mDao.push(point.x, point.y);
            }
        }
    }

    /**
     * Sets color and width before reset(), because reset() applies them to the paint; the
     * rotations are set after, because reset() clears them.
     */
    public void init(int color, float width, int initRotation) {
        mColor = color;
        mStrokeWidth = width;
        mPaint.setColor(mColor);
        reset();
        mInitRotation = initRotation;
        mLastRotation = initRotation;
        mDao = PathDaoPool.obtain();
    }

    public void setInitBoardWidth(int initBoardWidth) {
        mInitBoardWidth = initBoardWidth;
    }

    public void updateAsEraser() {
        mIsEraser = true;
        mPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode with a transparent color makes drawing wipe pixels to transparent instead of
        // painting.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mPaint.setXfermode(porterDuffXfermode);
    }

    /**
     * Replays the dao's points with pressure 1: the first point goes to startStroke, the middle
     * points to continueStroke and the last to endStroke. With 5 points that is index 0, then 1 to
     * 3, then 4. With one point, start and end are the same spot, so endStroke draws a dot.
     */
    public void init(PathDao dao) {
        reset();
        // Set after reset(), because reset() clears it; the replay below must not push points into
        // the dao it reads.
        mIsBuildFromDao = true;
        mDao = dao;
        mColor = dao.getColor();
        mStrokeWidth = dao.getWidth();
        mInitDrawRectF = new MyRectF(dao.getRectF());
        mLastRotation = dao.getRotation();
        mInitRotation = dao.getInitRotation();
        mPaint.setColor(mColor);
        mPaint.setStrokeWidth(mStrokeWidth);
        List<Point> list = dao.getList();
        if (list.size() > 0) {
            Point startPoint =
                    list.get(0);
            Point endPoint = startPoint;
            if (list.size() > 0) {
                endPoint = list.get(list.size() - 1);
            }
            startStroke(startPoint.x, startPoint.y, 1);
            for (int i = 1; i < list.size() - 1; i++) {
                Point point = list.get(i);
                continueStroke(point.x, point.y, 1);
            }
            endStroke(endPoint.x, endPoint.y, 1);
        }
    }

    /**
     * Needs mPath and mCurrentPath from initPaint; gives the shape a new id and clears points,
     * paths and rotations.
     */
    private void reset() {
        mInitRotation = 0;
        mLastRotation = 0;
        mPointCount = 0;
        mIsSelected = false;
        _id = UUID.randomUUID().toString();
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setColor(mColor);
        mPath.reset();
        mCurrentPath.reset();
        mIsBuildFromDao = false;
    }

    /**
     * Creates the paths together with the paint; readObject calls this to rebuild both after
     * deserialization.
     */
    @Override
    protected void initPaint() {
        super.initPaint();
        mPath = new MyPath();
        mCurrentPath = new MyPath();
    }

    @Override
    public void drawShape(Canvas canvas, RectF drawRect) {
        if (mInitPath == null || mPath == null) {
            return;
        }
        Matrix poisitionMatrix = new Matrix();
        // Example: mDrawRectF is (0,0,100,200) and drawRect is (50,50,250,450). The translate is
        // (50,50) and the scale is 2 around (50,50), so point (10,20) maps to (70,90).
        poisitionMatrix.postTranslate(drawRect.left - mDrawRectF.left, drawRect.top - mDrawRectF.top);
        poisitionMatrix.postScale(drawRect.width() / mDrawRectF.width(), drawRect.height() / mDrawRectF.height(), drawRect.left, drawRect.top);

        mPath.set(mInitPath);
        mPath.transform(mRotateMatrix);
        mPath.transform(poisitionMatrix);
        drawFullPath(canvas, drawRect, poisitionMatrix);
    }

    /**
     * Halving the rect width and height makes the pivot the centre of a rect at the origin; a
     * 100x200 rect gives the pivot (50,100). It rotates, then scales about the same pivot, and
     * changes every point in place. It walks the whole array, so the array must already be trimmed
     * by endStroke and hold no null slots.
     */
    private void rotationAndScale(int rotation, float scale, float pivotX, float pivotY) {
        Matrix rotateMatrix = new Matrix();
        Matrix scaleMatrix = new Matrix();
        this.scale = scale;
        pivotX /= 2;
        pivotY /= 2;
        rotateMatrix.postRotate(rotation, pivotX, pivotY);
        scaleMatrix.setScale(scale, scale, pivotX, pivotY);
        for (MyPoint point : mMyPoints) {
            float[] aa = {point.mPx, point.mPy};
            rotateMatrix.mapPoints(aa);
            scaleMatrix.mapPoints(aa);
            point.mPx = aa[0];
            point.mPy = aa[1];
        }
    }

    /**
     * Draws the stroke one segment at a time, so each segment gets a width from its own point's
     * pressure. Example: drawRect width 500, stroke width 4, board width 1000 and pressure 0.5
     * give a width of 1. A segment with pressure 0 is skipped, and the eraser always uses pressure
     * 1.
     */
    private void drawFullPath(Canvas canvas, RectF drawRect, Matrix positionMatrix) {
        float pressurePressure;
        Path path = new Path();
        mPencilPathHelper.reset();
        for (int i = 2; i < mPointCount; i++) {
            pressurePressure = mPencilPathHelper.buildPath(path, mMyPoints, i);
            if (pressurePressure > 0) {
                if (mIsEraser) {
                    pressurePressure = 1;
                }
                mPaint.setStrokeWidth(drawRect.width() * mStrokeWidth / mInitBoardWidth * pressurePressure);
                path.transform(positionMatrix);
                canvas.drawPath(path, mPaint);
                mPaint.setStrokeWidth(mStrokeWidth);
            }
        }
    }

    @Override
    public void drawShape(Canvas canvas, RectF drawRect, float strokeScale) {
        if (mPaint == null) {
            return;
        }
        // The scaled width is set before delegating and put back after, so the paint keeps its
        // base width between draws.
        mPaint.setStrokeWidth(strokeScale * mStrokeWidth);
        drawShape(canvas, drawRect);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public void directoryDraw(Canvas canvas) {
        if (null == canvas) {
            return;
        }

        RectF bounds = new RectF();
        mPath.computeBounds(bounds, false);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Draws mPath without mapping, with the paint width multiplied by scale for this call only.
     */
    public void drawWithScale(Canvas canvas, float scale) {
        if (null == canvas) {
            return;
        }
        mPaint.setStrokeWidth(scale * mStrokeWidth);
        canvas.drawPath(mPath, mPaint);
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    /**
     * Draws only the newest segment, from the last two points, mapped onto drawRect. At least 2
     * points are needed because buildPath reads count-2. The helper's saved midpoint links calls
     * made in a row.
     */
    public void drawWithScale(Canvas canvas, float scale, RectF drawRect) {
        if (null == canvas || mPointCount < 2) {
            return;
        }
        mTempMatrix.reset();
        mTempMatrix.postTranslate(drawRect.left - mDrawRectF.left, drawRect.top - mDrawRectF.top);
        mTempMatrix.postScale(drawRect.width() / mDrawRectF.width(), drawRect.height() / mDrawRectF.height(), drawRect.left, drawRect.top);
        float pressurePressure = mPencilPathHelper.buildPath(mTempPath, mMyPoints, mPointCount);
        mTempPath.transform(mTempMatrix);
        if (pressurePressure > 0) {
            if (mIsEraser) {
                pressurePressure = 1;
            }
            mPaint.setStrokeWidth(drawRect.width() * mStrokeWidth / mInitBoardWidth * scale * pressurePressure);
            canvas.drawPath(mTempPath, mPaint);
            mPaint.setStrokeWidth(mStrokeWidth);
        }

    }

    @Override
    public void startStroke(float x, float y, float pressure) {
        // Both paths are cleared so a reused Pencil does not keep the previous stroke.
        mPath.reset();
        mCurrentPath.reset();
        super.startStroke(x, y, pressure);
        mPath.moveTo(x, y);
        mLastPointX = x;
        mLastPointY = y;
        savePointsToArray(x, y, pressure);
        if (!mIsBuildFromDao) {
            // The dao stores coordinates truncated to int, so reloaded points can differ by less
            // than a pixel.
            mDao.push((int) x, (int) y);
        }
    }

    @Override
    public Rect continueStroke(float x, float y, float pressure) {
        Rect affectedRect = new Rect();
        // Built before quadTo from the segment about to be added: previous point, midpoint and
        // last point. Example: previous (10,10), new (30,50), last (0,0) give (0,0,20,30), padded
        // to (-100,-100,120,130).
        Rect shapeBound = pointsToRect((int) mPreviousX, (int) mPreviousY,
                (int) (mPreviousX + x) / 2, (int) (mPreviousY + y) / 2,
                (int) mLastPointX, (int) mLastPointY);
        quadTo(x, y);
        savePointsToArray(x, y, pressure);
        if (!mIsBuildFromDao) {
            mDao.push((int) x, (int) y);
        }

        affectedRect.set(shapeBound.left - AFFECTED_RECT_WEIGHT,
                shapeBound.top - AFFECTED_RECT_WEIGHT,
                shapeBound.right + AFFECTED_RECT_WEIGHT,
                shapeBound.bottom + AFFECTED_RECT_WEIGHT);

        return affectedRect;
    }

    @Override
    public Rect endStroke(float x, float y, float pressure) {
        float deltaX = Math.abs(x - mPreviousX);
        float deltaY = Math.abs(y - mPreviousY);

        // Moving more than 4 pixels on either axis adds a final curve; otherwise a line to x+0.1
        // makes a visible dot.
        if (deltaX > MIN_START_DRAWING_WIDTH || deltaY > MIN_START_DRAWING_WIDTH) {
            quadTo(x, y);
            savePointsToArray(x, y, pressure);
        } else {
            // very short stroke: nudge the end point so a visible dot is drawn
            mPath.lineTo(x + ADJUST_X, y);
            mCurrentPath.reset();
            mCurrentPath.moveTo(mPreviousX, mPreviousY);
            mCurrentPath.lineTo(x + ADJUST_X, y);
            savePointsToArray(x + ADJUST_X, y, pressure);
        }

        // Trims the point array to the exact count, so rotate, serialization and clone see no null
        // slots.
        MyPoint[] pointsArray = new MyPoint[mPointCount];
        System.arraycopy(mMyPoints, 0, pointsArray, 0, mPointCount);
        mMyPoints = pointsArray;
        if (!mIsBuildFromDao) {
            mDao.push((int) x, (int) y);
        }


        RectF bounds = new RectF();
        mPath.computeBounds(bounds, false);

        // Takes the snapshot that drawShape maps from later.
        mInitPath.reset();
        mInitPath.set(mPath);
        return getBounds();
    }

    @Override
    public Rect getBounds() {
        MyRectF bounds = new MyRectF();
        mPath.computeBounds(bounds, false);
        int widthWithBounds = (int) (mStrokeWidth + BOUNDS_WEIGHT);
        if (mIsSelected) {
            widthWithBounds += AFFECTED_RECT_WEIGHT;
        }
        return new Rect((int) (bounds.left - widthWithBounds),
                (int) (bounds.top - widthWithBounds),
                (int) (bounds.right + widthWithBounds),
                (int) (bounds.bottom + widthWithBounds));
    }

    /**
     * Smallest rect holding three points (x0,y0), (x1,y1), (x2,y2).
     */
    private Rect pointsToRect(int x0, int y0, int x1, int y1,
                              int x2, int y2) {
        Rect rect = new Rect();
        if (x0 <= x1) {
            rect.left = x0;
            rect.right = x1;
        } else {
            rect.left = x1;
            rect.right = x0;
        }

        if (x2 <= rect.left) {
            rect.left = x2;
        }
        if (x2 >= rect.right) {
            rect.right = x2;
        }

        if (y0 <= y1) {
            rect.top = y0;
            rect.bottom = y1;
        } else {
            rect.top = y1;
            rect.bottom = y0;
        }

        if (y2 <= rect.top) {
            rect.top = y2;
        }
        if (y2 >= rect.bottom) {
            rect.bottom = y2;
        }

        return rect;
    }

    /**
     * Midpoint smoothing: it curves from the last midpoint, with the previous raw point as
     * control, to the midpoint of the previous and new points. Previous (10,10) and new (30,50)
     * end the curve at (20,30). mCurrentPath receives only this segment.
     */
    private void quadTo(float x, float y) {
        float newPointX = (mPreviousX + x) / 2;
        float newPointY = (mPreviousY + y) / 2;

        if (mCurrentPath == null) {
            mCurrentPath = new MyPath();
        }
        mCurrentPath.reset();
        mCurrentPath.moveTo(mLastPointX, mLastPointY);
        mLastPointX = newPointX;
        mLastPointY = newPointY;

        mPath.quadTo(mPreviousX, mPreviousY, newPointX, newPointY);
        mCurrentPath.quadTo(mPreviousX, mPreviousY, newPointX, newPointY);
        mPreviousX = x;
        mPreviousY = y;
    }

    protected void savePointsToArray(float x, float y, float pressure) {
        enlargePointArrayIfNessary();

        MyPoint myPoint = new MyPoint();
        myPoint.mPx = x;
        myPoint.mPy = y;
        // Pressure is capped at 1; values under 1 are kept as they are.
        myPoint.mPressure = (pressure > 1 ? 1 : pressure);
        mMyPoints[mPointCount++] = myPoint;
    }

    protected void enlargePointArrayIfNessary() {
        // Grows by 100 slots when full, for example from 100 to 200, keeping the existing points.
        if (mPointCount >= mMyPoints.length) {
            MyPoint[] newPoints = new MyPoint[mMyPoints.length + DEFAULT_POINT_NUMBER];

            System.arraycopy(mMyPoints, 0, newPoints, 0, mPointCount);
            mMyPoints = newPoints;
        }
    }

    /**
     * Returns the live array, not a copy; the trailing slots may be null before endStroke.
     */
    public MyPoint[] getPoints() {
        return mMyPoints;
    }

    public int getPointCount() {
        return mPointCount;
    }

    /**
     * Rebuilds mPath by replaying quadTo over the stored points from the first one. It adds the
     * short ADJUST_X line when the last point is within MIN_START_DRAWING_WIDTH of (mPreviousX,
     * mPreviousY).
     */
    private void rebuildPath() {
        mPath.reset();
        if (mMyPoints.length <= 0) {
            return;
        }

        MyPoint startPoint = mMyPoints[0];
        mPreviousX = startPoint.mPx;
        mPreviousY = startPoint.mPy;
        mPath.moveTo(mPreviousX, mPreviousY);

        for (int i = 1; i < mPointCount; i++) {
            quadTo(mMyPoints[i].mPx, mMyPoints[i].mPy);
        }

        if (mPointCount > 0) {
            float deltaX = Math.abs(mMyPoints[mPointCount - 1].mPx - mPreviousX);
            float deltaY = Math.abs(mMyPoints[mPointCount - 1].mPy - mPreviousY);
            if (deltaX < MIN_START_DRAWING_WIDTH
                    && deltaY < MIN_START_DRAWING_WIDTH) {
                mPath.lineTo(mMyPoints[mPointCount - 1].mPx + ADJUST_X,
                        mMyPoints[mPointCount - 1].mPy);
            }
        }
    }

    @SuppressWarnings("unused")
    private void mapTrace(Matrix matrix) {
        for (int i = 0; i < mPointCount; i++) {
            float[] aa = {mMyPoints[i].mPx, mMyPoints[i].mPy};
            matrix.mapPoints(aa);
            mMyPoints[i].mPx = aa[0];
            mMyPoints[i].mPy = aa[1];
        }
    }

    @Override
    public void setPaintRect(RectF rect) {
        // Sets both the initial and the current rect, and gives the dao its own copy; an eraser
        // also takes its board width from the rect width.
        mInitDrawRectF = new MyRectF(rect);
        mDrawRectF = new MyRectF(mInitDrawRectF);
        mDao.setRectF(new RectF(rect));
        if (mIsEraser) {
            mInitBoardWidth = (int) rect.width();
        }
    }

    @Override
    public void setDrawRect(RectF drawRect) {
    }

    @Override
    public void setInitRotation(int rotation) {
        mInitRotation = rotation;
        mLastRotation = rotation;
    }

    /**
     * scale is the height-to-width ratio of the draw rect in its initial orientation; it is
     * inverted when the rotation differs from the initial one by a multiple of 180. Example: a
     * 100x200 rect at initial rotation 0 gives 2 when rotated to 90 and 0.5 when rotated back to
     * 0. The step applied is (rotation - mLastRotation + 360) % 360, so going from 270 to 0 turns
     * the points by 90.
     */
    @Override
    public void rotate(int rotation) {
        float drawHeight = 0f;
        float drawWidth = 0f;
        if (mInitRotation % 180 == 0) {
            drawHeight = mDrawRectF.height();
            drawWidth = mDrawRectF.width();
        } else {
            drawHeight = mDrawRectF.width();
            drawWidth = mDrawRectF.height();
        }
        scale = drawHeight / drawWidth;
        if ((rotation - mInitRotation) % 180 == 0) {
            scale = 1.0f / scale;
        }
        Log.e(TAG, "scale" + scale);
        int rotate = (rotation - mLastRotation + 360) % 360;
        rotationAndScale(rotate, scale, mInitDrawRectF.width(), mInitDrawRectF.height());
        rebuildPath();
        mInitPath.set(mPath);
        mLastRotation = rotation;
    }


    @Override
    public PathDao saveToDao() {
        // When rotated, the rect is turned back around the origin before it is stored; a last
        // rotation of 90 gives an inverse of 270.
        if (0 != mLastRotation) {
            int inverseRotation = (360 - mLastRotation) % 360;
            Matrix m = new Matrix();
            m.postRotate(inverseRotation);
            MyRectF MyRectF = new MyRectF(mDrawRectF);
            m.mapRect(MyRectF);
            mDao.setRectF(MyRectF);
        }
        mDao.setRotation(mLastRotation);
        mDao.setInitRotation(mInitRotation);
        mDao.setColor(mColor);
        mDao.setWidth((int) mStrokeWidth);

        // Returns the live dao, the same object that destroy gives back to the pool.
        return mDao;
    }

    @Override
    public void destroy() {
        // Neither the dao nor this Pencil may be used after it goes back to its pool.
        PathDaoPool.recycle(mDao);
        PencilShapePool.recycle(this);
    }

    @Override
    public MyPoint getPreviousPoint() {
        // The last recorded point; calling this with no points throws.
        if (mPointCount <= 0) {
            throw new IllegalStateException("shold not call getPreviousPoint when there is no points.");
        }
        return mMyPoints[mPointCount - 1];
    }

    @Override
    public void drawCurrenPath(Canvas canvas) {
        if (mCurrentPath == null || null == canvas) {
            return;
        }

        canvas.drawPath(mCurrentPath, mPaint);
    }


    private void writeObject(ObjectOutputStream out)
            throws IOException {

        // mDao and LOCKER are transient and not written; the points, paths and rects go through
        // default serialization.
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        in.defaultReadObject();

        // Rebuilds the paint and paths first, then the eraser mode, and then mPath from the
        // points, so mInitPath is taken from the restored stroke.
        initPaint();
        if (mIsEraser) {
            updateAsEraser();
        }

        rebuildPath();
        mInitPath.reset();
        mInitPath.set(mPath);
        LOCKER = new Object();
    }

    /**
     * Returns null when the path bounds miss eraseRect. Otherwise, each run of points outside the
     * rect becomes a new pooled pencil with the same color, width and initial rotation. A point
     * inside the rect ends the current run at that point's coordinates. Example: with points A B C
     * D E and only C inside, the pieces are A-B ending at C, and D-E.
     */
    public ArrayList<Pencil> splitPencil(RectF eraseRect) {
        ArrayList<Pencil> pencils = null;
        RectF pencilRect = new RectF();
        mPath.computeBounds(pencilRect, false);
        if (RectF.intersects(pencilRect, eraseRect)) {
            pencils = new ArrayList<Pencil>();
            Pencil newPencil = null;
            MyPoint point;
            boolean isNew = false;
            for (int i = 0; i < mPointCount; i++) {
                point = mMyPoints[i];
                if (null == point) {
                    continue;
                }
                if (isInterPoint(point, eraseRect)) {
                    if (!isNew)
                        continue;
                    newPencil.endStroke(point.mPx, point.mPy, point.mPressure);
                    pencils.add(newPencil);
                    isNew = false;
                } else {
                    if (!isNew) {
                        newPencil = PencilShapePool.obtain(mPaint.getColor(),
                                mPaint.getStrokeWidth(), ToolType.BRUSH, mInitRotation);
                        newPencil.startStroke(point.mPx, point.mPy, point.mPressure);
                        isNew = true;
                    } else if (i != (mPointCount - 1)) {
                        newPencil.continueStroke(point.mPx, point.mPy, point.mPressure);
                    } else {
                        newPencil.endStroke(point.mPx, point.mPy, point.mPressure);
                        pencils.add(newPencil);
                    }
                }
            }
        }
        return pencils;
    }

    /**
     * The inequalities are strict, so a point on the rect's edge counts as outside.
     */
    private boolean isInterPoint(MyPoint point, RectF rect) {
        boolean isInter = false;
        if (point.mPx > rect.left && point.mPx < rect.right
                && point.mPy > rect.top && point.mPy < rect.bottom) {
            isInter = true;
        }
        return isInter;
    }

    public boolean isInRect(RectF rect) {
        RectF shaperect = new RectF();
        mPath.computeBounds(shaperect, false);
        // The path bounds must lie strictly inside rect; touching an edge returns false.
        if (shaperect.left > rect.left && shaperect.right < rect.right && shaperect.top > rect.top && shaperect.bottom < rect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Uses the array as given and counts every slot, so no slot may be null.
     */
    public void setPoints(MyPoint[] points) {
        mMyPoints = points;
        mPointCount = mMyPoints.length;
        rebuildPath();
    }

    /**
     * Starts from super.clone(), then gives the copy its own id, trimmed point array, paths and
     * dao. Fields not replaced here stay as super.clone() left them, so the MyPoint objects are
     * shared. Returns null if cloning throws.
     */
    @Override
    public IShape clone() {
        Pencil pencil = null;
        try {
            pencil = (Pencil) super.clone();
            pencil._id = UUID.randomUUID().toString();

            pencil.mMyPoints = new MyPoint[mPointCount];
            System.arraycopy(mMyPoints, 0, pencil.mMyPoints, 0, mPointCount);

            pencil.mPath = new MyPath(mPath);
            pencil.mInitPath = new MyPath(mInitPath);
            pencil.mCurrentPath = new MyPath(mCurrentPath);
            pencil.mDao = PathDaoPool.obtain();
            if (mDao != null) {
                pencil.mDao.setRectF(new RectF(mDao.getRectF()));
                for (Point point : mDao.getList()) {
                    pencil.mDao.push(point.x, point.y);
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return pencil;
    }

    @Override
    public void buildFromDao(PathDao dao) {
    }

}
