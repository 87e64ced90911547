/*
 * Command message carrying the room id plus the IP and port of a screen broadcast, each held as a
 * string with plain accessors.
 */
package com.renvivex.eclass.client.model.broadcast;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class ScreenBroadcast extends CommandMessage {

    private String roomId;

    private String screenBroadcastIp;

    /**
     * Held as a string, so any numeric parsing is left to whoever reads the message.
     */
    private String screenBroadcastPort;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getScreenBroadcastIp() {
        return screenBroadcastIp;
    }

    public void setScreenBroadcastIp(String screenBroadcastIp) {
        this.screenBroadcastIp = screenBroadcastIp;
    }

    public String getScreenBroadcastPort() {
        return screenBroadcastPort;
    }

    public void setScreenBroadcastPort(String screenBroadcastPort) {
        this.screenBroadcastPort = screenBroadcastPort;
    }
}
