/*
 * Lets each child of a LinearLayout be dragged with a finger while keeping it within the layout's
 * bounds. Touch events go to a ViewDragHelper: onInterceptTouchEvent asks it whether to take over
 * the gesture, and onTouchEvent feeds it every event. The inner callback captures any child and
 * clamps its moved position on both axes. A vertical-position listener can also be registered
 * through a setter.
 */
package com.lantara.xizhi_common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ZVerDragLayout extends LinearLayout {

    private ViewDragHelper mDragHelper;
    OnClampViewPositionVerticalListener onClampViewPositionVerticalListener;

    public ZVerDragLayout(Context context) {
        this(context, null);
    }

    public ZVerDragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZVerDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mDragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragCallback());
    }

    /**
     * ViewDragHelper分发Touch事件
     * 拦截事件（但不响应Touch）
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // Resetting on down or cancel drops any drag left over from an earlier gesture, so each
        // new touch starts fresh in the helper.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_CANCEL) {
            mDragHelper.cancel();
        }
        return mDragHelper.shouldInterceptTouchEvent(event);
    }


    /**
     * 处理拖动
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Returning true keeps this view receiving the rest of the gesture, which the helper needs
        // in order to move the captured child.
        return true;
    }


    private class ViewDragCallback extends ViewDragHelper.Callback {

        /**
         * Keeps the child's left edge between the left padding and the layout width minus the
         * child width; right padding is not counted. With width 500, child 100 and left padding
         * 10, a left of 450 becomes 400 and a left of 3 becomes 10.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            //left，为手指运动时候拟合的子view的left边距的值 dx，比上一次多出的水平移动的距离
            if(getPaddingLeft()>left){
                return getPaddingLeft();
            }else if(getWidth()-child.getWidth()<left){
                return getWidth()-child.getWidth();
            }
            return left;
        }


        /**
         * Same clamping on the vertical axis, from the top padding down to the height minus the
         * child height; bottom padding is not counted.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {

            //top，为手指运动时候拟合的子view的top边距的值 dy，比上一次多出的垂直移动的距离
            if(getPaddingTop()>top){
                return getPaddingTop();
            }else if(getHeight()-child.getHeight()<top){
                return getHeight()-child.getHeight();
            }
            return top;
        }

        @Override
        public void onViewDragStateChanged (int state){
            super.onViewDragStateChanged(state);
        }


        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Accepting every child means any touched child can be dragged.
            return true;
        }
    }

    public void setOnClampViewPositionVerticalListener(OnClampViewPositionVerticalListener onClampViewPositionVerticalListener) {
        this.onClampViewPositionVerticalListener = onClampViewPositionVerticalListener;
    }

    public interface OnClampViewPositionVerticalListener{
        void onclampViewPositionVertical(int top);
    }

}
