package com.renvivex.eclass.client.screenbroadcast.source;

/**
 * A source of the H.264 stream: once started it feeds the NAL units it receives to NalUnitQueue.
 */
public abstract class MediaSource {

    public abstract void start();

    public abstract void stop();
}
