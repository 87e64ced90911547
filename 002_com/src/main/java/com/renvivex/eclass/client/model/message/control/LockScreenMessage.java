/*
 * Command message carrying one int lock-window value, which the setter stores as given without any
 * range check.
 */
package com.renvivex.eclass.client.model.message.control;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * 锁屏控制
 */
public class LockScreenMessage extends CommandMessage {
    private int lockWindow;

    public int getLockWindow() {
        return lockWindow;
    }

    public void setLockWindow(int lockWindow) {
        this.lockWindow = lockWindow;
    }
}
