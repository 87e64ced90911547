package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): where media bytes come from. */
public interface DataSource {
    /** Makes data sources. */
    interface Factory {
    }
}
