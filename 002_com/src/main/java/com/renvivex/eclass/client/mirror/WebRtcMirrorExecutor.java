/*
 * Mirrors the screen over a WebRTC peer connection whose signaling travels through CommandClient
 * messages tagged with the stream name. setup creates the connection on the shared
 * PeerConnectionClient and must precede startMirror, which starts the call with a screen capturer
 * and creates an offer. The local description and ICE candidates produced by PeerConnectionClient
 * are sent out through the event callbacks, and the remote answer and candidates come back through
 * setRemoteAnswer and addIceCandidate. ICE and peer-connection events are forwarded to the
 * IMirrorListener, and stop closes the client so setup is needed again before another start.
 */
package com.renvivex.eclass.client.mirror;

import android.content.Intent;
import android.media.projection.MediaProjection;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.webrtc.AppRTCClient;
import com.renvivex.eclass.client.webrtc.PeerConnectionClient;
import com.renvivex.log.loglib.FLog;

import java.lang.reflect.Field;
import java.util.LinkedList;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;

/**
 * WebRtcMirrorExecutor
 */
public class WebRtcMirrorExecutor implements IMirrorExecutor, PeerConnectionClient.PeerConnectionEvents {

    private static final String TAG = "WebRtcMirrorExecutor";

    private IMirrorListener listener;
    private PeerConnectionClient peerClient;
    private VideoCapturer capturer;
    /**
     * One EGL context per executor, passed to the call in startMirror.
     */
    private EglBase eglBase = EglBase.create();
    private String streamName;
    /**
     * Capture size; startMirror and changeResolution overwrite it, and createPeerConnection and
     * createCapturer read whatever value it holds at that moment.
     */
    private int width;
    private int height;
    private Intent mediaIntent;

    @Override
    public void setup(Intent mediaIntent, String streamName) {
        FLog.debug(TAG, "setup");
        this.mediaIntent = mediaIntent;
        createPeerConnection();
        this.streamName = streamName;
    }

    @Override
    public void setRequestId(int requestId) {
        // Success is answered as soon as the request id arrives, before any connection exists.
        CommandClient.getInstance().sendMessage(MessageUtil.createStartMirrorResponse(1, "Success", requestId));
    }

