package org.webrtc;

/**
 * Stand-in for WebRTC's MediaCodecVideoDecoder (the native engine is not served): the list of
 * hardware VP8 decoder name prefixes that the engine accepts.
 */
public class MediaCodecVideoDecoder {
    private static String[] supportedVp8HwCodecPrefixes = {"OMX.qcom.", "OMX.Nvidia.", "OMX.Exynos.", "OMX.Intel."};
}
