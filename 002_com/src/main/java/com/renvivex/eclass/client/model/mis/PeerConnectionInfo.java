/*
 * Adds an int peer platform type to the inherited connected flag; the platform reads 0 until set.
 */
package com.renvivex.eclass.client.model.mis;

public class PeerConnectionInfo extends MisConnectionInfo {
    /**
     * 对端平台类型
     */
    private int peerPlatform;

    public int getPeerPlatform() {
        return peerPlatform;
    }

    public void setPeerPlatform(int peerPlatform) {
        this.peerPlatform = peerPlatform;
    }
}
