package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the vendor WebRTC build's SurfaceViewRenderer (not published): the SurfaceView that
 * the engine renders a stream into. Here it keeps what the code sets on it (the EGL context it renders
 * with, mirroring, stretch); no frames are drawn.
 */
public class SurfaceViewRenderer extends SurfaceView {

    private Object mEglContext;
    private boolean mMirror;
    private VideoRenderer.JavaStretchContext mStretch;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /** @param sharedContext the engine's EGL context; @param rendererEvents unused by the callers (null) */
    public void init(Object sharedContext, Object rendererEvents) {
        mEglContext = sharedContext;
    }

    public void release() {
        mEglContext = null;
    }

    public boolean isInitialized() {
        return mEglContext != null;
    }

    public void setMirror(boolean mirror) {
        mMirror = mirror;
    }

    public void setStretch(VideoRenderer.JavaStretchContext stretch) {
        mStretch = stretch;
    }
}
