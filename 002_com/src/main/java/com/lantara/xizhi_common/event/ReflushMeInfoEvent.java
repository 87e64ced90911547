/*
 * Event object carrying one boolean flag, which is given at construction and can be read or
 * replaced later.
 */
package com.lantara.xizhi_common.event;

public class ReflushMeInfoEvent {
    private boolean isReflush;

    public ReflushMeInfoEvent(boolean isReflush) {
        this.isReflush = isReflush;
    }

    public boolean isReflush() {
        return isReflush;
    }

    public void setReflush(boolean reflush) {
        isReflush = reflush;
    }
}
