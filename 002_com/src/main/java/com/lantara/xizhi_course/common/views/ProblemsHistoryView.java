/*
 * Draws a chart that scrolls sideways. It has a y axis with an arrow and a two-character title, an
 * x axis with one text label per value, an icon for each value from index 1 on, and five gradient
 * grid lines behind them. Callers fill it through chained setters: yValues sets the values and
 * icon heights, xValues the labels, and circles the beans whose tag picks each icon. onMeasure
 * works out the axis position, the column width and the grid spacing that drawing, touch handling
 * and computeScroll all share. Drags and flings move a Scroller, and computeScroll applies it with
 * scrollTo and snaps to whole columns. A short tap is mapped to a column and reported through
 * setSelected.
 */
package com.lantara.xizhi_course.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.dto.data.CircleBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 做题历史图表，可横向滚动
 */

public class ProblemsHistoryView extends View {
    //原始宽
    private int mMeasureWidth;
    //原始高
    private int mMeasureHeight;
    //背景色
    private int mBgColor;
    //定义一个x轴每间隔的大小
    private int mWidthUnit;
    //定义点的数目
    private int ballNumber = 4;
    //最大数值
    private int minNumbers;


    //内边距
    private int padding;
    //内边距左
    private int paddingLeft;
    //内边距左
    private int paddingStart;
    //内边距右
    private int paddingRight;
    //内边距右
    private int paddingEnd;
    //内边距上
    private int paddingTop;
    //内边距下
    private int paddingBottom;
    //xy轴线颜色
    private int mLineColor;
    //内部格子线颜色
    private int innerLineColor;
    //默认文字颜色
    private int mTextColorDefault;
    //选中文字颜色
    private int mTextColorSelected;
    //默认文字大小
    private int mTextSizeDefault;
    //选择文字大小
    private int mTextSizeSelected;
    //距离坐标轴x轴的距离
    private float textDistanceFromAxisX;
    //距离坐标轴y轴的距离
    private float textDistanceFromAxisY;
    //Y轴标题文字行高
    private float textLineHeight;
    //点的半径
    private float radius;
    //点外边线的宽度
    private float strokeWidthCircle;
    //点的数字的文字大小
    private float textSizeCircle;
    //坐标轴标题大小
    private float textSizeAxis;
    //点内部数字颜色
    private int textColorCircle;
    //点的边界圆颜色
    private int strokeColorCircle;
    //点的内部颜色
    private int solidColorCircle;
    //点的右颜色
    private int solidColorCircleRight;
    //点的错颜色
    private int solidColorCircleWrong;
    //坐标轴字体颜色
    private int textColorAxis;
    //距离点的 文字说明的图标文字距离点之间的距离
    private int mTextDistancePoint;
    //文字的采用固定高度
    private int xValueTextHeight;
    //X轴的每个点偏移位置，适配图标的大小和文字位置
    private int offsetWidth;
    //间隔线的间距，同时用于图标的纵向偏移
    private int offsetHeight;

    //x轴线给点出错了的图标,宽高一致
    private int errorResId;
    //x轴线给点例题的图标,宽高一致
    private int exampleResId;
    //x轴线给点习题错的图标,宽高一致
    private int exerciseWrongResId;
    //x轴线给点习题对的图标,宽高一致
    private int exerciseRightResId;
    //y轴箭头
    private int arrowYResId;
    //y轴箭头宽度，高度
    private int arrowYWidth;
    /**
     * Also the size that createBitmap(int) draws the y-axis arrow at.
     */
    private int arrowYHeight;
    //x轴图标的宽度，高度
    private int iconWidth;
    /**
     * Size of each x-axis icon bitmap; a zero size would make Bitmap.createBitmap fail.
     */
    private int iconHeight;


    //Y轴起点距离原始X坐标轴的位置
    private int mStartX;
    //选中的下标
    private int mIsSelected;
    //全部的点的数值集合
    List<Float> mValueTotalList;
    //坐标轴标签集合
    List<String> mXValueList;
    //坐标轴Y轴上的点集合
    List<Integer> locationYList;
    //代表每个点和它的类型集合
    List<CircleBean> circleBeanList;
    //画线和点的画笔
    private Paint paint;
    //监听函数
    private OnSelectedChangedListener mOnSelectedChangedListener;
    //绘图模式
    //线条绘制在已有内容下方
    private PorterDuffXfermode linePorterDuffXfermode;
    //清除图像
    private PorterDuffXfermode clearPorterDuffXfermode;
    //直接生成图像
    private PorterDuffXfermode srcPorterDuffXfermode;
    //是否对画布进行清除
    private boolean clear = true;
    //默认平常的方式
    private PorterDuffXfermode defaultMode = null;