    @Override
    public void startMirror(int width, int height) {
        FLog.debug(TAG, "startMirror: " + width + ", " + height);
        // Stored before createCapturer runs as a call argument, so setVideoSize receives these
        // dimensions.
        this.width = width;
        this.height = height;
        // Each locally rendered frame is released at once, then the rendering thread sleeps 20 ms.
        // The signaling parameters are an empty list and true, with the remaining fields null.
        peerClient.startCall(eglBase.getEglBaseContext(), new VideoRenderer.Callbacks() {
            @Override
            public void renderFrame(VideoRenderer.I420Frame frame) {
                VideoRenderer.renderFrameDone(frame);
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }, renderCallbacks, createCapturer(mediaIntent), new AppRTCClient.SignalingParameters(
                new LinkedList<>(), true,
                null, null, null, null, null));
        peerClient.createOffer();
    }

    @Override
    public void changeResolution(int width, int height) {
        FLog.debug(TAG, "changeResolution: " + width + ", " + height);
        // Scales the 1280x800 box to fit inside the requested size, never upscaling, then rounds
        // each side down to a multiple of 16. For 960x720, scaleW 0.75 and scaleH 0.9 give 0.75,
        // so 960x600, rounded to 960x592; for 1920x1080 the scale clamps to 1, giving 1280x800.
        float scaleW = width / 1280f;
        float scaleH = height / 800f;
        float scale = scaleW < scaleH ? scaleW : scaleH;
        scale = scale > 1 ? 1 : scale;
        this.width = (int) (1280 * scale) / 16 * 16;
        this.height = (int) (800 * scale) / 16 * 16;
        if (capturer != null) {
            FLog.debug(TAG, "change capture size: " + this.width + ", " + this.height);
            // Applied only once a capturer exists; before that the stored size is used by
            // createCapturer.
            capturer.changeCaptureFormat(this.width, this.height, 15);
        }
    }

    @Override
    public void setRemoteAnswer(String remoteAnswer) {
        peerClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, remoteAnswer));
    }

    @Override
    public void addIceCandidate(IceCandidate candidate) {
        peerClient.addRemoteIceCandidate(candidate);
    }

    @Override
    public void setMirrorListener(IMirrorListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isCapturing() {
        // Reads the private mediaProjection field of ScreenCapturerAndroid by reflection; a
        // non-null projection counts as capturing. A null capturer, a missing field or refused
        // access all yield false.
        if (capturer != null) {
            try {
                Field field = ScreenCapturerAndroid.class.getDeclaredField("mediaProjection");
                field.setAccessible(true);
                MediaProjection projection = (MediaProjection) field.get(capturer);
                return projection != null;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void stop() {
        FLog.debug(TAG, "stop");
        // Dropping the capturer makes isCapturing return false from now on.
        capturer = null;
        if (peerClient != null) {
            peerClient.close();
            // Nulling the client means startMirror, setRemoteAnswer and addIceCandidate need setup
            // to run again first.
            peerClient = null;
        }
    }

    @Override
    public void onLocalDescription(SessionDescription sessionDescription) {
        FLog.debug(TAG, "onLocalDescription: " + sessionDescription);
        CommandClient.getInstance().sendMessage(MessageUtil.createWebRtcSdpMessage(streamName, sessionDescription.description));
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        FLog.debug(TAG, "onIceCandidate: " + iceCandidate);
        CommandClient.getInstance().sendMessage(MessageUtil.createWebRtcCandidateMessage(streamName, iceCandidate.sdpMid, iceCandidate.sdpMLineIndex, iceCandidate.sdp));
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        FLog.debug(TAG, "onIceCandidatesRemoved");
    }

    @Override
    public void onIceConnected() {
        FLog.debug(TAG, "onIceConnected");
        if (listener != null) {
            listener.onConnect();
        }
    }

    @Override
    public void onIceDisconnected() {
        FLog.debug(TAG, "onIceDisconnected");
        if (listener != null) {
            listener.onDisconnect();
        }
    }

    @Override
    public void onPeerConnectionClosed() {
        FLog.debug(TAG, "onPeerConnectionClosed");
        if (listener != null) {
            listener.onConnectionClosed();
        }
    }

    @Override
    public void onPeerConnectionError(String s) {
        FLog.debug(TAG, "onPeerConnectionError");
        if (listener != null) {
            listener.onError();
        }
    }

    // remote frames are not rendered
    private static void discardFrame(VideoRenderer.I420Frame i420Frame) {
    }

    /**
     * Remote frames passed to startMirror go here and are discarded.
     */
    private VideoRenderer.Callbacks renderCallbacks = new VideoRenderer.Callbacks() {
        @Override
        public void renderFrame(VideoRenderer.I420Frame frame) {
            discardFrame(frame);
        }
    };

    private void createPeerConnection() {
        // Uses the current width and height fields, plus 15, 2000000 and the codec names H264 and
        // OPUS.
        PeerConnectionClient.PeerConnectionParameters p = new PeerConnectionClient.PeerConnectionParameters(true, false,
                false, width, height, 15, 2000000, "H264", true, false, 0,
                "OPUS", false, false, false, false, false,false,false,false, null);
        // PeerConnectionClient is a shared instance, so stop closing it affects any other user of
        // it.
        peerClient = PeerConnectionClient.getInstance();
        peerClient.createPeerConnection(EClassModule.getContext(), p, this);
    }

    private VideoCapturer createCapturer(Intent intent) {
        // The projection callback only logs when the projection stops; it does not notify the
        // listener.
        capturer = new ScreenCapturerAndroid(intent, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                FLog.info(TAG, "create capture error");
            }
        });
        FLog.debug(TAG, "change capture size on init: " + width + ", " + height);
        // Passes the size stored by startMirror or the last changeResolution to the client before
        // the capturer is handed over.
        peerClient.setVideoSize(width, height);
        return capturer;
    }
}
