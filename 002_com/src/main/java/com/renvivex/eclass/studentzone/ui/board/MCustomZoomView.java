/*
 * Draws a four-cornered selection frame over a dimmed overlay and lets the user reshape it by
 * touch. The corners live in rect_FourCorner_coordinate. onSizeChanged sets them up as a centred
 * half-size rectangle, and onDraw cuts that quadrilateral out of the overlay and marks each
 * corner. onTouchEvent picks a mode on ACTION_DOWN (edge, corner or interior) and applies each
 * ACTION_MOVE delta to the matching corners. It then clamps them to the view and copies them into
 * temp_rect_FourCorner_coordinate, the scratch copy that judgeCanMove uses to test a candidate
 * corner position with cross products before accepting it. Callers read the corners through
 * getFourCornerCoordinate or getScaleCoordinate, can switch on coordinate labels and a thirds
 * grid, and can spin the whole view with an endless rotation animation.
 */
package com.renvivex.eclass.studentzone.ui.board;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renvivex.eclass.studentzone.R;
import com.renvivex.eclass.studentzone.common.utils.DensityUtils;

public class MCustomZoomView extends View {
    /**
     * Set to true on each ACTION_MOVE handled in interior or corner mode, and in edge mode unless
     * the edge step is refused; nothing in this class sets it back to false.
     */
    public boolean isMoved = false;
    /**
     * Position of the previous touch event; each ACTION_MOVE shifts the frame by the distance from
     * here to the current position, then overwrites it.
     */
    float mLastPressX;
    float mLastPressY;
    /**
     * Current touch position, clamped into 0..viewWidth and 0..viewHeight before use; judgeCanMove
     * also reads these fields directly to build its candidate corner.
     */
    float mCurrentPressX;
    float mCurrentPressY;

    /**
     * Corner points as {x, y} pairs: index 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right.
     * The array stays null until onSizeChanged fills it, so drawing and touch handling depend on a
     * size having been assigned first.
     */
    private float[][] rect_FourCorner_coordinate;
    /**
     * rectPaint strokes the outline, cornerPaint fills the corner dots, insideCornerPaint fills
     * the larger discs under them, textPaint draws the coordinate labels and mappingLinePaint
     * draws the thirds grid.
     */
    private Paint rectPaint, cornerPaint, insideCornerPaint, textPaint, mappingLinePaint;
    /**
     * isOpenAnima decides whether an ended animation restarts; isDrawPonit and isDrawMapLine
     * switch the corner labels and the thirds grid in onDraw.
     */
    private boolean isOpenAnima;
    private boolean isDrawPonit;
    private boolean isDrawMapLine;
    /**
     * Field initializers run after the View superclass constructor, so getContext() already
     * returns the context here; cornerLength then becomes 30 density units in pixels, for example
     * 60 px at density 2.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;
    private float cornerLength = density * 30f;
    /**
     * Both radii pass through DensityUtils.dip2px in onDraw; the inside radius is the larger one,
     * so its background-coloured disc shows as a ring around the smaller coloured dot drawn over
     * it.
     */
    private float cornerRadius = 8f;
    private float insideCornerRadius = 13.33f;

    /**
     * Endless spin of the whole view, built by toolLoadRotateAnimation.
     */
    private ObjectAnimator objectAnimator;
    public RotateType rotateType = RotateType.NULL;
    /**
     * Fill paint that gets the DST_OUT xfermode in onDraw and erases the frame area from the dim
     * layer.
     */
    private Paint paint = new Paint();

    private float viewWidth;//view的宽度
    private float viewHeight;//view的高度
    //    0 普通状态 1 点内部 2 点在四角 3 点在四线
    private int operatingStatus = 0;
    /**
     * Edge grabbed by the current press: -1 none, 0 left, 1 top, 2 right, 3 bottom; set by
     * toolPointIsInBorderline and reset on ACTION_UP.
     */
    private int borderlineStatus = -1;
    /**
     * Index of the grabbed corner, -1 when none; set by toolPointIsInCorner and reset on
     * ACTION_UP.
     */
    private int cornerStatus = -1;

    private Xfermode xfermode;

    /**
     * Scratch copy of the corners where judgeCanMove places a candidate position to test;
     * syncTempCoordinate resets it to the real corners so each test starts from the current shape.
     */
    private float[][] temp_rect_FourCorner_coordinate = new float[4][2];

    private boolean toolHorOrVer(float x, float y, float mLastPressX, float mLastPressY) {
        return false;
    }

    /**
     * Notified on ACTION_DOWN when the press grabs an edge or a corner, but not when it lands
     * inside the frame.
     */
    public static interface IDragListener {

        void onDraging();
    }

    private IDragListener dragListener;

    private Context context;

    /**
     * Assigns the context field before initPaint, because the paints resolve their colours through
     * it; unlike the attribute constructor, this one leaves the focus settings unchanged.
     */
    public MCustomZoomView(Context context) {
        super(context);
        this.context = context;
        initPaint();
        toolLoadRotateAnimation();
    }

