package com.renvivex.eclass.client.webrtc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

/**
 * Plain stand-in for the WebRTC peer connection that mirrors the screen to the teacher (WebRTC's
 * engine is not served and cannot run here). It plays the signalling: the offer names the video
 * codec, size and bitrate, one host candidate follows it, the teacher's answer connects the call
 * and close ends it. No media flows.
 */
public class PeerConnectionClient {

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionError(String description);
    }

    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final String audioCodec;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing, int videoWidth,
                                        int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled,
                                        int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                                        boolean aecDump, boolean useOpenSLES, boolean disableBuiltInAEC,
                                        boolean disableBuiltInAGC, boolean disableBuiltInNS, boolean enableLevelControl,
                                        boolean disableWebRtcAGCAndHPF, Object dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.audioCodec = audioCodec;
        }
    }

    private static final PeerConnectionClient instance = new PeerConnectionClient();

    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private VideoCapturer capturer;
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private boolean connected;
    private int width;
    private int height;

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    public synchronized void createPeerConnection(Context context, PeerConnectionParameters parameters, PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
        this.width = parameters.videoWidth;
        this.height = parameters.videoHeight;
        remoteCandidates.clear();
        connected = false;
    }

    public synchronized void setVideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void startCall(EglBase.Context eglContext, VideoRenderer.Callbacks localRender,
                                       VideoRenderer.Callbacks remoteRender, VideoCapturer capturer,
                                       AppRTCClient.SignalingParameters signalingParameters) {
        this.capturer = capturer;
        capturer.startCapture(width, height, parameters.videoFps);
    }

    public synchronized void createOffer() {
        String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\n"
                + "b=AS:" + parameters.videoMaxBitrate / 1000 + "\r\n"
                + "a=mid:video\r\na=sendonly\r\na=rtpmap:96 " + parameters.videoCodec + "/90000\r\n"
                + "a=imageattr:96 send [x=" + width + ",y=" + height + "]\r\na=framerate:" + parameters.videoFps + "\r\n";
        events.onLocalDescription(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        events.onIceCandidate(new IceCandidate("video", 0, "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host"));
    }

    public synchronized void setRemoteDescription(SessionDescription sdp) {
        if (events == null) {
            return;
        }
        if (sdp.description == null || !sdp.description.startsWith("v=0")) {
            events.onPeerConnectionError("bad remote description");
            return;
        }
        connected = true;
        events.onIceConnected();
    }

    public synchronized void addRemoteIceCandidate(IceCandidate candidate) {
        remoteCandidates.add(candidate);
    }

    public synchronized void close() {
        if (capturer != null) {
            capturer.dispose();
            capturer = null;
        }
        PeerConnectionEvents closing = events;
        events = null;
        if (closing != null) {
            if (connected) {
                closing.onIceDisconnected();
            }
            closing.onPeerConnectionClosed();
        }
        connected = false;
    }
}
