/*
 * Lazily created singleton that prepares audio capture and AAC encoding. The private constructor
 * sizes a PCM buffer from the platform minimum for 44.1 kHz stereo 16-bit input. It then opens an
 * AudioRecord on the remote-submix source with that buffer size, and configures and starts a
 * MediaCodec AAC encoder with the same rate and channel count. stop clears the recording flag and
 * the thread reference only when a thread is set.
 */
package com.renvivex.eclass.client.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音管理器----AAC 编码
 */
public class Recorder {

    private static Recorder instance;

    private AudioRecord audioRecord;

    private Thread thread;

    private boolean recording;

    private int minBufferSize = 0;

    private byte[] buffer;

    private MediaCodec encoder;

    private int frameCount = 0;

    private IOnFrameDataReceiveListener frameDataListener;

    public void setOnFrameDataReceiveListener(IOnFrameDataReceiveListener listener) {
        frameDataListener = listener;
    }

    private Recorder() {
        minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        // On ERROR_BAD_VALUE the constructor returns early, so buffer, audioRecord and encoder
        // stay null for the life of the single instance.
        if (minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
            return;
        }
        buffer = new byte[minBufferSize];
        if (audioRecord == null) {
            // The AudioRecord buffer size equals the byte buffer's length, so one read can fill
            // the buffer exactly.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, 44100,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
        }
        configureEncoder();
    }


    /**
     * The null test is repeated inside the lock so that two racing first callers create only one
     * instance.
     */
    public static Recorder getInstance() {
        if (instance == null) {
            synchronized (Recorder.class) {
                if (instance == null) {
                    instance = new Recorder();
                }
            }
        }
        return instance;
    }


    /**
     * Does nothing when no thread reference is held. It leaves audioRecord and encoder as they
     * are.
     */
    public void stop() {
        if (thread != null) {
            recording = false;
            thread = null;
        }
    }

    /**
     * Configures and starts the AAC encoder.
     */
    private void configureEncoder() {
        try {
            //参数对应-> mime type、采样率、声道数
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2);
            //比特率 声音中的比特率是指将模拟声音信号转换成数字声音信号后，单位时间内的二进制数据量，是间接衡量音频质量的一个指标
            format.setInteger(MediaFormat.KEY_BIT_RATE, 32 * 3000);
            /**
             * 可选，level
             * MediaCodecInfo.CodecProfileLevel.AACObjectMain,
             * AACObjectLC, AACObjectSSR, AACObjectLTP, AACObjectHE,
             * AACObjectScalable, ERAACObjectLC, ERAACObjectLD, ERAACObjectScalable
             */
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);

            //作用于inputBuffer的大小
            format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100 * 1024);
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // When createEncoderByType throws IOException, encoder stays null, start is skipped, and
        // the instance has no encoder.
        if (null == encoder) {
            return;
        }

        encoder.start();
    }


}
