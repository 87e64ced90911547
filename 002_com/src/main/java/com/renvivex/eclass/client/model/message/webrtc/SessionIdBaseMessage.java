package com.renvivex.eclass.client.model.message.webrtc;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class SessionIdBaseMessage extends CommandMessage {
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