    /**
     * Makes the view focusable, including in touch mode, before building the paints and the
     * animator in the same order as the other constructor.
     */
    public MCustomZoomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        initPaint();
        toolLoadRotateAnimation();
    }

    /**
     * Rebuilds the frame on every size change as a centred rectangle with half the view's width
     * and height; a 400 by 800 view gets corners (100,200), (100,600), (300,200) and (300,600).
     * Any shape the user dragged is replaced, and the scratch copy is filled to match.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        rect_FourCorner_coordinate = new float[][]{
                {viewWidth / 4, viewHeight / 4},    //四角坐标点，最初始的值
                {viewWidth / 4, viewHeight / 4 * 3},
                {viewWidth / 4 * 3, viewHeight / 4},
                {viewWidth / 4 * 3, viewHeight / 4 * 3}
        };
        for (int i = 0; i < rect_FourCorner_coordinate.length; i++) {
            for (int j = 0; j < rect_FourCorner_coordinate[i].length; j++) {
                temp_rect_FourCorner_coordinate[i][j] = rect_FourCorner_coordinate[i][j];
            }
        }
    }

    /**
     * Returns a new array with every corner scaled about the origin (0,0) and leaves the frame
     * itself unchanged; with scale 2 the corner (100,200) maps to (200,400). The corner field must
     * already be filled by onSizeChanged.
     */
    public float[][] getScaleCoordinate(float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, 0, 0);
        float[][] temp_coordinate = new float[4][2];
        for (int i = 0; i < rect_FourCorner_coordinate.length; i++) {
            System.arraycopy(rect_FourCorner_coordinate[i], 0, temp_coordinate[i], 0, rect_FourCorner_coordinate[i].length);
            matrix.mapPoints(temp_coordinate[i]);
        }
        return temp_coordinate;
    }

    /**
     * Rotates every corner in place by degree about the pivot (cx/2, cy/2), then scales it about
     * the same pivot, then shifts it so the pivot lands on the centre of a width by height area.
     */
    private void coordinateRotationAndScale(int degree, float scale, float width, float height, float cx, float cy) {
        Matrix matrix = new Matrix();
        float centre_X = cx / 2;
        float cecntre_Y = cy / 2;
        matrix.setScale(scale, scale, centre_X, cecntre_Y);//缩放矩阵
        Matrix translate_matrix = new Matrix();
        // Positive degrees turn clockwise on screen because screen y grows downward; each point is
        // rotated before it is scaled below.
        translate_matrix.postRotate(degree, centre_X, cecntre_Y);
        for (float[] coordinate : rect_FourCorner_coordinate) {
            translate_matrix.mapPoints(coordinate);
            matrix.mapPoints(coordinate);
            // Moving the pivot to (width/2, height/2) recentres the result; with cx 800 the pivot
            // x is 400, and with width 600 a point at the pivot's x ends at 300.
            coordinate[0] -= centre_X;
            coordinate[1] -= cecntre_Y;
            coordinate[0] += width / 2;
            coordinate[1] += height / 2;
        }
        // After a clockwise quarter turn the old bottom-left corner sits top-left, so the array is
        // reordered to keep index 0 top-left, 1 bottom-left, 2 top-right and 3 bottom-right, which
        // every hit test and draw call assumes; only this case resyncs the scratch copy.
        if (degree == 90) {
            rect_FourCorner_coordinate = new float[][]{
                    {rect_FourCorner_coordinate[1][0], rect_FourCorner_coordinate[1][1]},
                    {rect_FourCorner_coordinate[3][0], rect_FourCorner_coordinate[3][1]},
                    {rect_FourCorner_coordinate[0][0], rect_FourCorner_coordinate[0][1]},
                    {rect_FourCorner_coordinate[2][0], rect_FourCorner_coordinate[2][1]}
            };
            for (int j = 0; j < rect_FourCorner_coordinate.length; j++) {
                for (int k = 0; k < rect_FourCorner_coordinate[j].length; k++) {
                    temp_rect_FourCorner_coordinate[j][k] = rect_FourCorner_coordinate[j][k];
                }
            }
        }
    }

    /**
     * Paints a translucent black layer over the whole view and erases the quadrilateral from it so
     * the content below shows through. It then strokes the outline and marks each corner with a
     * background-coloured disc under a smaller coloured dot, adding labels and the thirds grid
     * when their flags are on.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onDraw(Canvas canvas) {
        // The offscreen layer makes the DST_OUT erase below act only on the overlay painted into
        // this layer.
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawColor(Color.parseColor("#80000000"));//背景颜色
        paint.setXfermode(xfermode);
        // The path visits corners 0, 1, 3, 2, that is top-left, bottom-left, bottom-right,
        // top-right, so it traces the outline instead of crossing itself as array order would.
        Path path = new Path();
        path.moveTo(rect_FourCorner_coordinate[0][0], rect_FourCorner_coordinate[0][1]);
        path.lineTo(rect_FourCorner_coordinate[1][0], rect_FourCorner_coordinate[1][1]);
        path.lineTo(rect_FourCorner_coordinate[3][0], rect_FourCorner_coordinate[3][1]);
        path.lineTo(rect_FourCorner_coordinate[2][0], rect_FourCorner_coordinate[2][1]);
        path.close();
        // With the DST_OUT paint this clears the dim overlay inside the outline; the next draw
        // strokes the border on top of the cleared area.
        canvas.drawPath(path, paint);
        canvas.drawPath(path, rectPaint);
        //四角底圆
        canvas.drawCircle(rect_FourCorner_coordinate[0][0], rect_FourCorner_coordinate[0][1], DensityUtils.INSTANCE.dip2px(context, insideCornerRadius), insideCornerPaint);
        canvas.drawCircle(rect_FourCorner_coordinate[1][0], rect_FourCorner_coordinate[1][1], DensityUtils.INSTANCE.dip2px(context, insideCornerRadius), insideCornerPaint);
        canvas.drawCircle(rect_FourCorner_coordinate[2][0], rect_FourCorner_coordinate[2][1], DensityUtils.INSTANCE.dip2px(context, insideCornerRadius), insideCornerPaint);
        canvas.drawCircle(rect_FourCorner_coordinate[3][0], rect_FourCorner_coordinate[3][1], DensityUtils.INSTANCE.dip2px(context, insideCornerRadius), insideCornerPaint);

        // The coloured dots come after the larger background discs so they sit on top of them.
        canvas.drawCircle(rect_FourCorner_coordinate[0][0], rect_FourCorner_coordinate[0][1], DensityUtils.INSTANCE.dip2px(context, cornerRadius), cornerPaint);
        canvas.drawCircle(rect_FourCorner_coordinate[1][0], rect_FourCorner_coordinate[1][1], DensityUtils.INSTANCE.dip2px(context, cornerRadius), cornerPaint);
        canvas.drawCircle(rect_FourCorner_coordinate[2][0], rect_FourCorner_coordinate[2][1], DensityUtils.INSTANCE.dip2px(context, cornerRadius), cornerPaint);
        canvas.drawCircle(rect_FourCorner_coordinate[3][0], rect_FourCorner_coordinate[3][1], DensityUtils.INSTANCE.dip2px(context, cornerRadius), cornerPaint);
        if (isDrawPonit) {
            toolDrawPoint(canvas);
        }
        if (isDrawMapLine) {
            toolDrawMapLine(canvas);
        }
    }

    /**
     * Builds every paint from the context field, so it must run after that field is assigned;
     * colours come from app resources and widths from DensityUtils.dip2px or from density.
     */
    private void initPaint() {
        rectPaint = new Paint();
        rectPaint.setColor(ContextCompat.getColor(context, R.color.time_audio_recording));
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setStrokeWidth(DensityUtils.INSTANCE.dip2px(context, 2.67f)); //边框线宽度
        rectPaint.setAntiAlias(true);    //设置画笔为抗锯齿
        rectPaint.setDither(true);
        rectPaint.setStrokeCap(Paint.Cap.ROUND);    //线帽圆滑
        rectPaint.setStrokeJoin(Paint.Join.ROUND);
        //四个角画笔 设置画笔颜色
        cornerPaint = new Paint();
        cornerPaint.setColor(ContextCompat.getColor(context, R.color.time_audio_recording)); //线的颜色
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(DensityUtils.INSTANCE.dip2px(context, 2)); //线宽
        cornerPaint.setAntiAlias(true);    //设置画笔为抗锯齿
        cornerPaint.setDither(true);
        rectPaint.setStrokeCap(Paint.Cap.ROUND);    //线帽圆滑
        rectPaint.setStrokeJoin(Paint.Join.ROUND);
        //四角底圆画笔 设置画笔颜色

        insideCornerPaint = new Paint();
        insideCornerPaint.setColor(ContextCompat.getColor(context, R.color.background));
        insideCornerPaint.setStyle(Paint.Style.FILL);
        insideCornerPaint.setStrokeWidth(DensityUtils.INSTANCE.dip2px(context, 2));
        insideCornerPaint.setAntiAlias(true);
        insideCornerPaint.setDither(true);
        rectPaint.setStrokeCap(Paint.Cap.ROUND);    //线帽圆滑
        rectPaint.setStrokeJoin(Paint.Join.ROUND);

        //文字画笔
        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.background));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(5f * density);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        // The text size is in raw pixels and is not scaled by density.
        textPaint.setTextSize(30);
        rectPaint.setStrokeCap(Paint.Cap.ROUND);    //线帽圆滑
        rectPaint.setStrokeJoin(Paint.Join.ROUND);

        //中间三等分画笔
        mappingLinePaint = new Paint();
        mappingLinePaint.setColor(ContextCompat.getColor(context, R.color.cardview_shadow_start_color));
        mappingLinePaint.setStyle(Paint.Style.FILL);
        mappingLinePaint.setStrokeWidth(1f * density);
        mappingLinePaint.setAntiAlias(true);
        mappingLinePaint.setDither(true);
        mappingLinePaint.setStrokeCap(Paint.Cap.ROUND);    //线帽圆滑
        mappingLinePaint.setStrokeJoin(Paint.Join.ROUND);
        // DST_OUT keeps the destination only where the source is transparent, so drawing the
        // filled path with it erases the overlay inside the frame.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    /**
     * Clamps every corner into the view and returns the live array rather than a copy, so changes
     * a caller makes to it move the frame directly.
     */
    public float[][] getFourCornerCoordinate() {
        adjustBoundary();
        return rect_FourCorner_coordinate;
    }


    /**
     * Runs a small state machine: ACTION_DOWN chooses the mode in operatingStatus, ACTION_MOVE
     * reshapes the frame by the finger's delta under that mode, and ACTION_UP clears all modes. It
     * returns true for every event, so the view keeps receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float mStartX = event.getX();
                float mStartY = event.getY();
                // Edges are tested before corners, so a press 40 density units along an edge from
                // a corner starts an edge drag. That point is inside the 50-unit corner square but
                // past the 30-unit cornerLength.
                if (toolPointIsInBorderline(mStartX, mStartY)) {
                    this.operatingStatus = 3;
                    if (this.dragListener != null) {
                        this.dragListener.onDraging();
                    }
                } else if (toolPointIsInCorner(mStartX, mStartY)) {
                    operatingStatus = 2;
                    if (dragListener != null) dragListener.onDraging();
                } else if (toolPointIsInRect(mStartX, mStartY)) {
                    operatingStatus = 1;
                }
                // Recorded for every press so the first ACTION_MOVE delta is measured from here.
                this.mLastPressX = mStartX;
                this.mLastPressY = mStartY;
                break;
            case MotionEvent.ACTION_MOVE:

                this.mCurrentPressX = event.getX();
                this.mCurrentPressY = event.getY();
                // Clamps the finger into the view; with viewWidth 400, an x of -5 becomes 0 and an
                // x of 420 becomes 400.
                mCurrentPressX = mCurrentPressX > 0 ? mCurrentPressX : 0;
                mCurrentPressX = mCurrentPressX < viewWidth ? mCurrentPressX : viewWidth;
                mCurrentPressY = mCurrentPressY > 0 ? mCurrentPressY : 0;
                mCurrentPressY = mCurrentPressY < viewHeight ? mCurrentPressY : viewHeight;
                //中间移动
                if (operatingStatus == 1) {
                    float moveX = this.mCurrentPressX - this.mLastPressX;
                    float moveY = this.mCurrentPressY - this.mLastPressY;
                    // Each axis is checked on its own, so at a wall the frame can still slide
                    // along the other axis; the shape is kept because all four corners get the
                    // same delta.
                    if (canMoveOnXCoordinate(moveX)) {
                        rect_FourCorner_coordinate[0][0] += moveX;
                        rect_FourCorner_coordinate[1][0] += moveX;
                        rect_FourCorner_coordinate[2][0] += moveX;
                        rect_FourCorner_coordinate[3][0] += moveX;
                    }
                    if (canMoveOnYCoordinate(moveY)) {
                        rect_FourCorner_coordinate[0][1] += moveY;
                        rect_FourCorner_coordinate[1][1] += moveY;
                        rect_FourCorner_coordinate[2][1] += moveY;
                        rect_FourCorner_coordinate[3][1] += moveY;
                    }
                    invalidate();
                    isMoved = true;
                }
                //四角点击
                else if (operatingStatus == 2) {
                    // judgeCanMove tests the candidate position first; a refused step leaves the
                    // corner where it was, yet the last press is still updated below, so that part
                    // of the finger's movement is dropped.
                    if (cornerStatus == 0 && judgeCanMove(0)) {
                        rect_FourCorner_coordinate[0][0] += (mCurrentPressX - mLastPressX);
                        rect_FourCorner_coordinate[0][1] += (mCurrentPressY - mLastPressY);
                    } else if (cornerStatus == 1 && judgeCanMove(1)) {
                        rect_FourCorner_coordinate[1][0] += (mCurrentPressX - mLastPressX);
                        rect_FourCorner_coordinate[1][1] += (mCurrentPressY - mLastPressY);
                    } else if (cornerStatus == 2 && judgeCanMove(2)) {
                        rect_FourCorner_coordinate[2][0] += (mCurrentPressX - mLastPressX);
                        rect_FourCorner_coordinate[2][1] += (mCurrentPressY - mLastPressY);
                    } else if (cornerStatus == 3 && judgeCanMove(3)) {
                        rect_FourCorner_coordinate[3][0] += (mCurrentPressX - mLastPressX);
                        rect_FourCorner_coordinate[3][1] += (mCurrentPressY - mLastPressY);
                    }
                    invalidate();
                    isMoved = true;
                }
                //四边的移动
                else if (operatingStatus == 3) {
                    // A refused edge step returns before the last press is updated and before the
                    // clamp, so the next ACTION_MOVE measures its delta from the older press
                    // point. The test uses both x and y of the delta even though an edge moves
                    // along one axis only.
                    if (toolCornerIsTouch(mCurrentPressX, mCurrentPressY, mLastPressX, mLastPressY)) {
                        // Removes the candidate positions that judgeCanMove left in the scratch
                        // copy.
                        syncTempCoordinate();
                        return true;
                    }
                    // The left edge moves x of corners 0 and 1, the top moves y of 0 and 2, the
                    // right moves x of 2 and 3, and the bottom moves y of 1 and 3.
                    if (borderlineStatus == 0) {
                        rect_FourCorner_coordinate[0][0] += (mCurrentPressX - mLastPressX);
                        rect_FourCorner_coordinate[1][0] += (mCurrentPressX - mLastPressX);
                    } else if (borderlineStatus == 1) {
                        rect_FourCorner_coordinate[0][1] += (mCurrentPressY - mLastPressY);
                        rect_FourCorner_coordinate[2][1] += (mCurrentPressY - mLastPressY);
                    } else if (borderlineStatus == 2) {
                        rect_FourCorner_coordinate[2][0] += (mCurrentPressX - mLastPressX);
                        rect_FourCorner_coordinate[3][0] += (mCurrentPressX - mLastPressX);
                    } else if (borderlineStatus == 3) {
                        rect_FourCorner_coordinate[1][1] += (mCurrentPressY - mLastPressY);
                        rect_FourCorner_coordinate[3][1] += (mCurrentPressY - mLastPressY);
                    }
                    invalidate();
                    isMoved = true;
                }
                this.mLastPressX = this.mCurrentPressX;  //更新上一次触摸位置
                this.mLastPressY = this.mCurrentPressY;
                // Corners can overshoot even with a clamped finger: a corner at x 390 moved by +20
                // in a 400-wide view reaches 410 and is pulled back to 400. The scratch copy is
                // then synced for the next test.
                adjustBoundary();
                syncTempCoordinate();
                break;
            case MotionEvent.ACTION_UP:
                // Clears the mode and the grabbed edge and corner so the next gesture is
                // classified afresh on ACTION_DOWN.
                operatingStatus = 0;
                borderlineStatus = -1;
                cornerStatus = -1;
                break;
        }
        return true;
    }

    /**
     * Writes the dragged corner's candidate (current corner plus the finger delta) into the
     * scratch copy and runs three cross-product tests of it against the other corners. If any test
     * is positive, the candidate is removed again and false is returned; otherwise it stays and
     * true is returned. A second call made before syncTempCoordinate therefore tests against the
     * first corner's moved position.
     */
    private boolean judgeCanMove(int flag) {
//        0：左上点 1：左下点 2：右上点 3：右下点
        if (flag == 0) {
            temp_rect_FourCorner_coordinate[flag][0] = rect_FourCorner_coordinate[flag][0] + mCurrentPressX - mLastPressX;
            temp_rect_FourCorner_coordinate[flag][1] = rect_FourCorner_coordinate[flag][1] + mCurrentPressY - mLastPressY;
            // With corners (100,200), (100,600), (300,200), (300,600), judgeIsLeft(0,1,2) gives
            // 200*(-400) - 0*(-400) = -80000, so the step is allowed; moving corner 0 to (350,200)
            // gives 200*(-400) - 250*(-400) = 20000, which is positive, so the step is refused.
            if (judgeIsLeft(0, 1, 2) || judgeIsLeft(0, 1, 3) || judgeIsLeft(0, 3, 2)) {
                temp_rect_FourCorner_coordinate[flag][0] = rect_FourCorner_coordinate[flag][0];
                temp_rect_FourCorner_coordinate[flag][1] = rect_FourCorner_coordinate[flag][1];
                return false;
            }
        } else if (flag == 1) {
            temp_rect_FourCorner_coordinate[1][0] = rect_FourCorner_coordinate[1][0] + mCurrentPressX - mLastPressX;
            temp_rect_FourCorner_coordinate[1][1] = rect_FourCorner_coordinate[1][1] + mCurrentPressY - mLastPressY;
            if (judgeIsLeft(1, 3, 0) || judgeIsLeft(1, 2, 0) || judgeIsLeft(1, 3, 2)) {
                temp_rect_FourCorner_coordinate[flag][0] = rect_FourCorner_coordinate[flag][0];
                temp_rect_FourCorner_coordinate[flag][1] = rect_FourCorner_coordinate[flag][1];
                return false;
            }
        } else if (flag == 2) {
            temp_rect_FourCorner_coordinate[2][0] = rect_FourCorner_coordinate[2][0] + mCurrentPressX - mLastPressX;
            temp_rect_FourCorner_coordinate[2][1] = rect_FourCorner_coordinate[2][1] + mCurrentPressY - mLastPressY;
            if (judgeIsLeft(2, 0, 3) || judgeIsLeft(2, 0, 1) || judgeIsLeft(2, 1, 3)) {
                temp_rect_FourCorner_coordinate[flag][0] = rect_FourCorner_coordinate[flag][0];
                temp_rect_FourCorner_coordinate[flag][1] = rect_FourCorner_coordinate[flag][1];
                return false;
            }
        } else if (flag == 3) {
            temp_rect_FourCorner_coordinate[3][0] = rect_FourCorner_coordinate[3][0] + mCurrentPressX - mLastPressX;
            temp_rect_FourCorner_coordinate[3][1] = rect_FourCorner_coordinate[3][1] + mCurrentPressY - mLastPressY;
            if (judgeIsLeft(3, 2, 1) || judgeIsLeft(3, 2, 0) || judgeIsLeft(3, 0, 1)) {
                temp_rect_FourCorner_coordinate[flag][0] = rect_FourCorner_coordinate[flag][0];
                temp_rect_FourCorner_coordinate[flag][1] = rect_FourCorner_coordinate[flag][1];
                return false;
            }
        }
        // Reached only when no test fired, and it writes the candidate again so the scratch copy
        // holds the accepted position; a flag outside 0..3 skips every test and is reported as
        // movable.
        temp_rect_FourCorner_coordinate[flag][0] = rect_FourCorner_coordinate[flag][0] + mCurrentPressX - mLastPressX;
        temp_rect_FourCorner_coordinate[flag][1] = rect_FourCorner_coordinate[flag][1] + mCurrentPressY - mLastPressY;
        return true;
    }

    /**
     * Applies the shoelace sum to the corners in array order 0, 1, 2, 3, closes from corner 3 back
     * to 0, and halves the total; the result is signed and depends on that visiting order.
     */
    public float calculateArea() {
        float res = 0;
        for (int i = 0; i < rect_FourCorner_coordinate.length - 1; i++) {
            res += (rect_FourCorner_coordinate[i][0] - rect_FourCorner_coordinate[i + 1][0]) * (rect_FourCorner_coordinate[i][1] + rect_FourCorner_coordinate[i + 1][1]);
        }
        res += (rect_FourCorner_coordinate[rect_FourCorner_coordinate.length - 1][0] - rect_FourCorner_coordinate[0][0]) * (rect_FourCorner_coordinate[rect_FourCorner_coordinate.length - 1][1] + rect_FourCorner_coordinate[0][1]);
        return res / 2;
    }

    /**
     * Allows a horizontal step only if every corner agrees: for a leftward step every x must be
     * above 0, and for a rightward step every x must be below viewWidth. A step of 0 returns
     * false, which skips an update that would change nothing.
     */
    private boolean canMoveOnXCoordinate(float value) {
        boolean can = true;
        for (int i = 0; i < rect_FourCorner_coordinate.length; i++) {
            can = ((value < 0 && rect_FourCorner_coordinate[i][0] > 0) || (value > 0 && rect_FourCorner_coordinate[i][0] < viewWidth)) && can;
        }
        return can;
    }

    /**
     * Replaces any previous listener; passing null stops the drag notifications, since each call
     * site checks for null.
     */
    public void setDragListener(MCustomZoomView.IDragListener listener) {

        this.dragListener = listener;

    }

    /**
     * Computes the cross product (C - B) x (A - B) for points given as {x, y}; its sign tells
     * which side of the line from B to C the point A lies on, and zero means A is on that line.
     * Each result is also printed to standard output.
     */
    private double calculateVectorProduct(float[] tempA, float[] dotB, float[] dotC) {
        double res = ((dotC[0] - dotB[0]) * (tempA[1] - dotB[1])) - ((tempA[0] - dotB[0]) * (dotC[1] - dotB[1]));
        System.out.println(res);
        return res;

    }

    /**
     * True only for a strictly positive product, so a candidate exactly on the line counts as
     * allowed; it reads the scratch copy, where judgeCanMove has placed the candidate.
     */
    private boolean judgeIsLeft(int flag1, int flag2, int flag3) {
        double vectorProduct = calculateVectorProduct(temp_rect_FourCorner_coordinate[flag1], temp_rect_FourCorner_coordinate[flag2], temp_rect_FourCorner_coordinate[flag3]);
        if (vectorProduct > 0) {
            return true;
        } else {
            return false;
        }
    }

    //    Y轴移动
    private boolean canMoveOnYCoordinate(float value) {
        // Same all-corners rule as canMoveOnXCoordinate, applied to y with bounds 0 and
        // viewHeight.
        boolean can = true;
        for (int i = 0; i < rect_FourCorner_coordinate.length; i++) {
            can = ((value < 0 && rect_FourCorner_coordinate[i][1] > 0) || (value > 0 && rect_FourCorner_coordinate[i][1] < viewHeight)) && can;
        }
        return can;
    }


    /**
     * Held by the public rotateType field, which starts as NULL; nothing in this class reads it.
     */
    public enum RotateType {
        CLOCKWISE_ROTATION,  //顺时针
        CONTRA_ROTATE, //逆时针
        NULL
    }

    /**
     * Clamps each corner in place into 0..viewWidth by 0..viewHeight, treating x and y separately;
     * in a 400 by 800 view a corner at (-10, 900) becomes (0, 800).
     */
    private void adjustBoundary() {
        for (float[] coordinate : rect_FourCorner_coordinate) {
            if (coordinate[0] < 0) {
                coordinate[0] = 0;
            } else if (coordinate[0] > viewWidth) {
                coordinate[0] = viewWidth;
            }
            if (coordinate[1] < 0) {
                coordinate[1] = 0;
            } else if (coordinate[1] > viewHeight) {
                coordinate[1] = viewHeight;
            }
        }
    }

    /**
     * Copies the real corners into the scratch copy element by element, discarding any candidate
     * that judgeCanMove left there.
     */
    private void syncTempCoordinate() {
        for (int i = 0; i < rect_FourCorner_coordinate.length; i++) {
            System.arraycopy(rect_FourCorner_coordinate[i], 0, temp_rect_FourCorner_coordinate[i], 0, rect_FourCorner_coordinate[i].length);
        }
    }

    /**
     * Treats the frame as an axis-aligned box from corner 0's x to corner 2's x and from corner
     * 0's y to corner 1's y, shrunk by 2 density units on each side, so a skewed quadrilateral is
     * only approximated.
     */
    private boolean toolPointIsInRect(float x, float y) {
        if (x > rect_FourCorner_coordinate[0][0] + (density * 2) && x < rect_FourCorner_coordinate[2][0] - (density * 2)
                && y > rect_FourCorner_coordinate[0][1] + (density * 2) && y < rect_FourCorner_coordinate[1][1] - (density * 2)) {
            return true;
        }
        return false;
    }

    /**
     * 等分线画笔绘制等分线
     */
    private void toolDrawMapLine(Canvas canvas) {
        // Lines sit at one and two thirds between corner 0 and corner 1 vertically and between
        // corner 0 and corner 2 horizontally. With corner 0 at (100,200), corner 1 at y 600 and
        // corner 2 at x 300, they fall at y 333.3 and 466.7 and x 166.7 and 233.3. Corner 3 is not
        // used, so the grid stays axis-aligned on a skewed frame.
        canvas.drawLine(rect_FourCorner_coordinate[0][0], rect_FourCorner_coordinate[0][1] + ((rect_FourCorner_coordinate[1][1] - rect_FourCorner_coordinate[0][1]) / 3), rect_FourCorner_coordinate[2][0], rect_FourCorner_coordinate[0][1] + ((rect_FourCorner_coordinate[1][1] - rect_FourCorner_coordinate[0][1]) / 3), mappingLinePaint);
        canvas.drawLine(rect_FourCorner_coordinate[0][0], rect_FourCorner_coordinate[0][1] + ((rect_FourCorner_coordinate[1][1] - rect_FourCorner_coordinate[0][1]) / 3) * 2, rect_FourCorner_coordinate[2][0], rect_FourCorner_coordinate[0][1] + ((rect_FourCorner_coordinate[1][1] - rect_FourCorner_coordinate[0][1]) / 3) * 2, mappingLinePaint);
        canvas.drawLine(rect_FourCorner_coordinate[0][0] + ((rect_FourCorner_coordinate[2][0] - rect_FourCorner_coordinate[0][0]) / 3), rect_FourCorner_coordinate[0][1], rect_FourCorner_coordinate[0][0] + ((rect_FourCorner_coordinate[2][0] - rect_FourCorner_coordinate[0][0]) / 3), rect_FourCorner_coordinate[1][1], mappingLinePaint);
        canvas.drawLine(rect_FourCorner_coordinate[0][0] + ((rect_FourCorner_coordinate[2][0] - rect_FourCorner_coordinate[0][0]) / 3) * 2, rect_FourCorner_coordinate[0][1], rect_FourCorner_coordinate[0][0] + ((rect_FourCorner_coordinate[2][0] - rect_FourCorner_coordinate[0][0]) / 3) * 2, rect_FourCorner_coordinate[1][1], mappingLinePaint);
    }

    /**
     * 点的坐标提示
     */
    private void toolDrawPoint(Canvas canvas) {
        // Each label is drawn on a canvas rotated about its corner: -45 degrees for top-left, 45
        // for top-right, 135 for bottom-right and 225 for bottom-left. The baseline sits 10
        // density units above the corner in that rotated frame, and save and restore keep each
        // rotation from reaching the next label.
        canvas.save();
        canvas.rotate(-45, rect_FourCorner_coordinate[0][0], rect_FourCorner_coordinate[0][1]);
        canvas.drawText("x:" + rect_FourCorner_coordinate[0][0] + " y:" + rect_FourCorner_coordinate[0][1], rect_FourCorner_coordinate[0][0], rect_FourCorner_coordinate[0][1] - 10f * density, textPaint);
        canvas.restore();
        canvas.save();
        canvas.rotate(45, rect_FourCorner_coordinate[2][0], rect_FourCorner_coordinate[2][1]);
        canvas.drawText("x:" + rect_FourCorner_coordinate[2][0] + " y:" + rect_FourCorner_coordinate[2][1], rect_FourCorner_coordinate[2][0], rect_FourCorner_coordinate[2][1] - 10f * density, textPaint);
        canvas.restore();
        canvas.save();
        canvas.rotate(135, rect_FourCorner_coordinate[3][0], rect_FourCorner_coordinate[3][1]);
        canvas.drawText("x:" + rect_FourCorner_coordinate[3][0] + " y:" + rect_FourCorner_coordinate[3][1], rect_FourCorner_coordinate[3][0], rect_FourCorner_coordinate[3][1] - 10f * density, textPaint);
        canvas.restore();
        canvas.save();
        canvas.rotate(225, rect_FourCorner_coordinate[1][0], rect_FourCorner_coordinate[1][1]);
        canvas.drawText("x:" + rect_FourCorner_coordinate[1][0] + " y:" + rect_FourCorner_coordinate[1][1], rect_FourCorner_coordinate[1][0], rect_FourCorner_coordinate[1][1] - 10f * density, textPaint);
        canvas.restore();
    }

    /**
     * 旋转动画加载
     */
    private void toolLoadRotateAnimation() {
        // Spins the view's own rotation property from 0 to 360 degrees every 700 ms at a linear
        // rate with endless repeats; setOpenAnima starts and cancels it.
        objectAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360).setDuration(700);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Restarts the animator whenever it ends while the flag is still true.
                if (isOpenAnima) {
                    objectAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * 判断点是否在四角的点内
     */
    private boolean toolPointIsInCorner(float x, float y) {
        // Each corner owns a square reaching 50 density units to each side of it, tested in index
        // order, so where squares overlap on a small frame the lower index wins; at density 2 a
        // press must be within 100 px of the corner on both axes.
        if (x > rect_FourCorner_coordinate[0][0] - (density * 50) && x < rect_FourCorner_coordinate[0][0] + (density * 50) && y > rect_FourCorner_coordinate[0][1] - (density * 50) && y < rect_FourCorner_coordinate[0][1] + (density * 50)) {
            cornerStatus = 0;
            return true;
        } else if (x > rect_FourCorner_coordinate[1][0] - (density * 50) && x < rect_FourCorner_coordinate[1][0] + (density * 50) && y > rect_FourCorner_coordinate[1][1] - (density * 50) && y < rect_FourCorner_coordinate[1][1] + (density * 50)) {
            cornerStatus = 1;
            return true;
        } else if (x > rect_FourCorner_coordinate[2][0] - (density * 50) && x < rect_FourCorner_coordinate[2][0] + (density * 50) && y > rect_FourCorner_coordinate[2][1] - (density * 50) && y < rect_FourCorner_coordinate[2][1] + (density * 50)) {
            cornerStatus = 2;
            return true;
        } else if (x > rect_FourCorner_coordinate[3][0] - (density * 50) && x < rect_FourCorner_coordinate[3][0] + (density * 50) && y > rect_FourCorner_coordinate[3][1] - (density * 50) && y < rect_FourCorner_coordinate[3][1] + (density * 50)) {
            cornerStatus = 3;
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否点在是四线上
     */
    private boolean toolPointIsInBorderline(float x, float y) {
        // Each edge zone is a band 50 density units either side of the edge, trimmed by
        // cornerLength at both ends. The left band uses corner 0's x, the top band corner 0's y,
        // the right band corner 2's x and the bottom band corner 1's y.
        if ((x > rect_FourCorner_coordinate[0][0] - (density * 50) && x < rect_FourCorner_coordinate[0][0] + (density * 50)) && (y > rect_FourCorner_coordinate[0][1] + cornerLength && y < rect_FourCorner_coordinate[1][1] - cornerLength)) {
            borderlineStatus = 0;
            return true;
        } else if ((x > rect_FourCorner_coordinate[0][0] + cornerLength && x < rect_FourCorner_coordinate[2][0] - cornerLength) && (y > rect_FourCorner_coordinate[0][1] - (density * 50) && y < rect_FourCorner_coordinate[0][1] + (density * 50))) {
            borderlineStatus = 1;
            return true;
        } else if ((x > rect_FourCorner_coordinate[2][0] - (density * 50) && x < rect_FourCorner_coordinate[2][0] + (density * 50)) && (y > rect_FourCorner_coordinate[2][1] + cornerLength && y < rect_FourCorner_coordinate[3][1] - cornerLength)) {
            borderlineStatus = 2;
            return true;
        } else if ((x > rect_FourCorner_coordinate[1][0] + cornerLength && x < rect_FourCorner_coordinate[3][0] - cornerLength) && (y > rect_FourCorner_coordinate[1][1] - (density * 50) && y < rect_FourCorner_coordinate[1][1] + (density * 50))) {
            borderlineStatus = 3;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the grabbed edge must not move: both corners of that edge go through
     * judgeCanMove, and any refusal blocks the step. The second corner is tested only if the first
     * passes, and it is tested against the first corner's candidate left in the scratch copy.
     */
    private boolean toolCornerIsTouch(float mCurrentPressX, float mCurrentPressY, float mLastPressX, float mLastPressY) {
//        0：左边 1：上边 2：右边 3：下边
        if (borderlineStatus == 0) {
            if (judgeCanMove(0) && judgeCanMove(1)) {
                return false;
            } else {
                return true;
            }
        } else if (borderlineStatus == 2) {
            if (judgeCanMove(2) && judgeCanMove(3)) {
                return false;
            } else {
                return true;
            }
        } else if (borderlineStatus == 1) {
            if (judgeCanMove(0) && judgeCanMove(2)) {
                return false;
            } else {
                return true;
            }
        } else if (borderlineStatus == 3) {
            if (judgeCanMove(1) && judgeCanMove(3)) {
                return false;
            } else {
                return true;
            }
        }
        // With no edge selected there is nothing to block.
        return false;
    }


    /*公开方法*/
    public void setIsDrawPonit(boolean isDrawPonit) {
        // Invalidates so the labels appear or disappear on the next draw.
        this.isDrawPonit = isDrawPonit;
        invalidate();
    }

    public void setISDrawMapLine(boolean isDrawMapLine) {
        // Invalidates so the thirds grid follows the flag on the next draw.
        this.isDrawMapLine = isDrawMapLine;
        invalidate();
    }

    /**
     * Stores the argument and starts the animation when it is true or cancels it when it is false.
     * The animator is created by both constructors.
     */
    public void setOpenAnima(boolean isOpenAnima) {
        // The flag is stored before cancel is called, so the onAnimationEnd callback that cancel
        // triggers sees false and does not restart the spin.
        if (isOpenAnima) {
            this.isOpenAnima = isOpenAnima;
            objectAnimator.start();
        } else {
            this.isOpenAnima = isOpenAnima;
            objectAnimator.cancel();
        }
    }
}
