/*
 * Mutable per-message metadata passed alongside sendData, each field preset to a default.
 */
package com.renvivex.rtmq.base.jni;

/**
 * 消息附属数据，供 native 层读取
 */
public class RtmqContext {
    public String traceId = "";
    public String topic = "";
    public int type = 0;
    public int qos = 0;
    public int ttl = 0;
    public boolean dup = false;
}