    public ProblemsHistoryView(Context context) {
        this(context, null);
    }

    public ProblemsHistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets defaults that init may replace from XML, then creates the Scroller last. The lists
     * start empty, so the per-value loops run zero times until data arrives.
     */
    public ProblemsHistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //默认值
        mBgColor = getColor(R.color.xizhi_white);
        mTextColorDefault = getColor(R.color.xizhi_black);
        mTextColorSelected = getColor(R.color.xizhi_FEBA1A);

        errorResId = R.drawable.xizhi_topic_icon_error;
        exampleResId = R.drawable.xizhi_topic_icon_example;
        exerciseWrongResId = R.drawable.xizhi_topic_icon_exercise_wrong;
        exerciseRightResId = R.drawable.xizhi_topic_icon_exercise_right;
        arrowYResId = R.drawable.xizhi_commonlib_icon_axis_arrow_gray;

        // Text sizes use scaledDensity, so they follow the user's font scale; the dp sizes below
        // use plain density.
        mTextSizeDefault = spToPx(14);
        mTextSizeSelected = spToPx(16);
        mTextDistancePoint = dpToPx(4.5f);
        xValueTextHeight = dpToPx(16);
        // -1 means no selection; yValues shifts the index only when it is 0 or more.
        mIsSelected = -1;
        arrowYWidth = dpToPx(9);
        arrowYHeight = dpToPx(9);
        iconWidth = dpToPx(42);
        iconHeight = dpToPx(42);
        // Pixels a tap may drift between down and up and still count as a click.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mValueTotalList = new ArrayList<>();
        mXValueList = new ArrayList<>();
        locationYList = new ArrayList<>();
        circleBeanList = new ArrayList<>();

        paint = new Paint();
        // DST_OVER puts the grid lines under what the layer already holds. CLEAR wipes the first
        // frame, and SRC is set right after that wipe.
        linePorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
        clearPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        srcPorterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        init(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
    }


