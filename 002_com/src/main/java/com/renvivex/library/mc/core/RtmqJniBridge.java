/*
 * Wraps one RtmqBase native instance behind a lazily created singleton, logging each native call
 * and passing bind and unbind results to a ConnectionListener. init stores the listener and
 * registers an RtmqObserver before starting the native side. Connection, disconnection and log
 * events raised later then reach that same listener through the observer. bind, unbind, the
 * heartbeat calls and isConnected call straight into RtmqBase and return or report its integer or
 * boolean results.
 */
package com.renvivex.library.mc.core;

import com.renvivex.library.mc.common.Logger;
import com.renvivex.rtmq.base.jni.IBaseObserver;
import com.renvivex.rtmq.base.jni.PlatformType;
import com.renvivex.rtmq.base.jni.RtmqBase;

/**
 * JNI 层工具类，向 JNI 传入相关参数
 */
class RtmqJniBridge {

  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static RtmqJniBridge instance;

  private RtmqBase rtmq;
  private IBaseObserver observer;

  /**
   * Package-private so RtmqObserver can read it. While it is null, bind and unbind results are
   * only logged.
   */
  ConnectionListener listener;

  private RtmqJniBridge() {
    rtmq = new RtmqBase();
    observer = new RtmqObserver(this);
  }

  /**
   * 获取实例
   */
  static RtmqJniBridge getInstance() {
    if (instance == null) {
      synchronized (RtmqJniBridge.class) {
        // Checked again inside the lock so two threads racing on the first call create only one
        // bridge.
        if (instance == null) {
          instance = new RtmqJniBridge();
        }
      }
    }
    return instance;
  }

  final void unbind(String uid) {
    int result = rtmq.Unbind(uid);
    Logger.info("JNI unbind with uid: " + uid + ", result: " + result);

    if (listener != null) {
      listener.onUnbindResult(result);
    }
  }

  final void bind(String cid, String userId, String clientName) {
    int result = rtmq.Bind(cid, userId, clientName);
    Logger.info("JNI bind with uid: " + cid + ", pwd: ***, auth: ***, result: " + result);

    if (listener != null) {
      listener.onBindResult(result);
    }
  }

  /**
   * The observer is registered before the native init so callbacks fired during startup already
   * find it. The two empty strings and the platform ordinal are passed as fixed arguments.
   */
  final void init(String clientId, String privateId, String vendorToken, String deviceInfo, ConnectionListener listener) {
    this.listener = listener;
    rtmq.setBaseObserver(observer);
    rtmq.init(clientId, privateId, vendorToken, "", "", PlatformType.ANDROID.ordinal(), deviceInfo);
    Logger.info("JNI init, host: " + clientId + ", appId: " + privateId + ", cid: " + vendorToken + ", deviceInfo: "
        + deviceInfo);
  }

  final boolean setHeartbeat(int heartbeatInSecond) {
    int result = rtmq.setHeartbeat(heartbeatInSecond);
    Logger.info("JNI setHeartbeat in second: " + heartbeatInSecond + ", result: " + result);
    // Native code reports success as 0, so any other value gives false.
    return result == 0;
  }

  final void exit() {
    rtmq.exit();
    Logger.info("JNI exit");
  }

  final boolean isConnected() {
    boolean result = rtmq.isConnected();
    Logger.info("JNI isConnected: " + result);
    return result;
  }

  final int getHeartbeat() {
    int heartbeatInSecond = rtmq.getHeartbeat();
    Logger.info("JNI getHeartbeat: " + heartbeatInSecond);
    return heartbeatInSecond;
  }

  public interface ConnectionListener {

    /**
     * 解绑的回调
     */
    void onUnbindResult(int result);

    /**
     * 绑定的回调
     */
    void onBindResult(int result);

    /**
     * 连接成功的回调
     */
    void onConnected(String clientId);

    /**
     * 断开连接的回调
     */
    void onDisconnected();

    /**
     * JNI 输出到 SDK 的 Log
     */
    void onLog(int level, String message);
  }

}
