/*
 * Platform kinds, each bound to a fixed int code that getValue returns and getEnumFromValue maps
 * back.
 */
package com.renvivex.rtmq.base.jni;

/**
 * 平台类型
 */
public enum PlatformType {
    /**
     * 所有
     */
    ALL(0),

    /**
     * PC
     */
    PC(1),

    /**
     * Android
     */
    ANDROID(2),

    /**
     * IOS
     */
    IOS(3),

    /**
     * Web
     */
    WEB(4),

    SEEWOOS(5);
    private int value;

    PlatformType(int value) {
        this.value = value;
    }

    /**
     * Maps a code back to its constant; any code outside 0 to 5, such as 9 or -1, falls back to
     * ALL rather than failing.
     */
    public static PlatformType getEnumFromValue(int value) {
        PlatformType platformType = ALL;
        switch (value) {
            case 0:
                platformType = ALL;
                break;
            case 1:
                platformType = PC;
                break;
            case 2:
                platformType = ANDROID;
                break;
            case 3:
                platformType = IOS;
                break;
            case 4:
                platformType = WEB;
                break;
            case 5:
                platformType = SEEWOOS;
                break;
            default:
                break;
        }
        return platformType;
    }

    public final int getValue() {
        return value;
    }
}
