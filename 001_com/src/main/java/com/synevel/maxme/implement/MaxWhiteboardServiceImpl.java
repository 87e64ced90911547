/*
 * Sends whiteboard requests through the native whiteboard engine and turns its callbacks into
 * listener events. Most calls pass straight to the engine and return its code. lock() and unlock()
 * are made blocking: each sets mLocking, creates a one-count latch, issues the request, then waits
 * up to TIMEOUT seconds for the observer to store a result in mLockRet and count the latch down.
 * The latch, mLockRet and mLocking are shared between the calling thread and the observer
 * callbacks, and only one lock or unlock wait can be pending at a time because each call replaces
 * the latch.
 */
package com.synevel.maxme.implement;

import android.content.Context;
import android.text.TextUtils;

import com.synevel.logger.Logger;
import com.synevel.maxme.MaxErrorCode;
import com.synevel.maxme.MaxWhiteboardService;
import com.synevel.maxme.nativeimp.MediaEngineJNI;
import com.synevel.maxme.nativeimp.WhiteboardJNI;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 白板服务实现类
 */

public class MaxWhiteboardServiceImpl implements MaxWhiteboardService {

    private final static String TAG = "WhiteboardEngine";

    /**
     * Seconds that lock() and unlock() wait for the engine's answer.
     */
    private final static int TIMEOUT = 3;

    /**
     * Set only while a lock() or unlock() waits; null means no callback should count down.
     */
    private CountDownLatch mLatch;

    /**
     * Result handed from the observer to the waiting call; it is reset to UNKNOWN after each wait,
     * so -1 can only be seen before the first one.
     */
    private int mLockRet = -1;

    /**
     * True while lock() waits, false while unlock() waits: a late answer to a timed-out request of
     * the other kind does not release the one waiting.
     */
    private boolean mLocking;

    private IWhiteboardEventListener mWhiteboardEventListener;

    /**
     * Registered with the engine in the constructor; apart from lock and unlock results, each
     * callback is passed to the listener when one is set.
     */
    private WhiteboardJNI.IWhiteboardObserver mWhiteboardObserver = new WhiteboardJNI.IWhiteboardObserver() {

        @Override
        public void onError(int errorCode) {
            Logger.d(TAG, "whiteboard service on error:" + errorCode);
            // A lock failure also releases a waiting lock(), an unlock failure a waiting unlock(),
            // which then returns this error code. The error is still forwarded to the listener
            // afterwards.
            if (errorCode == (mLocking ? MaxErrorCode.LOCK_FAILED : MaxErrorCode.UNLOCK_FAILED)) {
                mLockRet = errorCode;
                if (mLatch != null) {
                    mLatch.countDown();
                }
            }

            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onError(errorCode);
            }
        }

