package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): playback speed and pitch. */
public final class PlaybackParameters {
    public final float speed;
    public final float pitch;

    public PlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
