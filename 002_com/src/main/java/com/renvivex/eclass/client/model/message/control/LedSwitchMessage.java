/*
 * Command message carrying one int lamp switch value, read and written through a plain getter and
 * setter with no range check.
 */
package com.renvivex.eclass.client.model.message.control;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * 灯光开关控制
 */
public class LedSwitchMessage extends CommandMessage {
    private int openLamp;

    public int getOpenLamp() {
        return openLamp;
    }

    public void setOpenLamp(int openLamp) {
        this.openLamp = openLamp;
    }
}
