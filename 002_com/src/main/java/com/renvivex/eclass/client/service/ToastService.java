/*
 * Shows a short text overlay from a service. Each start intent with a "message" extra posts a show
 * message to a main-thread handler and schedules a hide two seconds later. An intent without that
 * extra hides the overlay at once. The container and text view are built once in onCreate and
 * reused for every message. The showing flag stops the container from being added again while it
 * is already on screen.
 */
package com.renvivex.eclass.client.service;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.commons.utils.DensityUtils;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class ToastService extends FlowViewBaseService {

    private FrameLayout container;

    private TextView messageView;

    /**
     * Set on the first show and cleared on hide, so repeated show messages only swap the text.
     */
    private boolean showing = false;

    // 12820 shows the text in msg.obj, 12821 hides the toast
    private Handler toastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 12820) {
                if (!showing) {
                    showing = true;
                    addContentView(container);
                }
                messageView.setText((String) msg.obj);
            } else if (msg.what == 12821) {
                showing = false;
                removeOverlayView();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        buildViews();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(null, flags, startId);
        }

        String message = intent.getStringExtra("message");
        // Cancels the hide queued by an earlier message. For example, a second message arriving
        // 1.5 s after the first stays a full 2 s instead of vanishing after 0.5 s.
        toastHandler.removeMessages(12821);
        // A start intent without a message is treated as a request to hide now.
        if (message == null) {
            toastHandler.sendEmptyMessage(12821);
        } else {
            Message msg = toastHandler.obtainMessage(12820);
            msg.obj = message;
            toastHandler.sendMessage(msg);
            toastHandler.sendEmptyMessageDelayed(12821, 2000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private void buildViews() {
        container = new FrameLayout(this);
        messageView = new TextView(this);
        messageView.setTextColor(Color.WHITE);
        messageView.setBackgroundColor(Color.BLACK);
        messageView.setAlpha(0.8f);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // Padding and bottom margin go through DensityUtils.dip2px, so they are given in dp rather
        // than raw pixels.
        int paddingVertical = DensityUtils.dip2px(this, 13.33f);
        int paddingHorizontal = DensityUtils.dip2px(this, 23.33f);
        messageView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        lp.bottomMargin = DensityUtils.dip2px(this, 50);
        messageView.setLayoutParams(lp);
        container.addView(messageView);
    }
}
