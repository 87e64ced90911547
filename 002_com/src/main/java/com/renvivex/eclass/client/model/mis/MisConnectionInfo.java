/*
 * Holds one connected flag, false until set; its getter uses the get prefix rather than is.
 */
package com.renvivex.eclass.client.model.mis;

public class MisConnectionInfo {
    private boolean connected;

    public boolean getConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
