/*
 * Holds one process-wide WebRTC PeerConnectionFactory, created lazily. Building the holder
 * initialises the library's Android globals and uses reflection to overwrite
 * MediaCodecVideoDecoder's static list of VP8 hardware decoder prefixes, so both steps happen
 * before getFactory first builds a factory. closePeerConnectionFactory disposes of the factory and
 * clears it, so the next getFactory call builds a new one.
 */
package com.renvivex.eclass.client.webrtc;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.log.loglib.FLog;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.webrtc.MediaCodecVideoDecoder;
import org.webrtc.PeerConnectionFactory;

public class PeerConnectionClientFactory {

    private static final String TAG = "PeerConnectionClientFactory";

    private static PeerConnectionClientFactory mInstance;
    private PeerConnectionFactory mFactory;

    public PeerConnectionClientFactory() {
        PeerConnectionFactory.initializeAndroidGlobals(EClassModule.getApplication(), true);
        reflectWebrtcMediaCodec();
    }

    public static PeerConnectionClientFactory getInstance() {
        // Double-checked lock: the outer test skips locking once the holder exists, and the inner
        // test stops two threads that both saw null from building two holders.
        if (mInstance == null) {
            synchronized (PeerConnectionClientFactory.class) {
                if (mInstance == null) {
                    mInstance = new PeerConnectionClientFactory();
                }
            }
        }
        return mInstance;
    }

    public void closePeerConnectionFactory() {
        if (mFactory != null) {
            FLog.debug(TAG, "Closing peer connection factory.");
            mFactory.dispose();
            mFactory = null;
        }
    }

    public PeerConnectionFactory getFactory() {
        if (mFactory == null) {
            // Built with no options object.
            mFactory = new PeerConnectionFactory(null);
        }
        return mFactory;
    }


    private static final String[] vp8HwCodecPrefixex = {
            "OMX.rk.video_decoder.",
            "OMX.qcom.",
            "OMX.Intel.",
            "OMX.Exynos."
    };

    /**
     * 兼容各大平台的supportedVp8HwCodecPrefixes的硬解
     */
    private void reflectWebrtcMediaCodec() {
        // Any failure to find or write the field is printed and swallowed, so construction goes on
        // with the library's own list.
        try {
            Field[] fields = MediaCodecVideoDecoder.class.getDeclaredFields();
            FLog.debug(TAG, Arrays.toString(fields));
            Field field = MediaCodecVideoDecoder.class.getDeclaredField("supportedVp8HwCodecPrefixes");
            field.setAccessible(true);
            field.set(null, vp8HwCodecPrefixex);
            String[] value = (String[]) field.get(null);
            FLog.debug(TAG, "reflectWebrtcMediaCodec: " + Arrays.toString(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
