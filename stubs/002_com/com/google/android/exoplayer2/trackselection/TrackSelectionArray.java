package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): the selected tracks. */
public final class TrackSelectionArray {
}
