/*
 * Debug overlay that shows the shared DebugInfo snapshot as text. When the view becomes visible,
 * it resets the counters, records the current IP and Wi-Fi name, and starts a handler loop. The
 * loop redraws once a second and then zeroes the I-frame counter, so that figure reads as I-frames
 * per second.
 */
package com.renvivex.eclass.client.screenbroadcast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renvivex.eclass.client.screenbroadcast.common.DebugInfo;
import com.renvivex.eclass.client.screenbroadcast.common.Utils;

public class PlayerInfoView extends TextView {

    private DebugInfo debugInfo = DebugInfo.getInstance();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The loop ends on the next tick once the view is not visible, which covers INVISIBLE
            // as well as GONE.
            if (getVisibility() == VISIBLE) {
                refreshText();
                debugInfo.resetIFrameFps();
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    public PlayerInfoView(Context context) {
        this(context, null);
    }

    public PlayerInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The version code goes into the shared singleton at construction so that toString can
        // print it.
        debugInfo.versionCode = Utils.getVersionCode(context);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (handler == null) {
            return;
        }
        if (visibility == VISIBLE) {
            handler.sendEmptyMessageDelayed(0, 1000);
            debugInfo.reset();
            debugInfo.ip = Utils.getIpAddress(getContext());
            debugInfo.wifi = Utils.getWifiName(getContext());
            refreshText();
        } else if (visibility == GONE) {
            // Only GONE removes the pending tick. For INVISIBLE, the visibility check in
            // handleMessage ends the loop.
            handler.removeMessages(0);
        }
    }

    /**
     * Attaching calls onVisibilityChanged again, which restarts the loop.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Stops the once-a-second redraw so no tick is left pending after the view leaves its
        // window.
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    private void refreshText() {
        setText(debugInfo.toString().trim());
    }

}
