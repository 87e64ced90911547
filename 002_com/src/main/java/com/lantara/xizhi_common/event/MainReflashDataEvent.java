/*
 * Event object carrying a single boolean flag. The flag is set in the constructor and can be read
 * or changed later through isReflashData and setReflashData.
 */
package com.lantara.xizhi_common.event;

public class MainReflashDataEvent {

    private boolean isReflashData;

    public MainReflashDataEvent(boolean isReflashData) {
        this.isReflashData = isReflashData;
    }

    public boolean isReflashData() {
        return isReflashData;
    }

    public void setReflashData(boolean reflashData) {
        isReflashData = reflashData;
    }
}
