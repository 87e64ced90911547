package org.webrtc;

/**
 * Stand-in for WebRTC's VideoRenderer (the native engine is not served): the callbacks that
 * receive decoded frames and the frame they receive; no frames are decoded here.
 */
public class VideoRenderer {

    public static class I420Frame {
        public final int width;
        public final int height;

        public I420Frame(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static void renderFrameDone(I420Frame frame) {
    }
}