    /***
     * 初始化自定义属性及内边距和默认属性
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        //可滚动
        setScrollContainer(true);
        //聚焦
        setFocusableInTouchMode(true);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Without attrs, most sizes and colours in this block keep their field default of 0. Only
        // the constructor's colours, text sizes, icon and arrow sizes and icon ids apply.
        if (attrs != null) {
            // Reads the standard padding attributes by position, so the index passed to each
            // getter below must match its place in this array.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    new int[]{
                            android.R.attr.padding, android.R.attr.paddingLeft, android.R.attr.paddingStart,
                            android.R.attr.paddingRight, android.R.attr.paddingEnd, android.R.attr.paddingTop,
                            android.R.attr.paddingBottom
                    }, 0, 0);

            padding = a.getDimensionPixelSize(0, 0);
            paddingLeft = a.getDimensionPixelSize(1, 0);
            paddingStart = a.getDimensionPixelSize(2, 0);
            paddingRight = a.getDimensionPixelSize(3, 0);
            paddingEnd = a.getDimensionPixelSize(4, 0);
            paddingTop = a.getDimensionPixelSize(5, 0);
            paddingBottom = a.getDimensionPixelSize(6, 0);

            // The general padding fills any side whose own attribute is absent or 0. For example,
            // padding 8 with paddingLeft 12 gives a left of 12 and 8 on the other three sides.
            if (paddingLeft == 0) {
                paddingLeft = padding;
            }
            if (paddingRight == 0) {
                paddingRight = padding;
            }
            if (paddingTop == 0) {
                paddingTop = padding;
            }
            if (paddingBottom == 0) {
                paddingBottom = padding;
            }

            a.recycle();
            // Each fallback below applies only when the attribute is missing from both the XML and
            // the style.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProblemsHistoryView, defStyleAttr, 0);
            mTextColorDefault = typedArray.getColor(R.styleable.ProblemsHistoryView_textColorDefault, mTextColorDefault);
            mLineColor = typedArray.getColor(R.styleable.ProblemsHistoryView_lineColor, 0xff4A4A4A);
            mTextColorSelected = typedArray.getColor(R.styleable.ProblemsHistoryView_textColorSelected, mTextColorSelected);

            // With COMPLEX_UNIT_PX, applyDimension returns its number unchanged. So these
            // fallbacks are raw pixels: the constructor's sp-based sizes here, and 18 and 13 px
            // for the circle and axis text below.
            mTextSizeDefault = (int) typedArray.getDimension(R.styleable.ProblemsHistoryView_textSizeDefault,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mTextSizeDefault, displayMetrics));
            mTextSizeSelected = (int) typedArray.getDimension(R.styleable.ProblemsHistoryView_textSizeSelected,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, mTextSizeSelected, displayMetrics));
            //X轴文字距离X轴的距离
            textDistanceFromAxisX = typedArray.getDimension(R.styleable.ProblemsHistoryView_textDistanceFromAxisX, dpToPx(22));
            //Y轴标题距离Y轴的距离
            textDistanceFromAxisY = typedArray.getDimension(R.styleable.ProblemsHistoryView_textDistanceFromAxisY, dpToPx(16));

            textLineHeight = typedArray.getDimension(R.styleable.ProblemsHistoryView_textLineHeight, dpToPx(18));

            radius = typedArray.getDimension(R.styleable.ProblemsHistoryView_radius, dpToPx(16));

            strokeWidthCircle = typedArray.getDimension(R.styleable.ProblemsHistoryView_strokeWidthCircle, dpToPx(2));

            textSizeCircle = typedArray.getDimension(R.styleable.ProblemsHistoryView_textSizeCircle,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,18,displayMetrics));

            textSizeAxis = typedArray.getDimension(R.styleable.ProblemsHistoryView_textSizeAxis,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,13,displayMetrics));

            //=================颜色
            mBgColor = typedArray.getColor(R.styleable.ProblemsHistoryView_bg, mBgColor);
            innerLineColor = typedArray.getColor(R.styleable.ProblemsHistoryView_innerLineColor, 0xff959595);
            textColorCircle = typedArray.getColor(R.styleable.ProblemsHistoryView_textColorCircle, 0xff54515D);
            strokeColorCircle = typedArray.getColor(R.styleable.ProblemsHistoryView_strokeColorCircle, 0xff7A7A7A);
            solidColorCircle = typedArray.getColor(R.styleable.ProblemsHistoryView_solidColorCircle, 0xffffffff);
            solidColorCircleRight = typedArray.getColor(R.styleable.ProblemsHistoryView_solidColorCircleRight, 0xc1f3e5);
            solidColorCircleWrong = typedArray.getColor(R.styleable.ProblemsHistoryView_solidColorCircleWrong, 0xf7b1ad);
            textColorAxis = typedArray.getColor(R.styleable.ProblemsHistoryView_textColorAxis,0xff3B4664);

            //=================原本的内置图标
            errorResId = typedArray.getResourceId(R.styleable.ProblemsHistoryView_errorResId, R.drawable.xizhi_topic_icon_error);
            exampleResId = typedArray.getResourceId(R.styleable.ProblemsHistoryView_exampleResId, R.drawable.xizhi_topic_icon_example);
            exerciseWrongResId = typedArray.getResourceId(R.styleable.ProblemsHistoryView_exerciseWrongResId, R.drawable.xizhi_topic_icon_exercise_wrong);
            exerciseRightResId = typedArray.getResourceId(R.styleable.ProblemsHistoryView_exerciseRightResId, R.drawable.xizhi_topic_icon_exercise_right);
            arrowYResId = typedArray.getResourceId(R.styleable.ProblemsHistoryView_arrowYResId, R.drawable.xizhi_commonlib_icon_axis_arrow_gray);
            //坐标轴箭头大小
            arrowYWidth = (int) typedArray.getDimension(R.styleable.ProblemsHistoryView_arrowYWidth, dpToPx(9));
            arrowYHeight = (int) typedArray.getDimension(R.styleable.ProblemsHistoryView_arrowYHeight, dpToPx(9));
            //X轴图标大小
            iconWidth = (int) typedArray.getDimension(R.styleable.ProblemsHistoryView_iconWidth, dpToPx(42));
            iconHeight = (int) typedArray.getDimension(R.styleable.ProblemsHistoryView_iconHeight, dpToPx(42));
            // offsetWidth is set only here, so without attributes the labels, icons and tap
            // centres get no sideways shift.
            offsetWidth = (int) typedArray.getDimension(R.styleable.ProblemsHistoryView_offsetWidth, dpToPx(15));
            typedArray.recycle();
        }
    }

    /***
     * 处理内边距，进行重新赋值
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Keeps the copies that onMeasure and the y-axis drawing read in step with the View's
        // padding; new values take effect at the next measure.
        super.setPadding(left, top, right, bottom);
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }


    /**
     * Returns this for chaining. The next onDraw only wipes the canvas, then asks for the frame
     * that draws the chart.
     */
    public ProblemsHistoryView clearCanvas() {
        clear = true;
        invalidate();
        return this;
    }

