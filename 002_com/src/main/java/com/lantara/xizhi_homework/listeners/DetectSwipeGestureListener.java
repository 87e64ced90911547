/*
 * Turns fling gestures into one of four swipe callbacks on the SwipeListener passed to the
 * constructor. onFling measures how far the pointer moved from the first down event e1 to the
 * event e2 that ended the fling. It tries the horizontal axis first and checks the vertical axis
 * only when the horizontal distance is out of range. Fling velocity is not used, and taps are
 * consumed without any action.
 */
package com.lantara.xizhi_homework.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DetectSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Distances are compared as absolute values in MotionEvent pixel coordinates, and both bounds
     * are inclusive.
     */
    private static int MIN_SWIPE_DISTANCE_X = 200;
    private static int MAX_SWIPE_DISTANCE_X = 1000;
    private static int MIN_SWIPE_DISTANCE_Y = 200;
    private static int MAX_SWIPE_DISTANCE_Y = 1000;

    private SwipeListener swipeListener;

    public interface SwipeListener {
        void swipeToLeft();

        void swipeToRight();

        void swipeToUp();

        void swipeToDown();
    }

    public DetectSwipeGestureListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;

        // Each difference is start minus end, so a positive value means the finger moved left or
        // up.
        float diffY = e1.getY() - e2.getY();
        float diffX = e1.getX() - e2.getX();

        // Example: x going from 900 to 500 gives diffX 400, which is inside 200..1000 and
        // positive, so swipeToRight fires; a move of 1200 or 150 skips this branch and the
        // vertical distance is checked instead.
        if (Math.abs(diffX) >= MIN_SWIPE_DISTANCE_X && Math.abs(diffX) <= MAX_SWIPE_DISTANCE_X) {
            if (diffX > 0) {
                swipeListener.swipeToRight(); //从右往左滑动
            } else {
                swipeListener.swipeToLeft(); //从左往右滑动
            }
            result = true;
        } else if (Math.abs(diffY) >= MIN_SWIPE_DISTANCE_Y && Math.abs(diffY) <= MAX_SWIPE_DISTANCE_Y) {
            if (diffY > 0) {
                swipeListener.swipeToUp(); //向上滑动
            } else {
                swipeListener.swipeToDown(); //向下滑动
            }
            result = true;
        }
        return result;
    }

    // 双击的第二下 touch down时触发
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Returning true marks the event as handled.
        return true;
    }

    // 确认是单击的时候触发
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return true;
    }
}
