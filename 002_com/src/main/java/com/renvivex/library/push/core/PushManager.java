/*
 * Wraps the native RtmqPush object behind a lazily created singleton. The constructor builds both
 * observer adapters and the native object, but attaches the adapters to RtmqPush only when
 * setListener runs. Native callbacks therefore need that call first. Each operation calls the
 * matching native method and logs the request together with the response. The boolean operations
 * report success only when a non-null response has code 0. fetchAlias and fetchTags hand their
 * results to the listener instead of returning them.
 */
package com.renvivex.library.push.core;

import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.model.MessageModel;
import com.renvivex.library.push.model.NotificationModel;
import com.renvivex.rtmq.base.jni.BaseResponse;
import com.renvivex.rtmq.push.jni.AliasResponse;
import com.renvivex.rtmq.push.jni.IPushCallbackObserver;
import com.renvivex.rtmq.push.jni.IPushObserver;
import com.renvivex.rtmq.push.jni.RtmqPush;
import com.renvivex.rtmq.push.jni.TagResponse;

import java.util.Arrays;
import java.util.List;

class PushManager {
    private static PushManager instance;

    private IPushObserver observer;

    private IPushCallbackObserver callbackObserver;

    private RtmqPush rtmqPush;

    /**
     * Package-visible so PushObserverAdapter can read it when native callbacks arrive; it stays
     * null until setListener runs.
     */
    PushListener listener;

    public interface PushListener {
        void onLog(int level, String log);

        void onMessage(MessageModel message);

        void onNotification(NotificationModel notification);

        void onTags(List<String> tags);

        void onAlias(String alias);
    }

    private PushManager() {
        observer = new PushObserverAdapter(this);
        callbackObserver = new PushCallbackAdapter(this);
        rtmqPush = new RtmqPush();
    }

    static PushManager getInstance() {
        // Checked twice. The outer test skips the lock once an instance exists, and the inner test
        // stops two threads that both saw null from each building a manager.
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Null-tolerant formatting used by every log line in this class and by both adapters.
     */
    static String describeResponse(BaseResponse response) {
        if (response == null) {
            return "null";
        } else {
            return response.toString();
        }
    }

    /**
     * Calling this again replaces the listener and attaches the same two observers again.
     */
    final void setListener(PushListener listener) {
        this.listener = listener;
        rtmqPush.setPushObserver(observer);
        rtmqPush.setPushCallbackObserver(callbackObserver);
    }

    /**
     * Unlike setTags, the response is only logged and no success flag is returned.
     */
    final void addTags(String[] tags) {
        BaseResponse response = rtmqPush.addTags(tags);
        PushLog.logDebug("RenvivexPush", "JNI addTags: " + Arrays.toString(tags) + ", response: " + describeResponse(response));
    }

    final boolean openMessage(long notificationId) {
        BaseResponse response = rtmqPush.openMessage(notificationId);
        PushLog.logDebug("RenvivexPush", "JNI openMessage, notification id: " + notificationId + ", response: " + describeResponse(response));
        // For example, a response with code 1, or no response at all, returns false.
        return response != null && response.code == 0;
    }

    final boolean setAlias(String alias) {
        BaseResponse response = rtmqPush.setAlias(alias);
        PushLog.logDebug("RenvivexPush", "JNI setAlias: " + alias + ", response: " + describeResponse(response));
        return response != null && response.code == 0;
    }

    /**
     * 停止推送
     */
    final void stopPush() {
        rtmqPush.stopPush();
        PushLog.logDebug("RenvivexPush", "JNI stopPush");
    }

    /**
     * 设置标签
     *
     * @param tags 标签对象数组
     */
    final boolean setTags(String[] tags) {
        BaseResponse response = rtmqPush.setTags(tags);
        PushLog.logDebug("RenvivexPush", "JNI setTags: " + Arrays.toString(tags) + ", response: " + describeResponse(response));
        return response != null && response.code == 0;
    }

    /**
     * 恢复推送
     */
    final void resumePush() {
        rtmqPush.resumePush();
        PushLog.logDebug("RenvivexPush", "JNI resumePush");
    }

    /**
     * 删除对应设备的若干条标签信息
     *
     * @param tags 标签对象数组
     */
    final void deleteTags(String[] tags) {
        BaseResponse response = rtmqPush.deleteTags(tags);
        PushLog.logDebug("RenvivexPush", "JNI deleteTags: " + Arrays.toString(tags) + ", response: " + describeResponse(response));
    }

    /**
     * 判断推送是否已经停止
     *
     * @return 是否已停止
     */
    final boolean isPushStopped() {
        // The log line is written before the native call, so it appears even if the call fails.
        PushLog.logDebug("RenvivexPush", "JNI isPushStopped");
        return rtmqPush.isPushStopped();
    }

    /**
     * 删除对应设备的别名信息
     */
    final boolean deleteAlias() {
        BaseResponse response = rtmqPush.deleteAlias();
        PushLog.logDebug("RenvivexPush", "JNI deleteAlias, response: " + describeResponse(response));
        return response != null && response.code == 0;
    }

    /**
     * 获取对应设备的别名信息
     */
    final void fetchAlias() {
        AliasResponse response = rtmqPush.getAlias();
        // A null response is logged but not passed on, so the listener gets no onAlias call when
        // the native call returns nothing.
        if (listener != null && response != null) {
            listener.onAlias(response.alias);
        }
        PushLog.logDebug("RenvivexPush", "JNI getAlias, response: " + describeResponse(response));
    }

    /**
     * 获取对应设备的若干条标签信息
     */
    final void fetchTags() {
        TagResponse response = rtmqPush.getTags();
        // Same rule as fetchAlias: onTags is called only when both a listener and a response
        // exist.
        if (listener != null && response != null) {
            listener.onTags(response.tags);
        }
        PushLog.logDebug("RenvivexPush", "JNI getTags, response: " + describeResponse(response));
    }

    /**
     * 清空对应设备的标签信息
     */
    final boolean cleanTags() {
        BaseResponse response = rtmqPush.cleanTags();
        PushLog.logDebug("RenvivexPush", "JNI cleanTags, response: " + describeResponse(response));
        return response != null && response.code == 0;
    }
}
