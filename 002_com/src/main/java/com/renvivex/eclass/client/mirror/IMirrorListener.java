/*
 * Callbacks through which a mirror executor reports connection state changes.
 */
package com.renvivex.eclass.client.mirror;

/**
 * mirror status listener
 */
public interface IMirrorListener {
    void onConnect();
    void onDisconnect();
    void onError();
    void onConnectionClosed();
}