        @Override
        public void onHistorySyncRequest(byte[] syncData, String fromUid) {
            Logger.d(TAG, "receive history data sync from:" + fromUid);
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onHistorySyncRequest(syncData, fromUid);
            }
        }

        @Override
        public void onBroadcast(byte[] data, String fromUid) {
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onBroadcast(data, fromUid);
            }
        }

        @Override
        public void onUnicast(byte[] data, String fromUid) {
            Logger.d(TAG, "receive unicast from:" + fromUid);
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onUnicast(data, fromUid);
            }
        }

        @Override
        public void onSyncDataSucceed(boolean noNeedWaitSync) {
            Logger.d(TAG, "on sync data request succeed " + noNeedWaitSync);
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onReqHistorySyncSucceed(noNeedWaitSync);
            }
        }

        @Override
        public void onLockNotification(String fromUid) {
            Logger.d(TAG, fromUid + " request lock");
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onLock(fromUid);
            }
        }

        @Override
        public void onUnlockNotification(String fromUid) {
            Logger.d(TAG, fromUid + " request unlock");
            if (mWhiteboardEventListener != null) {
                mWhiteboardEventListener.onUnLock(fromUid);
            }
        }

        @Override
        public void onLockSucceed() {
            Logger.d(TAG, "onLockSucceed ");
            // Without a waiting lock() the success is dropped and is not forwarded to the
            // listener.
            if (mLatch != null && mLocking) {
                mLockRet = MaxErrorCode.OK;
                mLatch.countDown();
            }
        }

        @Override
        public void onUnlockSucceed() {
            Logger.d(TAG, "onUnlockSucceed ");
            // Mirrors onLockSucceed: only a waiting unlock() is released, and the success is not
            // forwarded to the listener.
            if (mLatch != null && !mLocking) {
                mLockRet = MaxErrorCode.OK;
                mLatch.countDown();
            }
        }
    };

    public MaxWhiteboardServiceImpl(Context pContext) {
        // The engine is initialised before its whiteboard gets the observer, so callbacks can
        // reach this instance from then on.
        MediaEngineJNI.JNI_ENGINE.initMediaEngine(pContext);
        MediaEngineJNI.JNI_ENGINE.whiteboard().setWhiteboardObserver(mWhiteboardObserver);
    }

    @Override
    public void setOnWhiteboardEventListener(IWhiteboardEventListener pEventListener) {
        Logger.d(TAG, "set whiteboard listener");
        mWhiteboardEventListener = pEventListener;
    }

    /**
     * @return 错误代码
     */
    @Override
    public int requestHistorySync(String params) {
        // Both null and empty go to the engine as "".
        if (TextUtils.isEmpty(params)) {
            params = "";
        }
        Logger.d(TAG, "request history sync with param:" + params);
        return MediaEngineJNI.JNI_ENGINE.whiteboard().requestHistorySync(params);
    }

    @Override
    public int lock() {
        Logger.d(TAG, "request lock");
        // mLocking and the latch are set before the native call so an answer arriving while lock()
        // is still inside that call already finds them.
        mLocking = true;
        mLatch = new CountDownLatch(1);
        int ret = MediaEngineJNI.JNI_ENGINE.whiteboard().lock();
        Logger.d(TAG, "request lock ret = " + ret );
        // An immediate error from the engine is returned at once without waiting.
        if (ret != MaxErrorCode.OK) {
            mLatch = null;
            return ret;
        }
        try {
            boolean result = mLatch.await(TIMEOUT, TimeUnit.SECONDS);
            if (!result) {
                mLatch = null;
                return MaxErrorCode.LOCK_TIMEOUT;
            }
        } catch (InterruptedException e) {
            Logger.e(TAG, "lock request interrupt" + e.getMessage());
        }
        ret = mLockRet;
        // Clearing the result keeps a later call from reading this call's answer.
        mLockRet = MaxErrorCode.UNKNOWN;
        mLatch = null;
        return ret;
    }

    @Override
    public int unlock() {
        Logger.d(TAG, "request unlock");
        // Same ordering as lock(), with mLocking false so only unlock answers release this wait.
        mLocking = false;
        mLatch = new CountDownLatch(1);
        int ret = MediaEngineJNI.JNI_ENGINE.whiteboard().unlock();
        Logger.d(TAG, "request unlock ret = " + ret );
        if (ret != MaxErrorCode.OK) {
            mLatch = null;
            return ret;
        }
        try {
            boolean result = mLatch.await(TIMEOUT, TimeUnit.SECONDS);
            if (!result) {
                mLatch = null;
                // Timeout is reported as UNLOCK_TIMEOUT; a late callback then finds mLatch null,
                // or a lock() waiting, which it does not release.
                return MaxErrorCode.UNLOCK_TIMEOUT;
            }
        } catch (InterruptedException e) {
            Logger.e(TAG, "unlock request interrupt" + e.getMessage());
        }
        ret = mLockRet;
        mLockRet = MaxErrorCode.UNKNOWN;
        mLatch = null;
        return ret;
    }

    @Override
    public int broadcast(byte[] data) {
        // The data goes straight to the engine without logging, unlike unicastToUser.
        return MediaEngineJNI.JNI_ENGINE.whiteboard().broadcast(data);
    }

    /**
     * 单播数据包给指定用户
     * @param data 数据buffer
     * @param toUid 用户id
     * @return 错误代码
     */
    @Override
    public int unicastToUser(byte[] data, String toUid) {
        Logger.d(TAG, "unicast data to user:" + toUid + " data size = " + data.length);
        return MediaEngineJNI.JNI_ENGINE.whiteboard().unicast(data, toUid);
    }
}
