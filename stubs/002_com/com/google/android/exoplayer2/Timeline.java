package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): the media timeline the player reports. */
public class Timeline {
}
