package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): the container parsers. */
public final class DefaultExtractorsFactory {
}
