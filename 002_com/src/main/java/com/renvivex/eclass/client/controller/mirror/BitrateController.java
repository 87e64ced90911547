/*
 * Adjusts an encoding bitrate from the share of skipped frames. The caller reports each frame
 * through onDraw or onSkip. Once start runs, a HandlerThread checks those counts every second, and
 * counting then restarts. Ten bad periods lower the bitrate, and ten good periods raise it up to
 * the initial value; the listener learns each change. stop ends the thread, while pause only
 * prevents the check from running.
 */
package com.renvivex.eclass.client.controller.mirror;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.log.loglib.FLog;

public class BitrateController {

    private static final String TAG = BitrateController.class.getSimpleName();
    private static final int DELAY_TIME = 1000; // 轮询时间间隔
    private static final int MSG_UPDATE = 18; // 轮询消息
    private static final int GOOD_CONDITION_PERCENTAGE = 20; // 丢帧比率小于20%，认为网络状况良好
    private static final int BAD_CONDITION_PERCENTAGE = 40;  // 丢帧比率大于40%，认为网络状况差
    private static final int CONDITION_CHANGE_TRIGGER_COUNT = 10; // 网络状况持续多个周期处于上述两种情况中的一种，则触发码率改变
    private static final int MIN_VALID_DRAW_COUNT = 5;         // 周期内有效的绘制帧数小于这个值的话就不参与计算
    private static final int MIN_ZOOM_OUT_RATIO = 4;          // 降级时可以降到的最小码率比值

    private int mGoodConditionCount; // 良好状况次数
    private int mBadConditionCount;  // 差状况次数
    /**
     * Upper limit for mBitrate, which also sets its floor at a quarter of this value.
     */
    private int mInitBitrate;        // 初始码率
    private int mBitrate;            // 实际工作码率
    private IBitrateShouldChangeListener mListener;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private int mDrawCount;
    private int mSkipCount;
    private boolean mIsPause;

    public interface IBitrateShouldChangeListener {
        void onBitrateShouldChange(int bitrate, boolean isUpGrade);
    }

    public BitrateController(IBitrateShouldChangeListener listener) {
        mListener = listener;
    }

    /**
     * After the first call, the current rate keeps its ratio to the new initial rate: initial
     * 4000, current 2000 and new 6000 give 6000*2000/4000 = 3000. The long cast keeps that product
     * from overflowing. The listener is called on a new thread, with isUpGrade true even when the
     * rate drops.
     */
    public void setInitBitrate(int bitrate) {
        int oldBitrate = mBitrate;
        if (oldBitrate == 0) {
            mBitrate = bitrate;
        } else {
            mBitrate = (int) ((long)bitrate * mBitrate / mInitBitrate);
        }

        mInitBitrate = bitrate;
        if(oldBitrate != 0 && mBitrate != oldBitrate && mListener != null) {
            new Thread() {
                @Override
                public void run() {
                    mListener.onBitrateShouldChange(mBitrate, true);
                }
            }.start();
        }
    }

    public void start() {
        // Calling stop first means a repeated start ends the old thread before it creates a new
        // one.
        stop();

        mIsPause = false;
        mDrawCount = 0;
        mSkipCount = 0;
        mGoodConditionCount = 0;
        mBadConditionCount = 0;
        if (mHandler == null) {
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_UPDATE) {
                        updateCondition();
                        // The handler posts the next check after each run, so polling continues
                        // until stop removes the message.
                        mHandler.sendEmptyMessageDelayed(MSG_UPDATE, DELAY_TIME);
                    }
                }
            };
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE, DELAY_TIME);
        }
    }

    public void pause() {
        mIsPause = true;
    }

    public void resume() {
        mIsPause = false;
    }

    private void updateCondition() {
        // A period with fewer than 5 counted frames, or while paused, is not judged, and its
        // counts are still reset.
        if (mDrawCount >= MIN_VALID_DRAW_COUNT && !mIsPause) {
            // Only the last 30 frames are judged, and the excess is taken from the skip count: 40
            // drawn with 15 skipped becomes 30 with 5 skipped, which is 16%.
            if (mDrawCount > 30) {
                mSkipCount -= mDrawCount - 30;
                mDrawCount = 30;
            }
            // 丢帧比率
            int skipPercent = mSkipCount * 100 / mDrawCount;
            if (skipPercent >= BAD_CONDITION_PERCENTAGE) {
                // A bad period halves the good streak, so recovery needs more good periods.
                mGoodConditionCount = mGoodConditionCount / 2;
                mBadConditionCount++;
                if (mBadConditionCount == CONDITION_CHANGE_TRIGGER_COUNT) {
                    int oldBitrate = mBitrate;
                    // 下调码率
                    mBitrate = mBitrate * 2 / 3;
                    if (mBitrate <= mInitBitrate / MIN_ZOOM_OUT_RATIO) {
                        mBitrate = mInitBitrate / MIN_ZOOM_OUT_RATIO;
                    }
                    mGoodConditionCount = 0;
                    mBadConditionCount = 0;
                    if(oldBitrate != mBitrate && mListener != null) {
                        FLog.error(TAG, "downgrade bitrate level");
                        mListener.onBitrateShouldChange(mBitrate, false);
                    }
                }
            } else if (skipPercent < GOOD_CONDITION_PERCENTAGE) {
                mGoodConditionCount++;
                if (mBadConditionCount > 0) {
                    // A good period cancels one earlier bad period.
                    mBadConditionCount--;
                }
                if (mGoodConditionCount == CONDITION_CHANGE_TRIGGER_COUNT) {
                    mGoodConditionCount = 0;
                    mBadConditionCount = 0;
                    // At the upper limit the streak is reset and the listener is not called.
                    if(mBitrate == mInitBitrate) {
                        // 已经升上去了
                        mDrawCount = 0;
                        mSkipCount = 0;
                        return;
                    }
                    // 上调码率：10%
                    mBitrate = mBitrate * 11 / 10;
                    if (mInitBitrate <= mBitrate) {
                        mBitrate = mInitBitrate;
                    }
                    if (mListener != null) {
                        FLog.error(TAG, "upgrade bitrate level");
                        mListener.onBitrateShouldChange(mBitrate, true);
                    }
                }
            }
        }
        mDrawCount = 0;
        mSkipCount = 0;
    }

    public void stop() {
        // Setting the pause flag also blocks any check already queued; start and resume clear the
        // flag again.
        mIsPause = true;
        if (mHandler != null) {
            mHandler.removeMessages(MSG_UPDATE);
            mHandlerThread.quit();
            mHandler = null;
            mHandlerThread = null;
        }
    }

    public void onDraw() {
        mDrawCount++;
    }

    public void onSkip() {
        mDrawCount++;
        mSkipCount++;
    }
}
