package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * Stand-in for WebRTC's ScreenCapturerAndroid (the native engine is not served, and screen
 * capture is a device): it keeps the capture size and the projection it was started with; no
 * frames are captured.
 */
public class ScreenCapturerAndroid implements VideoCapturer {
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    private MediaProjection mediaProjection;
    private int width;
    private int height;
    private int framerate;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        changeCaptureFormat(width, height, framerate);
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        this.width = width;
        this.height = height;
        this.framerate = framerate;
    }

    @Override
    public synchronized void stopCapture() {
        mediaProjection = null;
    }

    @Override
    public void dispose() {
        stopCapture();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
