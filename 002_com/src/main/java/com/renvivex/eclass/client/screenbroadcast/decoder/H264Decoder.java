/*
 * Runs as a thread that takes H.264 NAL units from the shared NalUnitQueue, groups them into
 * frames with a FrameFactory, and feeds each frame to an Android MediaCodec decoder that draws
 * onto the Surface given at construction. The codec is created in the constructor but is
 * configured, fed, stopped and released only inside run, on this thread. The loop keeps going
 * until requestStop clears the running flag. The first output buffer rendered by an instance posts
 * a receive-data action.
 */
package com.renvivex.eclass.client.screenbroadcast.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.ScreenBroadcastLogic;
import com.renvivex.eclass.client.screenbroadcast.common.DebugInfo;
import com.renvivex.eclass.client.screenbroadcast.common.MediaCodecWrapper;
import com.renvivex.eclass.client.screenbroadcast.common.NalUnitQueue;
import com.renvivex.eclass.client.screenbroadcast.h264.Frame;
import com.renvivex.eclass.client.screenbroadcast.h264.FrameFactory;
import com.renvivex.eclass.client.screenbroadcast.h264.NalUnit;
import com.renvivex.log.loglib.FLog;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class H264Decoder extends MediaDecoder {

    private static final String TAG = H264Decoder.class.getSimpleName();

    private Surface surface;
    private MediaCodecWrapper codec;
    private AtomicBoolean running;
    private MediaCodec.BufferInfo bufferInfo;
    private FrameFactory frameFactory;
    /**
     * Set once and never cleared, so each decoder instance posts the receive-data action at most
     * once.
     */
    private boolean firstFrameShown;

    public H264Decoder(Surface surface) {
        this.surface = surface;
        frameFactory = new FrameFactory();
        bufferInfo = new MediaCodec.BufferInfo();
        running = new AtomicBoolean(false);
        codec = MediaCodecWrapper.createDecoder(MediaFormat.MIMETYPE_VIDEO_AVC);
    }

    @Override
    public void run() {
        // Raised here so that the loop below runs until requestStop lowers it.
        running.set(true);

        final NalUnitQueue queue = NalUnitQueue.getInstance();

        int mediaWidth = 1080;
        int mediaHeight = 1920;

        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mediaWidth, mediaHeight);

        // Passing the surface makes the codec draw decoded pictures onto it, which is why output
        // buffers are only released with render set to true and never read.
        codec.configure(format, surface, null, 0);
        codec.start();
        FLog.info(TAG, "MediaCodec configured and started");

        NalUnit nal;
        while (running.get()) {
            // A null result is skipped, so the loop simply checks the running flag again.
            nal = queue.poll(100);
            if (nal != null) {
                Frame frame = frameFactory.feed(nal);
                // The factory returns null while it is still collecting slices of a picture, and
                // frames with empty data are dropped here.
                if (frame != null && frame.isValid()) {
                    DebugInfo.getInstance().countNalUnit(frame.getNalType());
                    pushFrame(frame);
                }
            }
        }
        // Runs only after the loop ends: the codec is stopped before it is released.
        codec.stop();
        codec.release();
    }

    private void pushFrame(Frame frame) {
        // The timeout passed is 1000*10 = 10000; if no input buffer is free within it, this frame
        // is not queued and is not tried again.
        int inputBufIndex = codec.dequeueInputBuffer(1000*10);
        if (inputBufIndex >= 0) {
            ByteBuffer inputBuf = codec.getInputBuffer(inputBufIndex);
            if (inputBuf != null) {
                byte[] data = frame.getData();
                inputBuf.put(data, 0, data.length);
                // Presentation time is always 0; SPS and PPS frames carry the codec-config flag so
                // the decoder takes them as setup data rather than as a picture.
                codec.queueInputBuffer(inputBufIndex, 0, data.length, 0 , frame.isParameterSet() ? MediaCodec.BUFFER_FLAG_CODEC_CONFIG : 0);
            }
        }
        // The first dequeue waits with the same timeout, and later ones use 0, so the loop renders
        // only what is already decoded; any negative index ends it.
        int outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 1000*10);
        while (outputBufIndex >= 0) {
            // the first picture shown tells the teacher that the broadcast arrived
            if (!firstFrameShown) {
                firstFrameShown = true;
                CoreManager.getInstance().postAction(new Action(ScreenBroadcastLogic.ACTION_RECEIVE_DATA));
            }
            DebugInfo.getInstance().onFrameDecoded();
            codec.releaseOutputBuffer(outputBufIndex, true);
            outputBufIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        }
    }

    @Override
    public void requestStop() {
        running.set(false);
        // Clearing the flag ends the loop after its current pass; the interrupt is sent to this
        // thread as well.
        interrupt();
    }

}
