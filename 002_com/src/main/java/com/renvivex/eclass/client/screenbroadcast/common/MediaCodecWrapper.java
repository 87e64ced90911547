/*
 * Thin wrapper around one MediaCodec decoder. The factory turns the checked IOException from codec
 * creation into an UnsupportedOperationException. configure passes exceptions through. start,
 * stop, release and the buffer calls catch any exception, print it, and return a neutral value
 * instead. Callers therefore treat -1 from the dequeue methods and null from getInputBuffer as
 * "nothing available or failed".
 */
package com.renvivex.eclass.client.screenbroadcast.common;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodecWrapper {

    private MediaCodec codec;

    public static MediaCodecWrapper createDecoder(String mimeType) {
        try {
            return new MediaCodecWrapper(MediaCodec.createDecoderByType(mimeType));
        } catch (IOException e) {
            throw new UnsupportedOperationException("Can't create Decoder MediaCodec with type: "
                    + mimeType + ", error message: " + e.getMessage());
        }
    }

    private MediaCodecWrapper(MediaCodec codec) {
        this.codec = codec;
    }

    /**
     * Unlike the other calls, configure lets exceptions reach the caller, so a rejected format
     * fails before start.
     */
    public void configure(MediaFormat mediaFormat, Surface surface, MediaCrypto crypto, int flags) {
        codec.configure(mediaFormat, surface, crypto, flags);
    }

    public final void start() {
        try {
            codec.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void stop() {
        try {
            codec.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void release() {
        try {
            codec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * -1 equals MediaCodec.INFO_TRY_AGAIN_LATER, so a caught failure looks the same as a timeout
     * to callers.
     */
    public final int dequeueInputBuffer(long timeoutUs) {
        try {
            return codec.dequeueInputBuffer(timeoutUs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns null on any failure, so callers check the result before writing data.
     */
    public ByteBuffer getInputBuffer(int index) {
        try {
            return codec.getInputBuffer(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        try {
            codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A caught failure returns -1, the same as INFO_TRY_AGAIN_LATER, and bufferInfo is then not
     * meaningful.
     */
    public final int dequeueOutputBuffer(MediaCodec.BufferInfo bufferInfo, long timeoutUs) {
        try {
            return codec.dequeueOutputBuffer(bufferInfo, timeoutUs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public final void releaseOutputBuffer(int index, boolean render) {
        try {
            codec.releaseOutputBuffer(index, render);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
