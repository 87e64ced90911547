package org.webrtc;

/**
 * Stand-in for WebRTC's PeerConnectionFactory (the native engine is not served): it records that
 * the Android globals were set up and whether it was disposed.
 */
public class PeerConnectionFactory {

    public static class Options {
    }

    private static boolean globalsInitialized;
    private boolean disposed;

    public static boolean initializeAndroidGlobals(Object context, boolean videoHwAcceleration) {
        globalsInitialized = true;
        return true;
    }

    public PeerConnectionFactory(Options options) {
        if (!globalsInitialized) {
            throw new IllegalStateException("initializeAndroidGlobals was not called");
        }
    }

    public void dispose() {
        disposed = true;
    }
}
