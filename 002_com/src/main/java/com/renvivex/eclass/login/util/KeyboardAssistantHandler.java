/*
 * Detects the soft keyboard from layout changes. On each global layout of the activity's content
 * child, it measures the visible window height and, when that height has changed, reports shown or
 * hidden to one listener. The content child must already exist, so assistActivity belongs after
 * setContentView. The handler stays alive only through the layout listener it registers.
 */
package com.renvivex.eclass.login.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * @Description 键盘事件监听，输入法弹出或隐藏时通知监听者
 */
public class KeyboardAssistantHandler {

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout always reports once.
     */
    private int usableHeightPrevious;
    private IKeyboardChangeListener mListener;

    public interface IKeyboardChangeListener {
        void onKeyboardChanged(boolean isShow);
    }

    public static void assistActivity(Activity activity, IKeyboardChangeListener listener) {
        new KeyboardAssistantHandler(activity, listener);
    }

    private KeyboardAssistantHandler(Activity activity, IKeyboardChangeListener listener) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        mListener = listener;
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = rootViewHeight - usableHeightNow;
            // The keyboard counts as shown when it covers more than a quarter of the root: with a
            // root of 2000 and a visible height of 1200 the difference is 800, which is over 500,
            // so it is shown; with a visible height of 1900 the difference is 100, so it is
            // hidden.
            if (heightDifference > (rootViewHeight / 4)) {
                // 说明输入法被打开了
                mListener.onKeyboardChanged(true);
            } else {
                // 说明输入法被隐藏了
                mListener.onKeyboardChanged(false);
            }
            usableHeightPrevious = usableHeightNow;
        }
    }


    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }
}
