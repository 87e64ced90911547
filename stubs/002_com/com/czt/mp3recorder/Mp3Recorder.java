package com.czt.mp3recorder;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for mp3recorder's Mp3Recorder (not served by a registry; the microphone and the native
 * LAME encoder are a device). It keeps the recording's time on the main looper, reports it every
 * 100 ms with the volume, stops at the maximum duration, and on stop writes the output file: an MP3
 * (MPEG-1 layer III, 44.1 kHz, 128 kbit/s, mono) of silence as long as the recording.
 */
public class Mp3Recorder {

    public interface Callback {
        void onStart();

        void onPause();

        void onResume();

        void onStop(int action);

        void onReset();

        void onRecording(double duration, double volume);

        void onMaxDurationReached();
    }

    private static final int TICK_MS = 100;
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_MS = 1152 * 1000.0 / 44100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mOutputFile;
    private int mMaxDuration;
    private Callback mCallback;
    private boolean mRecording;
    private long mStartedAt;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRecording) return;
            long elapsed = SystemClock.uptimeMillis() - mStartedAt;
            if (mMaxDuration > 0 && elapsed >= mMaxDuration * 1000L) {
                if (mCallback != null) mCallback.onMaxDurationReached();
                stop(0);
                return;
            }
            if (mCallback != null) mCallback.onRecording(elapsed, 0);
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public Mp3Recorder setOutputFile(String path) {
        mOutputFile = path;
        return this;
    }

    /** @param seconds the longest recording, in seconds */
    public Mp3Recorder setMaxDuration(int seconds) {
        mMaxDuration = seconds;
        return this;
    }

    public Mp3Recorder setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void start() {
        if (mRecording) return;
        mRecording = true;
        mStartedAt = SystemClock.uptimeMillis();
        if (mCallback != null) mCallback.onStart();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void stop(int action) {
        if (!mRecording) return;
        mRecording = false;
        mHandler.removeCallbacks(mTick);
        try {
            writeSilence(SystemClock.uptimeMillis() - mStartedAt);
        } catch (IOException e) {
            Log.e("Mp3Recorder", "cannot write " + mOutputFile, e);
        }
        if (mCallback != null) mCallback.onStop(action);
    }

    public void reset() {
        boolean was = mRecording;
        mRecording = false;
        mHandler.removeCallbacks(mTick);
        if (was && mCallback != null) mCallback.onReset();
    }

    private void writeSilence(long durationMs) throws IOException {
        if (mOutputFile == null) return;
        File file = new File(mOutputFile);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        int frames = Math.max(1, (int) Math.ceil(durationMs / FRAME_MS));
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) out.write(frame);
        }
    }
}
