package com.google.android.exoplayer2.source;

import android.net.Uri;

/** Stand-in for ExoPlayer r2.6 (not served by a registry; decoding and rendering media is a device): what the player plays. */
public interface MediaSource {
    Uri getUri();
}
