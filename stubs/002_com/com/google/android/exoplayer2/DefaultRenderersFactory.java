package com.google.android.exoplayer2;

import android.content.Context;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): the renderers; they are the device's. */
public class DefaultRenderersFactory {
    public DefaultRenderersFactory(Context context) {
    }
}
