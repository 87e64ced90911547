package org.webrtc;

/**
 * Stand-in for WebRTC's EglBase (the native engine is not served and cannot run here): a shared
 * rendering context handed to the engine; it holds no GL state.
 */
public class EglBase {

    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
