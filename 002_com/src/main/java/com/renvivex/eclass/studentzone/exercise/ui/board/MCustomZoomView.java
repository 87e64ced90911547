/*
 * Lets the user adjust a four-cornered selection over the content. Everything outside the
 * quadrilateral is dimmed, and touches drag the whole shape, one corner or one edge. The corners
 * live in a shared 4x2 array ordered top-left, bottom-left, top-right, bottom-right. onTouchEvent
 * picks a mode on ACTION_DOWN through hitEdge, hitCorner and isInsideRect; each ACTION_MOVE then
 * shifts that array and invalidates, so onDraw repaints from it. Corner and edge moves are first
 * tried in the pendingCorners copy, where moveCorner rejects layouts whose cross products show the
 * shape folding over itself; after each move clampCorners keeps points inside the view and
 * syncPendingCorners realigns the copy.
 */
package com.renvivex.eclass.studentzone.exercise.ui.board;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.renvivex.eclass.studentzone.common.utils.DensityUtils;
import com.renvivex.eclass.studentzone.exercise.R;

/**
 * Desc : 自定义View
 */

public class MCustomZoomView extends View {
    /**
     * Screen density, used to turn the dp distances below (hit boxes, margins, label offsets) into
     * pixels.
     */
    private float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * Edge hit bands stop 30dp short of each corner, so a touch near the end of an edge falls
     * through to hitCorner instead; with density 2 that is 60px.
     */
    private float edgeMargin = density * 30;
    /**
     * Both radii are in dp and converted on each draw; the larger background circle drawn first
     * and the smaller dot over it give each corner a ring look.
     */
    private float dotRadius = 8f;//点的半径
    private float circleRadius = 13.33f;//点的圆形
    private Paint strokePaint;//边框
    private Paint dotPaint;//点的颜色
    private Paint circlePaint;//点的背景色
    private Paint textPaint;//写字的部分

    private Paint gridPaint;

    /**
     * Corner points as {x, y} in view pixels, indexed 0 top-left, 1 bottom-left, 2 top-right, 3
     * bottom-right; this is not perimeter order, so paths walk 0, 1, 3, 2. Null until the first
     * size change or setRectFourCornerCoordinate.
     */
    private float[][] corners;//四角坐标数组
    /**
     * 0 idle, 1 moving the whole shape, 2 dragging cornerIndex, 3 dragging edgeIndex; set on
     * ACTION_DOWN and reset to 0 on ACTION_UP.
     */
    private int touchMode = 0;

    private int edgeIndex = -1; //0 左边  1 上边  2 右边  3 下边
    private int cornerIndex = -1; // 0 左上 1左下 2右上 3 右下
    public RotateType rotateType = RotateType.NULL; //旋转类型

    private IDragListener dragListener;// 拖拽监听
    private Paint maskPaint = new Paint(); //遮罩
    private Xfermode xfermode;

    /**
     * Turns true on any move in modes 1 to 3; this class never sets it back to false.
     */
    public boolean changed = false;

    /**
     * Current touch point, clamped to the view, also read by moveCorner when it builds a trial
     * position.
     */
    float touchX;
    float touchY;
    /**
     * Touch point of the previous accepted event; each move's delta is touch minus last.
     */
    float lastX;
    float lastY;
    private float viewWidth;
    private float viewHeight;
    /**
     * Scratch copy of corners where moveCorner tries a new corner position before the caller
     * commits it; it has to equal corners between moves, which syncPendingCorners restores.
     */
    private float[][] pendingCorners = new float[4][2];

    private boolean drawPoints;
    private boolean drawMapLine;
    private Context context;

    /**
     * Whether the spin should keep running; the animator's end listener restarts only while this
     * is true.
     */
    private boolean animating;
    private ObjectAnimator animator;

    public MCustomZoomView(Context context) {
        super(context);
        this.context = context;
        initPaints();
        initAnimator();
    }

