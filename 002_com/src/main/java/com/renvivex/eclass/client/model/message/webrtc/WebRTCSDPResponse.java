package com.renvivex.eclass.client.model.message.webrtc;

public class WebRTCSDPResponse extends SessionIdBaseMessage {
    private String sdp;

    public String getSdp() {
        return sdp;
    }

    public void setSdp(String sdp) {
        this.sdp = sdp;
    }
}
