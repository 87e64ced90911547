package com.renvivex.rtmq.base.jni;

/**
 * JNI bridge to the native rtmq_base library
 */
public class RtmqBase {
    // for jni init
    static {
        // Loads the library when the class initializes, before any native method can run; if the
        // library is missing, the first use of RtmqBase throws UnsatisfiedLinkError. Native
        // methods link by package, class and method name, so renaming Bind, Unbind or this class
        // breaks the link.
        System.loadLibrary("rtmq_base");
    }

    /**
     * init sdk info
     *
     * @param launcher  launcher
     * @param renvivexId   renvivexId
     * @param token     token
     * @param address   address for connect to server
     * @param libPath   base sdk libPath
     * @param heartbeat heartbeat
     * @param version   sdk version
     * @return operation Result
     */
    public native boolean init(String launcher, String renvivexId, String token, String address, String libPath, int heartbeat, String version);

    /**
     * unInit sdk
     */
    public native void exit();

    /**
     * terminate sdk
     */
    public native void terminate();

    /**
     * bind topic
     *
     * @param topic topic
     * @param hash  hash
     * @param token token
     * @return operation Result
     */
    public native int Bind(String topic, String hash, String token);

    /**
     * unbind topic
     *
     * @param topic topic
     * @return operation Result
     */
    public native int Unbind(String topic);

    /**
     * set heartbeat info
     *
     * @param seconds for heartbeat seconds
     * @return operation Result
     */
    public native int setHeartbeat(int seconds);

    /**
     * get heartbeat info
     *
     * @return operation Result
     */
    public native int getHeartbeat();

    /**
     * setCallBack to inner
     *
     * @param observer for client callback
     */
    public native void setBaseObserver(IBaseObserver observer);

    /**
     * 发送数据
     *
     * @param jsonMsg 消息体
     * @param context 消息附属数据
     */
    public native BaseResponse sendData(String jsonMsg, RtmqContext context);

    /**
     * is connected to address
     *
     * @return is connected to address
     */
    public native boolean isConnected();
}
