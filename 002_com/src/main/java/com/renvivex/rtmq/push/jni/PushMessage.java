package com.renvivex.rtmq.push.jni;

/** A pushed (pass-through) message: its text and the server's data. */
public class PushMessage {
    public String message;
    public MetaMessage metaMessage = new MetaMessage();

    @Override
    public String toString() {
        return "PushMessage{message=" + message + ", " + metaMessage + "}";
    }
}
