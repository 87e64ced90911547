package com.renvivex.eclass.client.model.message.webrtc;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class WebRTCReportSDP extends CommandMessage {
    private String sessionId;
    private String sdp;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }
}
