package com.renvivex.eclass.client.helper;

/**
 * Plain stand-in for the RTMP push client that the mirror streams through in MIS mode (its native
 * RTMP library and the media server are not served): it connects to an rtmp:// URL, takes the
 * SPS/PPS first and then the video frames, counting what it was given; nothing is sent.
 */
public class RtmpHelper {

    public interface IOnConntionListener {
        void onRtmpReady();

        void onConnected();

        void onConnectionLost();

        void onConnectionError(String message);

        void onError(int errorCode, String description);
    }

    private IOnConntionListener listener;
    private String url;
    private boolean connected;
    private boolean configSent;
    private long bytesPushed;
    private int framesPushed;

    public void setOnConntionListener(IOnConntionListener listener) {
        this.listener = listener;
    }

    public synchronized void init(String url) {
        this.url = url;
        if (listener != null) {
            listener.onRtmpReady();
        }
        if (url == null || !url.startsWith("rtmp://")) {
            connected = false;
            if (listener != null) {
                listener.onConnectionError("bad rtmp url: " + url);
            }
            return;
        }
        connected = true;
        configSent = false;
        if (listener != null) {
            listener.onConnected();
        }
    }

    public synchronized void pushSPSPPS(byte[] sps, int spsLength, byte[] pps, int ppsLength) {
        if (!connected) {
            return;
        }
        configSent = true;
        bytesPushed += spsLength + ppsLength;
    }

    public synchronized void pushVideoData(byte[] data, int length, boolean isKeyFrame) {
        if (!connected || !configSent) {
            if (listener != null && connected) {
                listener.onError(1, "video before SPS/PPS");
            }
            return;
        }
        bytesPushed += length;
        framesPushed++;
    }

    public synchronized long getBytesPushed() {
        return bytesPushed;
    }

    public synchronized void stop() {
        connected = false;
        configSent = false;
    }
}
