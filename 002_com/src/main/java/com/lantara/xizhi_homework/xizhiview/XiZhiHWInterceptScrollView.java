/*
 * A horizontal scroller that takes each touch sequence from its children at the down event,
 * scrolls through the inherited onTouchEvent, and turns a short, nearly still tap into
 * performClick(). The down branch records the start position and time, which the move and up
 * branches then measure against. Before every event, dispatchTouchEvent asks the ancestors not to
 * intercept; a move past the slop lets them intercept again.
 */
package com.lantara.xizhi_homework.xizhiview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class XiZhiHWInterceptScrollView extends HorizontalScrollView {
    public XiZhiHWInterceptScrollView(Context context) {
        super(context);
        // The slop is scaled to the display density, and all three constructors set it because the
        // move and up checks compare against it.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public XiZhiHWInterceptScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public XiZhiHWInterceptScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    //用来记录手指按下的时间
    private long deltaTime;
    //触发为滑动的最小的距离,大于此值才表示为滑动,避免与点击冲突
    private float touchSlop;
    //用来记录手指按下的x值
    private float xPress;
    //用来记录手指按下的y值
    private float yPress;
    //用来记录手指触摸屏幕然后松开时的x值
    private float xRelease;
    //用来记录手指触摸屏幕然后松开时的y值
    private float yRelease;
    /**
     * 记录是否有滑动,点击事件和移动事件和抬起事件都会调用onTouchEvent()
     * 为了记录他们之间是否有产生滑动
     */
    private boolean hasScroll;

    /**
     * Claiming the down event makes this view the touch target for the whole gesture, so children
     * never see the later events, and clicks are raised from onTouchEvent instead.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //传递点击事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //必须return true，否则move事件不再传递,也可能会手指移动得很了无法触发performClick(),需要处理onTouch()方法中对滑动处理
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 点击调用onTouchEvent()后会去判断点击事件的处理要调用监听还是调用此方法后再调用监听,最终还是只会调用到OnTouchListener或者onClickListener.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            deltaTime = System.currentTimeMillis();
            //手指按下时记录下初始值
            xPress = ev.getX();
            yPress = ev.getY();
            //将该事件传递给ScrollView处理
            getParent().requestDisallowInterceptTouchEvent(true);
            //每次按下都清楚滑动标记
            hasScroll = false;
            Log.d("点击调试", "ACTION_DOWN");
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            //拦截滑动事件
            xRelease = ev.getX();
            yRelease = ev.getY();

            //计算手指移动的距离,对比手指盗触摸屏那段时间中,x,y轴移动的值的变化
            float xInstance = Math.abs(xPress - xRelease);
            float yInstance = Math.abs(yPress - yRelease);

            //表示滑动了,则不拦截,将事件交给父ScrollView,调用父ScrollView的onTouchEvent()方法进行处理
            if (xInstance > touchSlop || yInstance > touchSlop * 2) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
                //不是滑动就拦截事件,防止异常
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            xRelease = ev.getX();
            yRelease = ev.getY();

            //计算手指移动的距离,对比手指盗触摸屏那段时间中,x,y轴移动的值的变化
            float xInstance = Math.abs(xPress - xRelease);
            float yInstance = Math.abs(yPress - yRelease);

            //是否有滑动
            hasScroll = xInstance > touchSlop || yInstance > touchSlop * 2;

            Log.d("点击调试", "ACTION_MOVE");

            //有滑动了就不算是点击事件,可能只是微微滑动
            if (!hasScroll && System.currentTimeMillis() - deltaTime < 700) {
                performClick();
                Log.d("点击调试", "click");
            }

            Log.d("点击调试", "ACTION_UP");
        }
        // Every action still reaches HorizontalScrollView, so scrolling and flinging work
        // alongside the click detection.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The request is passed up the parent chain and renewed before each event, which is why
        // the move branch can lift it only for the current event.
        requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
