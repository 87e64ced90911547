/*
 * Shows a text message and hides it two seconds after the latest showText call. It never consumes
 * touches, so they pass on to the views below it.
 */
package com.renvivex.eclass.client.view.quiz;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class ToastView extends TextView {

    // Hides the view when the delayed message 0x123 arrives
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0x123) {
                setVisibility(GONE);
            }
        }
    };

    public ToastView(Context context) {
        this(context, null, 0);
    }

    public ToastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showText(String text) {
        setText(text);
        setVisibility(VISIBLE);
        // Dropping the pending message restarts the 2000 ms countdown, so a quick second message
        // gets its full time on screen.
        handler.removeMessages(0x123);
        handler.sendEmptyMessageDelayed(0x123, 2000);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
