package org.webrtc;

/**
 * Stand-in for WebRTC's VideoCapturer (the native engine is not served): a source of frames whose
 * size the engine can change.
 */
public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void changeCaptureFormat(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
