package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for ExoPlayer r2.6's SimpleExoPlayerView (not served by a registry; the video surface is
 * a device): holds the player it shows; it has no controls of its own.
 */
public class SimpleExoPlayerView extends FrameLayout {
    private SimpleExoPlayer mPlayer;
    private boolean mUseController = true;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        mPlayer = player;
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    public void setUseController(boolean useController) {
        mUseController = useController;
    }
}
