package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r2.6's SimpleExoPlayer (not served by a registry; decoding and rendering
 * media is a device). A plain player: prepare buffers, then is ready with the length that the
 * platform's MediaMetadataRetriever reads from the source (0 when it can't); the position runs with
 * the clock while playing and the player ends at the length. Listeners are told on the main looper.
 */
public class SimpleExoPlayer implements Player {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile int mState = STATE_IDLE;
    private volatile boolean mPlayWhenReady;
    private MediaSource mSource;
    private long mDuration;
    private long mPosition;
    private long mPlayingSince;
    private final Runnable mEnd = () -> {
        mPosition = mDuration;
        setState(STATE_ENDED);
    };

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        mListeners.remove(listener);
    }

    public void prepare(MediaSource source) {
        mSource = source;
        mPosition = 0;
        setState(STATE_BUFFERING);
        mHandler.post(() -> {
            if (mSource != source) return;
            mDuration = readDuration(source);
            setState(STATE_READY);
        });
    }

    private static long readDuration(MediaSource source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String uri = String.valueOf(source.getUri());
            if (uri.startsWith("http")) {
                retriever.setDataSource(uri, new HashMap<>());
            } else {
                retriever.setDataSource(source.getUri().getPath());
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady == playWhenReady) return;
        mPosition = getCurrentPosition();
        mPlayWhenReady = playWhenReady;
        mPlayingSince = SystemClock.uptimeMillis();
        notifyState();
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public int getPlaybackState() {
        return mState;
    }

    public long getDuration() {
        return mDuration;
    }

    public synchronized long getCurrentPosition() {
        long position = mPosition;
        if (mPlayWhenReady && mState == STATE_READY) position += SystemClock.uptimeMillis() - mPlayingSince;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public void seekTo(long positionMs) {
        mPosition = Math.max(0, mDuration > 0 ? Math.min(positionMs, mDuration) : positionMs);
        mPlayingSince = SystemClock.uptimeMillis();
        if (mState == STATE_ENDED) mState = STATE_READY;
        scheduleEnd();
        for (EventListener l : mListeners) l.onSeekProcessed();
    }

    public void stop() {
        mSource = null;
        mPosition = getCurrentPosition();
        mHandler.removeCallbacks(mEnd);
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        mListeners.clear();
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mEnd);
        if (mPlayWhenReady && mState == STATE_READY && mDuration > 0) {
            mHandler.postDelayed(mEnd, Math.max(0, mDuration - getCurrentPosition()));
        }
    }

    private void setState(int state) {
        if (state == STATE_READY) mPlayingSince = SystemClock.uptimeMillis();
        mState = state;
        notifyState();
        scheduleEnd();
    }

    private void notifyState() {
        for (EventListener l : mListeners) l.onPlayerStateChanged(mPlayWhenReady, mState);
    }
}
