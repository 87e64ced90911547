package com.renvivex.eclass.client.model.message.webrtc;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class WebRTCReportCandidate extends CommandMessage {
    private String sessionId;
    private String sdpMid;
    private int sdpMLineIndex;
    private String candidate;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSdpMid() {
        return sdpMid;
    }

    public void setSdpMid(String sdpMid) {
        this.sdpMid = sdpMid;
    }

    public int getSdpMLineIndex() {
        return sdpMLineIndex;
    }

    public void setSdpMLineIndex(int sdpMLineIndex) {
        this.sdpMLineIndex = sdpMLineIndex;
    }

    public String getCandidate() {
        return candidate;
    }

    public void setCandidate(String candidate) {
        this.candidate = candidate;
    }
}
