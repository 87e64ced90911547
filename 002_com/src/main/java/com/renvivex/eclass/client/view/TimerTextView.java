package com.renvivex.eclass.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time of a quiz as mm:ss, counting up, or down to zero once enableCountDown is called.
 */
public class TimerTextView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean countDown;
    private int seconds;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds += countDown ? -1 : 1;
            show();
            if (!countDown || seconds > 0) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableCountDown() {
        countDown = true;
    }

    public void start(int seconds) {
        handler.removeCallbacks(tick);
        this.seconds = countDown ? seconds : 0;
        show();
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    private void show() {
        setText(String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60));
    }
}
