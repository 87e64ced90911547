package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): measures the bandwidth of loads. */
public final class DefaultBandwidthMeter {
}
