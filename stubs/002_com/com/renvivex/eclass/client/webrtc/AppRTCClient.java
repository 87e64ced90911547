package com.renvivex.eclass.client.webrtc;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * Stand-in for the WebRTC signalling client that the mirror hands its call set-up to (WebRTC is
 * not served and its engine cannot run here): only the parameters of a call. The signalling itself
 * goes over the classroom socket.
 */
public interface AppRTCClient {

    class SignalingParameters {
        public final List<?> iceServers;
        public final boolean initiator;
        public final String clientId;
        public final String wssUrl;
        public final String wssPostUrl;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(List<?> iceServers, boolean initiator, String clientId, String wssUrl,
                                   String wssPostUrl, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.clientId = clientId;
            this.wssUrl = wssUrl;
            this.wssPostUrl = wssPostUrl;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }
}
