package com.renvivex.rtmq.base.jni;

/** The native rtmq client's callbacks: connected, disconnected, its log. */
public interface IBaseObserver {
    void onConnectCallback(String clientId, String token);

    void onDisconnectCallback(int errorCode, String message);

    void onLogCallback(String type, int level, String agent, int lineno, String log);
}
