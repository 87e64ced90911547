/*
 * Watches the connection and limits outgoing heartbeats. ACTION_START starts a HandlerThread whose
 * handler fires a timeout 20 s later, and each ACTION_TICK pushes that deadline back. If the
 * deadline passes, ACTION_TIMEOUT goes to the foreground unless timeouts are being ignored.
 * ACTION_SEND_HEARTBEAT sends an empty message at most once per 8 s window. A non-null mHandler
 * marks the watchdog as running, and ACTION_STOP clears it and quits the thread.
 */
package com.renvivex.eclass.client.logic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.log.loglib.FLog;

public class HeartBeatLogic extends BaseLogic {
    private static final String TAG = HeartBeatLogic.class.getSimpleName();
    public static final String ACTION_START = TAG + "_start_heartbeat";
    public static final String ACTION_STOP = TAG + "_stop_heartbeat";
    public static final String ACTION_TICK = TAG + "_heartbeat_tick";
    public static final String ACTION_SEND_HEARTBEAT = TAG + "_send_heartbeat";
    public static final String ACTION_TIMEOUT = TAG + "_heartbeat_timeout";
    public static final String ACTION_IGNORE = TAG + "_ignore";

    /**
     * 20 000 ms between the last tick (or the start) and a timeout.
     */
    private static final int INTERVAL_TIME_OUT = 1000 * 20;

    private Handler mHandler;
    private static final int MSG_TIME_OUT = 291;
    private static final int MSG_COULD_SEND_HEARTBEAT = 292;
    /**
     * Cleared when a heartbeat is sent. The handler thread sets it back when
     * MSG_COULD_SEND_HEARTBEAT arrives 8 s later.
     */
    private boolean mCouldSendHeartbeat;
    /**
     * Only stops the timeout notification. The timeout message is not rescheduled, so after an
     * ignored timeout nothing fires again until the next tick.
     */
    private boolean ignoreHeartBeart;
    private HandlerThread mHandlerThread;


    public HeartBeatLogic(CoreManager manager) {
        super(manager, ACTION_START, ACTION_STOP, ACTION_TICK, ACTION_TIMEOUT, ACTION_SEND_HEARTBEAT, ACTION_IGNORE);
    }


    @Override
    public void onHandleAction(Action action, Object... objects) {
        if (action.equals(ACTION_START)) {
            startHeartBeat();
        } else if (action.equals(ACTION_STOP)) {
            stopHeartBeat();
        } else if (action.equals(ACTION_TICK)) {
            tick();
        } else if (action.equals(ACTION_SEND_HEARTBEAT)) {
            // Before start or after stop, requests are dropped. Example: a send at 0 s goes out,
            // one at 3 s is dropped, and one at 8 s or later goes out.
            if (mCouldSendHeartbeat && mHandler != null) {
                mCouldSendHeartbeat = false;

                CommandClient.getInstance().sendMessage(MessageUtil.createEmptyMessage());

                // 8s内只发一次
                mHandler.sendEmptyMessageDelayed(MSG_COULD_SEND_HEARTBEAT, 1000 * 8);
            }
        } else if (action.equals(ACTION_IGNORE)) {
            // objects[0] must be a non-null Boolean, or the unboxing fails.
            ignoreHeartBeart = (Boolean) objects[0];
        }
    }

    private void startHeartBeat() {
        FLog.info(TAG, "startHeartBeat");
        // A repeated start returns here, so only one HandlerThread and one timeout chain exist.
        if (mHandler != null) {
            FLog.info(TAG, "has been started, return");
            return;
        }
        // Reset on every start, because a stop may leave the flag false while its reset message is
        // discarded with the thread.
        mCouldSendHeartbeat = true;

        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TIME_OUT) {
                    if (!ignoreHeartBeart) {
                        notifyForeGround(new Action(ACTION_TIMEOUT));
                    }
                } else if (msg.what == MSG_COULD_SEND_HEARTBEAT) {
                    mCouldSendHeartbeat = true;
                }
            }
        };

        mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, INTERVAL_TIME_OUT);
    }

    private void stopHeartBeat() {
        FLog.info(TAG, "stopHeartBeat");
        if (mHandler != null) {
            // Handler is nulled before quit(). Quitting the looper also drops any pending
            // MSG_COULD_SEND_HEARTBEAT.
            mHandler.removeMessages(MSG_TIME_OUT);
            mHandler = null;
            mHandlerThread.quit();
        }
    }

    private void tick() {
        if (mHandler != null) {
            // The old timeout must be removed, or it would still fire at the old deadline. A tick
            // at 15 s moves the deadline from 20 s to 35 s.
            mHandler.removeMessages(MSG_TIME_OUT);
            mHandler.sendEmptyMessageDelayed(MSG_TIME_OUT, INTERVAL_TIME_OUT);
        }
    }
}
