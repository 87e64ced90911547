package com.renvivex.eclass.client.mirror;

import android.content.Intent;

import org.webrtc.IceCandidate;

/**
 * the interface of mirror executor
 */
public interface IMirrorExecutor {

    /**
     * initialize with the screen capture intent
     * @param mediaIntent intent from MediaProjectionManager
     * @param streamName stream name used in signaling messages
     */
    void setup(Intent mediaIntent, String streamName);

    /**
     * set mirror request id
     * @param requestId id of the mirror request
     */
    void setRequestId(int requestId);

    /**
     * start mirror capture
     * @param width max availiable width
     * @param height max availiable height
     */
    void startMirror(int width, int height);

    /**
     * change capture size
     * @param width new max availiable width
     * @param height new max availiable height
     */
    void changeResolution(int width, int height);

    /**
     * set remote device answer
     * @param remoteAnswer webrtc answer
     */
    void setRemoteAnswer(String remoteAnswer);

    /**
     * add ice candidate
     * @param candidate ice candidate
     */
    void addIceCandidate(IceCandidate candidate);

    /**
     * set mirror listener
     * @param listener mirror listener
     */
    void setMirrorListener(IMirrorListener listener);

    /**
     * get capturing state
     * @return whether capturing or not
     */
    boolean isCapturing();

    /**
     * stop mirror
     */
    void stop();

}
