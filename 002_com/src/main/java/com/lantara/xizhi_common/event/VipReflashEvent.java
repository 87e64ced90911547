/*
 * Event object holding one boolean flag, which is passed to the constructor and can be read or
 * reset afterwards.
 */
package com.lantara.xizhi_common.event;

public class VipReflashEvent {

    private boolean isReflash;

    public VipReflashEvent(boolean isReflash) {
        this.isReflash = isReflash;
    }

    public boolean isReflash() {
        return isReflash;
    }

    public void setReflash(boolean reflash) {
        isReflash = reflash;
    }
}
