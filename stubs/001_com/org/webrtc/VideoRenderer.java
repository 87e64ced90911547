package org.webrtc;

/**
 * Stand-in for the vendor WebRTC build's VideoRenderer (not published): only its JavaStretchContext,
 * how a renderer fits frames into its canvas.
 */
public class VideoRenderer {

    public static class JavaStretchContext {
        public final boolean stretch;
        public final int horizontalStretch;
        public final int portraitStretch;
        public final int canvasWidth;
        public final int canvasHeight;

        public JavaStretchContext(boolean stretch, int horizontalStretch, int portraitStretch, int canvasWidth,
                                  int canvasHeight) {
            this.stretch = stretch;
            this.horizontalStretch = horizontalStretch;
            this.portraitStretch = portraitStretch;
            this.canvasWidth = canvasWidth;
            this.canvasHeight = canvasHeight;
        }
    }
}
