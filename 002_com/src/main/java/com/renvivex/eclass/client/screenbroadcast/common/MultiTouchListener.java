/*
 * Groups quick successive taps into one report. Each ACTION_DOWN inside getTouchArea, or anywhere
 * when that returns null, bumps a counter and schedules a check after delayMillis. Only the check
 * for the latest tap calls onMultiTouch with the total and resets the count. With the default 250
 * ms, ten taps each less than 250 ms apart give one call with touchCount 10.
 */
package com.renvivex.eclass.client.screenbroadcast.common;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

public abstract class MultiTouchListener implements View.OnTouchListener {

    private int touchCount;

    private long delayMillis;

    private long lastTouchTime;

    public MultiTouchListener() {
        this(250);
    }

    public MultiTouchListener(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public abstract void onMultiTouch(View v, MotionEvent event, int touchCount);

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        if (isTouchInArea(event)) {
            lastTouchTime = System.currentTimeMillis();
            synchronized (this) {
                touchCount++;
            }
            final long currentTime = lastTouchTime;
            // new Handler() binds to the calling thread's looper, so onTouch must run on a looper
            // thread such as the UI thread.
            new Handler().postDelayed(() -> dispatchIfLatest(currentTime, v, event), delayMillis);
        }
        // Returning false lets the view go on handling the touch itself.
        return false;
    }

    private void dispatchIfLatest(long currentTime, View v, MotionEvent event) {
        synchronized (this) {
            // A newer tap has changed lastTouchTime, so older delayed checks fall through without
            // effect.
            if (currentTime == lastTouchTime) {
                onMultiTouch(v, event, touchCount);
                touchCount = 0;
            }
        }
    }

    private boolean isTouchInArea(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            Rect touchArea = getTouchArea();
            // Only ACTION_DOWN is counted, so a tap's move and up events do not inflate the total.
            if (touchArea == null
                    || touchArea.contains((int) event.getX(), (int) event.getY())) {
                return true;
            }
        }
        return false;
    }

    public Rect getTouchArea() {
        return null;
    }
}
