package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): the available tracks. */
public final class TrackGroupArray {
}
