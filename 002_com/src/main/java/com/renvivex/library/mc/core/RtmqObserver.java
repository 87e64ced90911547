/*
 * Receives native connection, disconnection and log callbacks and turns each one into a log line
 * plus calls on the owning bridge's listener. owner.listener is read on every event, so a listener
 * stored by a later init is picked up without registering again.
 */
package com.renvivex.library.mc.core;

import com.renvivex.library.mc.common.Logger;
import com.renvivex.library.mc.common.RenvivexMessageCenterConstants;
import com.renvivex.rtmq.base.jni.IBaseObserver;

/**
 * JNI 层的观察者
 */
final class RtmqObserver implements IBaseObserver {

  private RtmqJniBridge owner;

  RtmqObserver(RtmqJniBridge rtmqJniBridge) {
    this.owner = rtmqJniBridge;
  }

  @Override
  public final void onConnectCallback(String clientId, String token) {
    String message = "cid=" + clientId + ", token=" + token;
    Logger.info(message);

    // Before init stores a listener, events are only written to Logger.
    if (owner.listener != null) {
      owner.listener.onConnected(clientId);
      owner.listener.onLog(RenvivexMessageCenterConstants.JNI_LOG_LEVEL_INFO, message);
    }
  }

  @Override
  public final void onDisconnectCallback(int errorCode, String message) {
    String log = "errorCode=" + errorCode + ", message=" + message;
    Logger.info(log);

    // The error code and message reach the listener only through the onLog text, since
    // onDisconnected takes no arguments.
    if (owner.listener != null) {
      owner.listener.onDisconnected();
      owner.listener.onLog(RenvivexMessageCenterConstants.JNI_LOG_LEVEL_INFO, log);
    }
  }

  @Override
  public final void onLogCallback(String type, int level, String agent, int lineno, String log) {
    String logInfo = agent + "(" + level + "):" + log;
    Logger.info(logInfo);

    if (owner.listener != null) {
      owner.listener.onLog(lineno, logInfo);
    }
  }
}
