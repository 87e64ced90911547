/*
 * Callback interface passed to RemoteMisClient and its native setObserver; of these methods, the
 * Java code shown calls only onResponseCallback, from the join timeout.
 */
package com.renvivex.RemoteMisClient;

public interface RemoteMisClientObserverI {
    void onConnectCallback(String serverIp, int serverPort, String groups);
    void onDisconnectCallback(int errCode, String errMsg);
    void onExclusionCallback();
    void onPacketCallback(String TEST,int socketFd,byte[] data,int len);
    void onResponseCallback(int respCategory, boolean status, String msg, String liveInfo);
    void onLogCallback(String level, int len, String log,int rawId, String file);
    void onMemberStatusCallback(boolean add, String member, int socketFd);
}
