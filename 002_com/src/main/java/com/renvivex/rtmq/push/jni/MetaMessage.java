package com.renvivex.rtmq.push.jni;

/** The server's data of a pushed message: its id. */
public class MetaMessage {
    public long msgId;

    @Override
    public String toString() {
        return "MetaMessage{msgId=" + msgId + "}";
    }
}
