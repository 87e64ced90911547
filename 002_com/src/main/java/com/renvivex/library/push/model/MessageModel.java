/*
 * Serializable holder pairing a message's text with its server-side message id. Setters store
 * values as given, unset fields read as null and 0, and toString prints both.
 */
package com.renvivex.library.push.model;

import java.io.Serializable;

public class MessageModel implements Serializable {
    private String mMessage;
    private long mServerMessageId;

    public String getMessage() {
        return mMessage;
    }

    public long getServerMessageId() {
        return mServerMessageId;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setServerMessageId(long serverMessageId) {
        mServerMessageId = serverMessageId;
    }

    @Override
    public String toString() {
        return "MessageModel{" +
                "mMessage='" + mMessage + '\'' +
                ", mServerMessageId=" + mServerMessageId +
                '}';
    }
}