    public boolean isClear() {
        return clear;
    }

    /**
     * Setting true here without invalidate leaves the wipe for whenever the view next draws.
     */
    public void setClear(boolean clear) {
        this.clear = clear;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Created on the first touch and fed every event after it.
     */
    private VelocityTracker mVelocityTracker;    // 用于计算手指滑动的速度。
    /**
     * x of the last handled move, so each move step is the drift since the previous event.
     */
    private int mMoveX;     // 滑动时的x坐标值
    //数据坐标轴总长度
    private int monthLineWidth;
    /**
     * Its final x is the scroll target; computeScroll copies its current x into the view's scroll
     * x.
     */
    private Scroller mScroller;
    private double mTouchSlop; //触摸最小识别距离
    private int mTouchX;
    private int mTouchY;
    /**
     * false arms one column snap in computeScroll; the snap sets it true, so the snap's own end
     * does not start another one.
     */
    private boolean mIsStop;

    /**
     * Down always returns true so the view receives the rest of the gesture. Moves and ups scroll
     * only when the content width (monthLineWidth) is larger than the view. An up may also count
     * as a tap: a tap that hits a column returns performClick, and everything else falls through
     * to the View's handler.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // 记录触摸事件用于计算速度
        mVelocityTracker.addMovement(event);
        // 处理滑动事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mTouchX = (int) event.getX();
                mTouchY = (int) event.getY();
                mMoveX = mTouchX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (monthLineWidth > this.mMeasureWidth) {
                    // Positive when the finger moves right.
                    int moveStep = (int) event.getX() - mMoveX;
                    if (moveStep > 0) {// 向右滑动
                        // A right drag moves the content toward scroll 0. A scroll starts only
                        // while the target is still above 0; otherwise the target is pinned at 0.
                        // A large step can still carry the target below 0, for example 50 with a
                        // step of 100 gives -50, but the fling on up keeps its end at 0 or more.
                        if (mScroller.getFinalX() > 0) {
                            // Scrolls from the current target by -moveStep, so the scroll x moves
                            // against the finger.
                            mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), -moveStep, 0, 400);
                        } else {
                            mScroller.setFinalX(0);
                        }
                    } else {// 向左滑动
                        // A left drag checks that the view's right edge stays inside the content
                        // after the step. For example, with width 1000, content 1500, target 400
                        // and step -150, the sum is 1550, which is not below 1500, so the target
                        // pins at the maximum of 500.
                        if (mScroller.getFinalX() + mMeasureWidth - moveStep < monthLineWidth) {
                            mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), -moveStep, 0, 400);
                        } else {
                            mScroller.setFinalX(monthLineWidth - mMeasureWidth);
                        }
                    }
                    // Makes the next step relative to this event.
                    mMoveX = (int) event.getX();
                    this.invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (monthLineWidth > this.mMeasureWidth) {
                    MotionEvent motionEvent = MotionEvent.obtain(event);
                    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
                    mTouchSlop = configuration.getScaledTouchSlop();
                    // The cap passed to computeCurrentVelocity, whose units value of 1000 gives
                    // pixels per second.
                    final int velocity = configuration.getScaledMaximumFlingVelocity();
                    mVelocityTracker.addMovement(motionEvent);
                    // 计算滑动速度，不超过允许的最大速度
                    mVelocityTracker.computeCurrentVelocity(1000, velocity);
                    // Arms the column snap that computeScroll runs once this motion finishes.
                    mIsStop = false;
                    // Velocity is negated because the scroll x grows as the finger moves left. The
                    // y range is pinned to the current y, so only x flings, and the end x is kept
                    // between 0 and monthLineWidth - mMeasureWidth.
                    mScroller.fling(mScroller.getFinalX(), mScroller.getFinalY(), (int) -mVelocityTracker.getXVelocity(), (int) -mVelocityTracker.getYVelocity(),
                            0,monthLineWidth - mMeasureWidth,mScroller.getFinalY(),mScroller.getFinalY());
                    // If the target still falls outside that range, the fling is dropped and a 400
                    // ms scroll runs from the current x to the nearest end.
                    if (mScroller.getFinalX() < 0) {
                        mScroller.abortAnimation();
                        mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), -mScroller.getCurrX(), 0, 400);
                    } else if (mScroller.getFinalX() > monthLineWidth-mMeasureWidth) {
                        mScroller.abortAnimation();
                        mScroller.startScroll(mScroller.getCurrX(), mScroller.getCurrY(), monthLineWidth-mMeasureWidth-mScroller.getCurrX(), 0, 400);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // mTouchSlop is set in the constructor and refreshed in the scrollable branch
                    // above, so a move within the slop from the down point still counts as a click.
                    int touchMaxX = (int) event.getX();
                    int touchMaxY = (int) event.getY();
                    /**
                     * 如果抬起的时候小坐标值与Down的时候坐标距离 大于 某个距离，那么就不响应点击
                     * 即 Down和Up的距离较小时，才响应点击
                     */
                    if (Math.abs(touchMaxX - mTouchX) > mTouchSlop || Math.abs(touchMaxY - mTouchY) > mTouchSlop) {
                        //当滑动距离较大时不响应点击
                        break;
                    }
                    //首先判断坐标值
                    int size = mValueTotalList.size();
                    // The loop stops before the last value. Centre i uses (i + 1) * mWidthUnit,
                    // which is the left edge where drawLineAndPoint places the icon for index i +
                    // 1, so a tap on that icon reports i.
                    for (int i = 0; i < size - 1; i++) {
                        // Adding the scroller's current x turns the touch into a content x, since
                        // scrollTo shifts the drawing. For example, with mStartX 100, mWidthUnit
                        // 200, radius 40 and offsetWidth 40, centre 0 is 100 + 200 - 40 - 100 + 40
                        // = 200. With no scroll, a tap at 250 is 50 away, within the 100 allowed,
                        // and selects 0.
                        float currX = touchMaxX + mScroller.getCurrX();
                        //点的X坐标值
                        float circleX = mStartX + (i + 1) * mWidthUnit - radius - mWidthUnit / 2f + offsetWidth;
                        //距离小于半个格子距离，说明在可触摸范围内
                        if (Math.abs(currX - circleX) <= mWidthUnit / 2f) {
                            //返回下标值
                            setSelected(i);
                            // The first column in range wins; performClick then notifies any click
                            // listener.
                            return performClick();
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Moves, cancels, drifted ups and missed taps all go on to the View handler.
        return super.onTouchEvent(event);
    }

    /**
     * Runs during drawing. While the scroller is moving, it applies the current x with scrollTo
     * and posts another frame.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        // 判断是否滚动停止了
        if (mScroller.isFinished() && !mIsStop) {
            // Set before the snap so that the snap scroll's own end does not trigger another snap.
            mIsStop = true;
            int offsetX = mWidthUnit;
            // Snaps the final x to a whole column. With ballNumber 4, mWidthUnit is width / 5 and
            // mStartX is width / 10, about half a column, so the test rounds to the nearest
            // multiple. For example, with a unit of 200 and mStartX of 100, a final x of 530
            // leaves 130 and moves +70 to 600; a final x of 480 leaves 80 and moves -80 to 400.
            int xM = mScroller.getFinalX() % offsetX;
            int xN = mScroller.getFinalX() / offsetX;
            mScroller.abortAnimation();
            if (xM > mStartX) {
                mScroller.startScroll(mScroller.getFinalX(), mScroller.getCurrY(), offsetX - xM, 0, 400);
            } else {
                mScroller.startScroll(mScroller.getFinalX(), mScroller.getCurrY(), -xM, 0, 400);
            }
        }
        super.computeScroll();
    }

    /**
     * Reads the spec sizes whatever their mode.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
        //除去文字高度和内边距后的绘图高度
        mMeasureHeight = MeasureSpec.getSize(heightMeasureSpec) - mTextDistancePoint
                - xValueTextHeight * 2 - paddingBottom - paddingTop - paddingTop - paddingBottom;
        // mMeasureHeight is the y of the x axis: the height less the point gap, two label heights
        // and each vertical padding twice. offsetHeight is the grid spacing, and paddingTop
        // cancels out of it. For example, at density 2 with height 600 and no padding, the axis is
        // at 600 - 9 - 64 = 527 and the spacing is (527 + 32 - 18) / 5 - 8 = 100.
        offsetHeight = (mMeasureHeight + xValueTextHeight + paddingTop - paddingTop - arrowYHeight) / 5 - dpToPx(4);
        //左轴文字表述空间占比
        mStartX = mMeasureWidth / 10;
        //每格宽度按点数+1等分
        mWidthUnit = mMeasureWidth / (ballNumber + 1);
        // initItems needs the new mWidthUnit, so it runs after that value is set.
        initItems();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * 计算坐标轴总长度并重绘
     */
    private void initItems() {
        // One column per value. For example, 6 values at 200 px give 1200, which can scroll by up
        // to 200 in a 1000 px view. Five or fewer values at width / 5 never exceed the view, so
        // touches do not scroll.
        monthLineWidth = mValueTotalList.size() * mWidthUnit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The wipe frame: CLEAR erases every pixel whatever colour is set, and invalidate requests
        // the frame that draws the chart.
        if (clear) {
            clear = false;
            paint.setXfermode(clearPorterDuffXfermode);
            paint.setColor(0x54515D);
            //覆盖画布
            canvas.drawPaint(paint);
            // Each draw step later sets its own xfermode through its paint setup method, so SRC
            // does not carry into the chart.
            paint.setXfermode(srcPorterDuffXfermode);
            invalidate();
            return;
        }
        drawLineAndPoint(canvas);
    }

    /**
     * 设置选中下标并通知监听器
     *
     * @param position 选择的item
     */

    public void setSelected(int position) {
        // Stores the index and notifies the listener on every call, even when the position is
        // unchanged; the position is not range-checked.
        mIsSelected = position;
        if (mOnSelectedChangedListener != null) {
            mOnSelectedChangedListener.onChanged(position);
        }
        invalidate();

    }

    /***
     * 选则文字颜色及坐标轴线颜色
     */
    public ProblemsHistoryView color(int textColorDefaultId, int textColorSelectedId, int lineColorId) {
        // Takes colour resource ids, not colours. No redraw is requested, so the changes show at
        // the next invalidate.
        mTextColorDefault = getColor(textColorDefaultId);
        mTextColorSelected = getColor(textColorSelectedId);
        mLineColor = getColor(lineColorId);
        return this;
    }

    /***
     * 文字大小设置
     */
    public ProblemsHistoryView textSize(int textSizeDefault, int textSizeSelected) {
        // Values are raw pixels with no sp conversion, and no redraw is requested.
        mTextSizeDefault = textSizeDefault;
        mTextSizeSelected = textSizeSelected;
        return this;
    }

    /**
     * The beans, labels and y positions are each read by index for every value, so each list must
     * hold at least as many entries as there are values.
     */
    public ProblemsHistoryView circles(ArrayList<CircleBean> circleBeans) {
        // The old list is cleared before the swap unless the same list is passed back. A different
        // list handed in earlier is emptied in the caller's hands too.
        if (circleBeanList != null && circleBeanList != circleBeans) {
            circleBeanList.clear();
        }
        this.circleBeanList = circleBeans;
        return this;
    }


    /**
     * 设置item项数据
     *
     * @param valueLists 数值数组
     * @return ProblemsHistoryView
     */
    public ProblemsHistoryView yValues(ArrayList<Float> valueLists, int[] yCoordinateY) {
        // leagueLev is the change in value count. Adding it keeps a selection at the same distance
        // from the end: for example, index 2 of 5 becomes 4 when 7 values arrive. The shifted
        // index is not range-checked.
        int leagueLev = valueLists.size() - mValueTotalList.size();
        //数据数量变化时平移选中下标
        if (mIsSelected >= 0) {
            mIsSelected = mIsSelected + leagueLev;
        }
        mValueTotalList.clear();
        int pointling = yCoordinateY.length;
        mValueTotalList.addAll(valueLists);
        locationYList.clear();
        // yCoordinateY needs at least one entry, since index 0 seeds the maximum. minNumbers ends
        // as the largest entry, and drawing scales icon heights by that value minus one.
        minNumbers = yCoordinateY[0];
        for (int i = 0; i < pointling; i++) {
            if (minNumbers < yCoordinateY[i]) {
                //取最大值
                minNumbers = yCoordinateY[i];
            }
            locationYList.add(yCoordinateY[i]);
        }
        // Only a redraw is requested here; monthLineWidth is recomputed by xValues or the next
        // measure. Call yValues before xValues so the scroll range matches the new count.
        invalidate();
        return this;
    }

    /**
     * @param xValueLists x轴标题数组
     * @return ProblemsHistoryView
     */
    public ProblemsHistoryView xValues(ArrayList<String> xValueLists) {
        // The same clear-then-replace order applies here, except when the held list is passed back.
        if (mXValueList != null && mXValueList != xValueLists) {
            mXValueList.clear();
        }
        this.mXValueList = xValueLists;
        // Recomputes the scroll width from the current value count.
        initItems();
        return this;
    }

    /**
     * 监听函数，需要的话在外部实现即可
     *
     * @param listener 监听器
     * @return ProblemsHistoryView
     */
    public ProblemsHistoryView listener(OnSelectedChangedListener listener) {
        // Replaces any earlier listener; null stops notifications.
        mOnSelectedChangedListener = listener;
        return this;
    }

    public interface OnSelectedChangedListener {
        void onChanged(int position);
    }

    /**
     * Draws everything into one offscreen layer, so the DST_OVER grid lines land beneath the icons
     * already drawn there; the layer is then restored onto the view.
     */
    private void drawLineAndPoint(Canvas canvas) {
        int len = mValueTotalList.size();
        int axisStartX = mStartX;
        int axisY = mMeasureHeight;
        int offsetY = offsetHeight;
        // The x axis reaches the last column plus one radius.
        float axisEndX = axisStartX + (len - 1) * mWidthUnit + radius;
        // maxOfLine divides each icon's y position, so when the largest y position is 1 the method
        // returns before dividing by zero and nothing is drawn.
        float maxOfLine = minNumbers - 1;
        if (maxOfLine == 0) {
            return;
        }
        // The layer reaches one column past the axis end and twice the axis height.
        int saveCount = canvas.saveLayer(0, 0, axisEndX+mWidthUnit, 2 * mMeasureHeight, null, Canvas.ALL_SAVE_FLAG);
        //坐标轴线条
        initAxisLinePaint(paint);
        canvas.drawLine(axisStartX, axisY, axisEndX, axisY, paint);
        //Y轴
        canvas.drawLine(axisStartX, axisY, axisStartX, paddingTop, paint);
        //绘制Y轴箭头
        canvas.drawBitmap(createBitmap(arrowYResId), axisStartX - arrowYWidth / 2, paddingTop - 2, paint);

        //坐标轴标题
        initAxisTextPaint(paint);
        // The title x sits textDistanceFromAxisY left of the y axis, and the two characters are
        // drawn one per line below paddingTop.
        float startAxisDefinition = axisStartX - textDistanceFromAxisY;
        //Y轴标题
        String yAxisTextLine0 = "难";
        canvas.drawText(yAxisTextLine0, startAxisDefinition, paddingTop + textLineHeight, paint);
        String yAxisTextLine1 = "度";
        canvas.drawText(yAxisTextLine1, startAxisDefinition, paddingTop + textLineHeight * 2, paint);

        for (int i = 0; i < len; i++) {
            CircleBean bean = circleBeanList.get(i);
            // Larger y positions sit lower. For example, with a label height of 32, no padding,
            // axis at 527, radius 32, stroke 4 and maxOfLine 5, a y position of 3 gives 32 + 3 *
            // 487 / 5 ≈ 324. The icon's top edge is that value less the radius and offsetHeight.
            int yValue = locationYList.get(i);
            //按Y值计算图标纵坐标
            float y = xValueTextHeight + paddingTop + yValue * (mMeasureHeight - radius - 4 - strokeWidthCircle) / maxOfLine;
            initAxisTextPaint(paint);
            // Bounds are measured with the axis text size that was just set, and are used to
            // centre the label.
            Rect textBounds = getTextBounds(mXValueList.get(i), paint);
            // Each label is centred half a column left of its column line, shifted by offsetWidth,
            // and is drawn for every index, including 0.
            canvas.drawText(mXValueList.get(i), axisStartX + i * mWidthUnit - textBounds.width() / 2f - mWidthUnit / 2f+offsetWidth, axisY + textDistanceFromAxisX, paint);
            // Index 0 gets a label but no icon.
            if(i>0) {
                initStrokeCirclePaint(paint);
                //按照当前组件中的选择去画图片及放置到画布
                Bitmap bitmap = createBitmap(selectDrawable(bean),iconWidth,iconHeight);
                // A new bitmap of iconWidth by iconHeight is built for each icon on every draw.
                // Its left edge is the tap centre that the touch handler tests for index i - 1.
                canvas.drawBitmap(bitmap, (i)*mWidthUnit + axisStartX-radius - mWidthUnit/2f+offsetWidth, y - radius - offsetY, paint);
            }
        }
        // 画间隔线
        initInnerLinePaint(paint);
        // Six offsets are worked out, but i = 0 is the x axis itself and is skipped. That leaves
        // five lines, offsetHeight apart, above the axis.
        for (int i = 0; i < 6; i++) {
            int axisStartOffsetX = axisStartX + 1;
            int axisYOffset = axisY - i * offsetY;
            // A three-stop gradient runs along each line from the y axis to axisEndX, mirrored
            // past its ends.
            LinearGradient linearGradient = new LinearGradient(axisStartOffsetX, axisYOffset, axisEndX, axisYOffset, new int[]{Color.parseColor("#0d54515d"), Color.parseColor("#26d8d8d8"), Color.parseColor("#0d54515d")}, null, Shader.TileMode.MIRROR);
            paint.setShader(linearGradient);
            if (i > 0) {
                canvas.drawLine(axisStartOffsetX, axisYOffset, axisEndX, axisYOffset, paint);
            }
        }
        // 恢复画布状态
        canvas.restoreToCount(saveCount);
    }

    //选择正确的图标类型，返回对应的图标id
    private int selectDrawable(CircleBean bean) {
        // Any other tag, including a null one, returns 0, which createBitmap then hands to
        // getDrawable. So every bean drawn from index 1 on needs one of these tags.
        int resId = 0;
        String tag = bean.getTag() == null ? "" : bean.getTag();
        switch (tag) {
            case "错":
                resId = errorResId;
                break;
            // The three numeric tags share one pair of icons, chosen by isAnswerRight.
            case "1":
            case "2":
            case "3":
                if (bean.isAnswerRight()) {
                    resId = exerciseRightResId;
                } else {
                    resId = exerciseWrongResId;
                }
                break;
            case "例":
                resId = exampleResId;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Sizes the bitmap to the arrow; it is used for the y-axis arrow.
     */
    private Bitmap createBitmap(int resId) {
        return createBitmap(resId, arrowYWidth, arrowYHeight);
    }

    /**
     * Draws the drawable stretched to the given size into a new ARGB_4444 bitmap.
     */
    private Bitmap createBitmap(int resId,int width,int height){
        Drawable drawable = getContext().getResources().getDrawable(resId);
        // Bitmap.createBitmap rejects a width or height of 0. The icon and arrow sizes get
        // defaults in the constructor.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private Rect getTextBounds(String text, Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect;
    }

    /**
     * All four paint setups write to the one shared Paint, so each draw step calls its setup just
     * before it draws.
     */
    private void initAxisLinePaint(Paint paint) {
        paint.setXfermode(defaultMode);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(mLineColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(dpToPx(2));
        paint.setShader(null);
    }

    private void initAxisTextPaint(Paint paint) {
        paint.setXfermode(defaultMode);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(textColorAxis);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSizeAxis);
        paint.setShader(null);
    }

    /**
     * Switches to DST_OVER and leaves the shader for the caller to set for each line.
     */
    private void initInnerLinePaint(Paint paint) {
        paint.setXfermode(linePorterDuffXfermode);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(innerLineColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(1));
    }

    private void initStrokeCirclePaint(Paint paint) {
        paint.setXfermode(defaultMode);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(strokeColorCircle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidthCircle);
        paint.setShader(null);
    }

    /**
     * dp转px，四舍五入
     */
    private int dpToPx(float dp) {
        // Rounds half away from zero. For example, density 1.5 and 9 dp give 13.5 + 0.5 = 14, and
        // -3 dp gives -4.5 - 0.5 = -5.
        return (int) ((getContext().getResources().getDisplayMetrics().density * dp) + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * sp转px，四舍五入
     */
    private int spToPx(int sp) {
        // Uses the same rounding as dpToPx, but with scaledDensity instead of density.
        return (int) ((getContext().getResources().getDisplayMetrics().scaledDensity * sp) + (sp >= 0 ? 1 : -1) * 0.5f);
    }


    /**
     * Resolves a colour resource id without a theme.
     */
    public int getColor(int color) {
        return getResources().getColor(color);
    }
}
