/*
 * Runs a media source and a decoder as a pair. start starts the source, then the decoder. stop
 * stops the source, asks the decoder to stop, and drops both references so a later start can take
 * new ones.
 */
package com.renvivex.eclass.client.screenbroadcast;

import com.renvivex.eclass.client.screenbroadcast.decoder.MediaDecoder;
import com.renvivex.eclass.client.screenbroadcast.source.MediaSource;

public class Renderer {

    private MediaSource mediaSource;

    private MediaDecoder mediaDecoder;

    private boolean started;

    public void start(MediaSource source, MediaDecoder decoder) {
        // A repeat start while running is ignored before any null check, even with different
        // arguments.
        if (started) {
            return;
        }
        if (source == null) {
            throw new IllegalArgumentException("MediaSource can not be null");
        }
        if (decoder == null) {
            throw new IllegalArgumentException("MediaDecoder can not be null");
        }

        mediaSource = source;
        mediaSource.start();

        mediaDecoder = decoder;
        mediaDecoder.start();

        started = true;
    }

    public void stop() {
        if (mediaSource != null) {
            mediaSource.stop();
            mediaSource = null;
        }

        if (mediaDecoder != null) {
            // The decoder is only asked to stop. Its reference is dropped right away.
            mediaDecoder.requestStop();
            mediaDecoder = null;
        }

        started = false;
    }

}
