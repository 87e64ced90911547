package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): a playback failure. */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