    public MCustomZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);

        initPaints();
        initAnimator();
    }

    /**
     * Captures the view size for clamping, and builds a default rectangle inset a quarter on each
     * side only when no corners exist yet. For example, 800x600 gives (200,150), (200,450),
     * (600,150), (600,450). Corners supplied earlier are kept unscaled, and pendingCorners is then
     * refreshed from them.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (corners == null) {
            corners = new float[][]{
                    {viewWidth / 4, viewHeight / 4}, //左上
                    {viewWidth / 4, viewHeight / 4 * 3},//左下
                    {viewWidth / 4 * 3, viewHeight / 4},//右上
                    {viewWidth / 4 * 3, viewHeight / 4 * 3}//右下
            };
        }
        for (int i = 0; i < corners.length; i++) {
            for (int j = 0; j < corners[i].length; j++) {
                pendingCorners[i][j] = corners[i][j];
            }

        }
    }

    /**
     * Adopts the caller's array itself, not a copy, so later drags change it in place. It needs
     * four {x, y} rows in the same top-left, bottom-left, top-right, bottom-right order, since
     * pendingCorners has room for exactly four.
     */
    public void setRectFourCornerCoordinate(float[][] coordinate) {
        corners = coordinate;
        syncPendingCorners();
        invalidate();
    }


    /**
     * Draws into an offscreen layer: a half-transparent black fill over the whole view, then the
     * quadrilateral with the DST_OUT mask paint, which erases the fill inside the shape so only
     * the outside stays dimmed. The outline, corner rings and optional labels and grid follow with
     * ordinary paints.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //底层遮罩
        canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        canvas.drawColor(Color.parseColor("#80000000"));
        maskPaint.setXfermode(xfermode);
        // The path goes top-left, bottom-left, bottom-right, top-right so it traces the perimeter
        // rather than crossing itself.
        Path path = new Path();
        path.moveTo(corners[0][0], corners[0][1]);//左上
        path.lineTo(corners[1][0], corners[1][1]);//左下
        path.lineTo(corners[3][0], corners[3][1]);//右下
        path.lineTo(corners[2][0], corners[2][1]);//右上
        path.close();
        canvas.drawPath(path, maskPaint);
        canvas.drawPath(path, strokePaint);

        // Background-colored circle first, then the smaller accent dot over it at the same centre.
        canvas.drawCircle(corners[0][0], corners[0][1], DensityUtils.INSTANCE.dp2px(context, circleRadius), circlePaint); // 左上
        canvas.drawCircle(corners[1][0], corners[1][1], DensityUtils.INSTANCE.dp2px(context, circleRadius), circlePaint); // 左下
        canvas.drawCircle(corners[2][0], corners[2][1], DensityUtils.INSTANCE.dp2px(context, circleRadius), circlePaint); // 右上
        canvas.drawCircle(corners[3][0], corners[3][1], DensityUtils.INSTANCE.dp2px(context, circleRadius), circlePaint); // 右下

        canvas.drawCircle(corners[0][0], corners[0][1], DensityUtils.INSTANCE.dp2px(context, dotRadius), dotPaint); // 左上
        canvas.drawCircle(corners[1][0], corners[1][1], DensityUtils.INSTANCE.dp2px(context, dotRadius), dotPaint); // 左下
        canvas.drawCircle(corners[2][0], corners[2][1], DensityUtils.INSTANCE.dp2px(context, dotRadius), dotPaint); // 右上
        canvas.drawCircle(corners[3][0], corners[3][1], DensityUtils.INSTANCE.dp2px(context, dotRadius), dotPaint); // 右下


        if (drawPoints) {
            drawCoordinateLabels(canvas);
        }
        if (drawMapLine) {
            drawGrid(canvas);
        }
    }

    /**
     * Builds every paint once from the view's context; colors come from app resources and widths
     * from dp or density. The DST_OUT xfermode is what lets onDraw cut the shape out of the mask.
     */
    private void initPaints() {
        //设置初始化画笔
        strokePaint = new Paint();
        strokePaint.setColor(ContextCompat.getColor(context, R.color.time_audio_recording));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.INSTANCE.dp2px(context, 2.67f));
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        //设置初始化画笔
        dotPaint = new Paint();
        dotPaint.setColor(ContextCompat.getColor(context, R.color.time_audio_recording));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(DensityUtils.INSTANCE.dp2px(context, 2));
        dotPaint.setAntiAlias(true);
        dotPaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        //设置初始化画笔
        circlePaint = new Paint();
        circlePaint.setColor(ContextCompat.getColor(context, R.color.background));
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(DensityUtils.INSTANCE.dp2px(context, 2));
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        //设置初始化画笔
        textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(context, R.color.background));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(density * 5);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        // Text size is a raw 30 pixels, not scaled by density.
        textPaint.setTextSize(30);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);


        //setting gridPaint
        gridPaint = new Paint();
        gridPaint.setColor(ContextCompat.getColor(context, R.color.cardview_shadow_start_color));
        gridPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStrokeWidth(density * 1);
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    /**
     * Clamps every corner into the view first, then returns the live array, so edits to the result
     * move the shape.
     */
    public float[][] getFourCornerCoordinate() {
        clampCorners();
        return corners;
    }


    /**
     * Always returns true so the view keeps receiving the whole gesture. A down that hits no edge,
     * corner or interior leaves touchMode 0, and its moves then only update the last point and
     * re-clamp.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                // Clamping the touch keeps a finger outside the view from dragging points past it;
                // x = -20 becomes 0.
                touchX = touchX > 0 ? touchX : 0f;
                touchX = touchX < viewWidth ? touchX : viewWidth;
                touchY = touchY > 0 ? touchY : 0f;
                touchY = touchY < viewHeight ? touchY : viewHeight;
                //移动
                if (touchMode == 1) {
                    // The shape moves only along an axis that canMoveX or canMoveY allows, so at
                    // one border it can still slide along the other axis.
                    float moveX = touchX - lastX;
                    float moveY = touchY - lastY;
                    //计算移动边界
                    if (canMoveX(moveX)) {
                        // 移动X
                        corners[0][0] += moveX;
                        corners[1][0] += moveX;
                        corners[2][0] += moveX;
                        corners[3][0] += moveX;
                    }
                    if (canMoveY(moveY)) {
                        corners[0][1] += moveY;
                        corners[1][1] += moveY;
                        corners[2][1] += moveY;
                        corners[3][1] += moveY;
                    }
                    invalidate();
                    changed = true;
                } else if (touchMode == 2) {

                    //缩放
                    if (cornerIndex == 0) {
                        //left top
                        if (moveCorner(cornerIndex)) {
                            // moveCorner only validates the trial position; the delta is applied
                            // here, and when it is rejected the corner stays put for this event.
                            corners[0][0] += touchX - lastX;
                            corners[0][1] += touchY - lastY;
                        }
                    } else if (cornerIndex == 1) {
                        //left bottom
                        if (moveCorner(cornerIndex)) {
                            corners[1][0] += touchX - lastX;
                            corners[1][1] += touchY - lastY;
                        }
                    } else if (cornerIndex == 2) {
                        //right top
                        if (moveCorner(cornerIndex)) {
                            corners[2][0] += touchX - lastX;
                            corners[2][1] += touchY - lastY;
                        }
                    } else if (cornerIndex == 3) {
                        //right bottom
                        if (moveCorner(cornerIndex)) {
                            corners[3][0] += touchX - lastX;
                            corners[3][1] += touchY - lastY;
                        }
                    }
                    invalidate();
                    changed = true;
                } else if (touchMode == 3) {
                    //拖动边
                    if (isCrossing(touchX, touchY, lastX, lastY)) {
                        // A rejected edge move can leave pendingCorners partly shifted by
                        // moveCorner, so it is resynced. Returning early also skips updating lastX
                        // and lastY, so the next event's delta is still measured from the last
                        // accepted point.
                        syncPendingCorners();
                        return true;
                    } else {
                        // Each edge's two corners move only across the edge: left and right edges
                        // shift in x, top and bottom in y.
                        if (edgeIndex == 0) {
                            //左边
                            corners[0][0] += touchX - lastX;
                            corners[1][0] += touchX - lastX;
                        } else if (edgeIndex == 1) {
                            //上边
                            corners[0][1] += touchY - lastY;
                            corners[2][1] += touchY - lastY;
                        } else if (edgeIndex == 2) {
                            //右边
                            corners[2][0] += touchX - lastX;
                            corners[3][0] += touchX - lastX;
                        } else if (edgeIndex == 3) {
                            //下边
                            corners[1][1] += touchY - lastY;
                            corners[3][1] += touchY - lastY;
                        }
                    }
                    invalidate();
                    changed = true;
                }
                // After every handled move, whatever the mode, the last point advances, any corner
                // pushed past a border is pulled back, and pendingCorners is matched to the result
                // for the next check.
                lastX = touchX;
                lastY = touchY;
                clampCorners(); //将视图限制在界限之内
                syncPendingCorners();
                break;

            case MotionEvent.ACTION_UP:
                // Clearing both indices means the next down must hit-test again.
                touchMode = 0;
                edgeIndex = -1;
                cornerIndex = -1;
                break;

            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // hitEdge and hitCorner record edgeIndex or cornerIndex as a side effect; edges
                // are tested before corners. The drag listener hears of edge and corner grabs but
                // not of an interior move.
                if (hitEdge(event.getX(), event.getY())) {
                    touchMode = 3;//拖动边
                    if (dragListener != null) {
                        dragListener.onDragStart();
                    }
                } else if (hitCorner(event.getX(), event.getY())) {
                    touchMode = 2;
                    if (dragListener != null) {
                        dragListener.onDragStart();
                    }
                } else if (isInsideRect(event.getX(), event.getY())) {
                    touchMode = 1;
                }
                lastX = x;
                lastY = y;
                break;
        }
        return true;
    }

    /**
     * 鼠标的坐标点移动
     */
    private boolean moveCorner(int cornerIndex) {

        // Writes the corner's trial position into pendingCorners and checks three orientation
        // triples that include it; if any cross product is positive the shape would fold, so the
        // trial is undone and false returned. On success the trial stays in pendingCorners.
        // Example with (100,100), (100,300), (300,100), (300,300): moving corner 0 to (350,100)
        // gives isLeftTurn(0,1,2) = 200*(-200) - 250*(-200) = 10000 > 0, so it is rejected.
        if (cornerIndex == 0) {

            //左上角的点
            pendingCorners[cornerIndex][0] = corners[cornerIndex][0] + touchX - lastX;
            pendingCorners[cornerIndex][1] = corners[cornerIndex][1] + touchY - lastY;

            if (isLeftTurn(0, 1, 2) || isLeftTurn(0, 1, 3) || isLeftTurn(0, 3, 2)) {
                pendingCorners[cornerIndex][0] = corners[cornerIndex][0];
                pendingCorners[cornerIndex][1] = corners[cornerIndex][1];
                return false;
            } else {
                return true;
            }
        } else if (cornerIndex == 1) {
            //左下角的点
            pendingCorners[1][0] = corners[1][0] + touchX - lastX;
            pendingCorners[1][1] = corners[1][1] + touchY - lastY;

            if (isLeftTurn(1, 3, 0) || isLeftTurn(1, 2, 0) || isLeftTurn(1, 3, 2)) {
                pendingCorners[cornerIndex][0] = corners[cornerIndex][0];
                pendingCorners[cornerIndex][1] = corners[cornerIndex][1];
                return false;
            } else {
                return true;
            }
        } else if (cornerIndex == 2) {

            //右上角的点
            pendingCorners[2][0] = corners[2][0] + touchX - lastX;
            pendingCorners[2][1] = corners[2][1] + touchY - lastY;

            if (isLeftTurn(2, 0, 3) || isLeftTurn(2, 0, 1) || isLeftTurn(2, 1, 3)) {
                pendingCorners[cornerIndex][0] = corners[cornerIndex][0];
                pendingCorners[cornerIndex][1] = corners[cornerIndex][1];
                return false;
            } else {
                return true;
            }
        } else if (cornerIndex == 3) {

            //右下角的点
            pendingCorners[3][0] = corners[3][0] + touchX - lastX;
            pendingCorners[3][1] = corners[3][1] + touchY - lastY;

            if (isLeftTurn(3, 2, 1) || isLeftTurn(3, 2, 0) || isLeftTurn(3, 0, 1)) {
                pendingCorners[cornerIndex][0] = corners[cornerIndex][0];
                pendingCorners[cornerIndex][1] = corners[cornerIndex][1];
                return false;
            } else {
                return true;
            }
        }
        pendingCorners[cornerIndex][0] = corners[cornerIndex][0] + touchX - lastX;
        pendingCorners[cornerIndex][1] = corners[cornerIndex][1] + touchY - lastY;
        return true;
    }


    /**
     * 判断内部的四边形点 x 是否在允许移动的范围内
     */
    private boolean canMoveX(float offset) {

        // True only if every corner has room in the offset's direction: for a negative offset all
        // x above 0, for a positive one all below viewWidth. A zero offset matches neither test
        // and gives false. With one corner at x = 0, a leftward drag is refused for the whole
        // shape.
        boolean canMoveX = true;
        for (int i = 0; i < corners.length; i++) {    //判断内部的四边形点 x 是否在允许移动的范围内
            boolean isMove = (offset < 0 && corners[i][0] > 0)
                    || (offset > 0 && corners[i][0] < viewWidth);
            canMoveX = canMoveX && isMove;
        }
        return canMoveX;


    }

    public void setDragListener(IDragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Returns (B - A) x (O - A), the z part of the 2D cross product, and also prints it. For the
     * default layout each triple moveCorner checks is negative, e.g. (0,1,2) on (100,100),
     * (100,300), (300,100) gives 200*(-200) - 0*(-200) = -40000.
     */
    private double cross(float[] O, float[] A, float[] B) {
        double plus = (B[0] - A[0]) * (O[1] - A[1]) - (O[0] - A[0]) * (B[1] - A[1]);
        System.out.println(plus);
        return plus;
    }

    /**
     * 垂直象限
     */
    private boolean isLeftTurn(int O, int A, int B) {
        // Reads pendingCorners, not corners, so it judges the trial layout; a zero result (three
        // points in a line) passes because only a strictly positive value counts.
        float[] numberO = pendingCorners[O];
        float[] numberA = pendingCorners[A];
        float[] numberB = pendingCorners[B];
        if (cross(numberO, numberA, numberB) > 0.0000)
            return true;
        return false;
    }

    /**
     * * 判断四个点是否穿过
     *
     * @param x     x的坐标
     * @param y     y的坐标
     * @param lastx last x的坐标
     * @param lasty last y的坐标
     * @return true 穿过  false 没有穿过
     */
    private boolean isCrossing(float x, float y, float lastx, float lasty) {
        // Tries both corners of the dragged edge through moveCorner; with || the second is tried
        // only when the first passes, and then against the first's already-moved trial point. The
        // trial deltas come from the fields touchX, touchY, lastX and lastY.
        if (edgeIndex == 0) {
            // 左边
            return !moveCorner(0) || !moveCorner(1);

        } else if (edgeIndex == 2) {
            // 右边
            return !moveCorner(2) || !moveCorner(3);
        } else if (edgeIndex == 1) {
            // 上边
            return !moveCorner(0) || !moveCorner(2);
        } else if (edgeIndex == 3) {
            // 下边
            return !moveCorner(1) || !moveCorner(3);
        }
        return false;
    }

    /**
     * 计算移动边界
     *
     * @return true:没有小于0或者大于最大
     */
    private boolean canMoveY(float offset) {
        // Same rule as canMoveX, applied to y against 0 and viewHeight.
        boolean canMoveY = true;
        for (int i = 0; i < corners.length; i++) {
            boolean isMove = (offset < 0 && corners[i][1] > 0)
                    || (offset > 0 && corners[i][1] < viewHeight);
            canMoveY = canMoveY && isMove;
        }
        return canMoveY;
    }


    /**
     * 将视图限制在界限之内
     */
    private void clampCorners() {
        // Pulls each coordinate outside 0..viewWidth or 0..viewHeight onto the nearest border, one
        // corner at a time; (-5, 620) in an 800x600 view becomes (0, 600). canMoveX and canMoveY
        // only stop a move once a corner is already at the border, so a single step can overshoot
        // and lands here.
        for (float[] corner : corners) {
            if (corner[0] < 0) {
                corner[0] = 0;
            } else if (corner[0] > viewWidth) {
                corner[0] = viewWidth;
            }
            if (corner[1] < 0) {
                corner[1] = 0;
            } else if (corner[1] > viewHeight) {
                corner[1] = viewHeight;
            }
        }
    }

    /**
     * Copies values rather than rows, so the two arrays stay separate; needed after every commit
     * or rejected trial so the next moveCorner starts from the real layout.
     */
    private void syncPendingCorners() {
        for (int i = 0; i < corners.length; i++) {
            for (int j = 0; j < corners[i].length; j++) {
                pendingCorners[i][j] = corners[i][j];
            }
        }
    }

    /**
     * Tests against an axis-aligned box from corner 0's x and y, corner 2's x and corner 1's y,
     * shrunk by 2dp on each side, rather than the quadrilateral itself.
     */
    private boolean isInsideRect(float x, float y) {
        return (x > corners[0][0] + 2 * density) && (x < corners[2][0] - 2 * density) //x区间符合
                && (y > corners[0][1] + 2 * density) && (y < corners[1][1] - 2 * density); //y区间符合
    }


    /**
     * Draws a 3x3 guide from the same box as isInsideRect: horizontal lines at a third and two
     * thirds from corner 0's y to corner 1's y, vertical lines likewise in x. With top-left
     * (100,100), bottom y 400 and right x 400, the lines sit at 200 and 300.
     */
    private void drawGrid(Canvas canvas) {
        //横线
        canvas.drawLine(corners[0][0], corners[0][1] + (corners[1][1] - corners[0][1]) / 3, corners[2][0], corners[0][1] + (corners[1][1] - corners[0][1]) / 3, gridPaint);
        canvas.drawLine(corners[0][0], corners[0][1] + (corners[1][1] - corners[0][1]) / 3 * 2, corners[2][0], corners[0][1] + (corners[1][1] - corners[0][1]) / 3 * 2, gridPaint);
        //竖线
        canvas.drawLine(corners[0][0] + (corners[2][0] - corners[0][0]) / 3, corners[0][1], corners[0][0] + (corners[2][0] - corners[0][0]) / 3, corners[1][1], gridPaint);
        canvas.drawLine(corners[0][0] + (corners[2][0] - corners[0][0]) / 3 * 2, corners[0][1], corners[0][0] + (corners[2][0] - corners[0][0]) / 3 * 2, corners[1][1], gridPaint);
    }

    /**
     * draw the coordinates of the four corners.
     */
    private void drawCoordinateLabels(Canvas canvas) {
        //left top
        canvas.save();
        // Each label is rotated about its own corner by -45, 45, 135 or 225 degrees and drawn 10dp
        // "up" in that frame, so text sits diagonally outside the shape; save and restore keep one
        // rotation from leaking into the next.
        canvas.rotate(-45, corners[0][0], corners[0][1]);
        canvas.drawText("x:" + corners[0][0] + " y:" + corners[0][1], corners[0][0], corners[0][1] - 10 * density, textPaint);
        canvas.restore();
        //right top
        canvas.save();
        canvas.rotate(45, corners[2][0], corners[2][1]);
        canvas.drawText("x:" + corners[2][0] + " y:" + corners[2][1], corners[2][0], corners[2][1] - 10 * density, textPaint);
        canvas.restore();
        //right bottom
        canvas.save();
        canvas.rotate(135, corners[3][0], corners[3][1]);
        canvas.drawText("x:" + corners[3][0] + " y:" + corners[3][1], corners[3][0], corners[3][1] - 10 * density, textPaint);
        canvas.restore();
        //left bottom
        canvas.save();
        canvas.rotate(225, corners[1][0], corners[1][1]);
        canvas.drawText("x:" + corners[1][0] + " y:" + corners[1][1], corners[1][0], corners[1][1] - 10 * density, textPaint);
        canvas.restore();
    }

    /**
     * Each edge owns a band 100dp wide centred on its line, but only between points edgeMargin in
     * from its corners; edges are tried left, top, right, bottom and the first hit sets edgeIndex.
     * At density 2 with top-left (100,100) and bottom-left y 300, the left band is x 0 to 200, y
     * 160 to 240.
     */
    private boolean hitEdge(float x, float y) {

        //left edge
        if (x > corners[0][0] - 50 * density && x < corners[0][0] + 50 * density
                && y > corners[0][1] + edgeMargin && y < corners[1][1] - edgeMargin) {
            edgeIndex = 0;
            return true;
        }
        ///top edge
        else if (x > corners[0][0] + edgeMargin && x < corners[2][0] - edgeMargin
                && y > corners[0][1] - 50 * density && y < corners[0][1] + 50 * density) {
            edgeIndex = 1;
            return true;
        }
        //right edge
        else if (x > corners[2][0] - 50 * density && x < corners[2][0] + 50 * density
                && y > corners[2][1] + edgeMargin && y < corners[3][1] - edgeMargin) {
            edgeIndex = 2;
            return true;
        }
        //bottom edge
        else if (x > corners[1][0] + edgeMargin && x < corners[3][0] - edgeMargin
                && y > corners[1][1] - 50 * density && y < corners[1][1] + 50 * density) {
            edgeIndex = 3;
            return true;
        }
        return false;
    }

    /**
     * Each corner has a 100dp square centred on it, tried in index order, so where squares overlap
     * on a small shape the lower index wins.
     */
    private boolean hitCorner(float x, float y) {
        if (x > corners[0][0] - 50 * density && x < corners[0][0] + 50 * density &&
                y > corners[0][1] - 50 * density && y < corners[0][1] + 50 * density) {
            cornerIndex = 0;
            return true;
        } else if (x > corners[1][0] - 50 * density && x < corners[1][0] + 50 * density &&
                y > corners[1][1] - 50 * density && y < corners[1][1] + 50 * density) {
            cornerIndex = 1;
            return true;
        } else if (x > corners[2][0] - 50 * density && x < corners[2][0] + 50 * density &&
                y > corners[2][1] - 50 * density && y < corners[2][1] + 50 * density) {
            cornerIndex = 2;
            return true;
        } else if (x > corners[3][0] - 50 * density && x < corners[3][0] + 50 * density &&
                y > corners[3][1] - 50 * density && y < corners[3][1] + 50 * density) {
            cornerIndex = 3;
            return true;
        }
        return false;
    }

    public enum RotateType {
        CLOCKWISE_ROTATION,//旋转
        CONTRA_ROTATE,//逆转
        NULL
    }

    /**
     * Called on ACTION_DOWN when the touch grabs an edge or a corner, before any move is applied.
     */
    public interface IDragListener {
        void onDragStart();
    }

    /**
     * invalidate makes onDraw pick up the label setting at once; the grid setter below works the
     * same way.
     */
    public void setIsDrawPonit(boolean isDrawPonit) {
        this.drawPoints = isDrawPonit;
        invalidate();
    }

    public void setISDrawMapLine(boolean isDrawMapLine) {
        this.drawMapLine = isDrawMapLine;
        invalidate();
    }

    /**
     * A call with true starts the spin and a later call with false cancels it. animator is created
     * in both constructors.
     */
    public void setOpenAnima(boolean isOpenAnima) {
        // Calling with true while already spinning also cancels; the end listener then sees
        // animating still true and restarts from 0 degrees. Calling with false cancels without a
        // restart, leaving the view at whatever angle it had reached.
        if (!animating) {
            animating = isOpenAnima;
            if (isOpenAnima) {
                animator.start();
            }
        } else {
            animating = isOpenAnima;
            animator.cancel();
        }
    }

    /**
     * Spins the whole view through its rotation property, 0 to 360 degrees every 700 ms at
     * constant speed, repeating forever.
     */
    private void initAnimator() {
        animator = ObjectAnimator.ofFloat(this,
                "rotation", 0f, 360f)
                .setDuration(700);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With infinite repeats the end callback arrives after a cancel, which Android
                // follows with onAnimationEnd; restarting here while the flag is true turns a
                // cancel from setOpenAnima(true) into a restart.
                if (animating) {
                    animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
