package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): data sources for files and HTTP with the given user agent. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter listener) {
        this.userAgent = userAgent;
    }
}
