/*
 * Process-wide holder of screen-broadcast statistics that the player's parts update and
 * PlayerInfoView prints. Callers count each H.264 NAL unit by type, each decoded frame, and the
 * size of the latest received data. toString formats everything one field per line. All NAL and
 * decoded-frame counters go back to zero together when reset is called or when any of them reaches
 * Integer.MAX_VALUE. iFrameFps is zeroed only through resetIFrameFps. Fields are plain ints and
 * strings without synchronization.
 */
package com.renvivex.eclass.client.screenbroadcast.common;

import android.os.Build;

public class DebugInfo {

    private static volatile DebugInfo instance;

    public long receiveTimestamp;

    public String versionCode;

    public String wifi;

    public String ip;

    public String multicastIp;

    public String multicastPort;

    private int receiveDataLength;

    private int decodedFrames;

    /**
     * Counts IDR units since the last resetIFrameFps. reset does not touch it.
     */
    private int iFrameFps;

    private int spsCount;

    private int ppsCount;

    private int seiCount;

    private int otherCount;

    private int iFrameCount;

    private int pFrameCount;


    private DebugInfo() {
    }

    public static DebugInfo getInstance() {
        if (instance == null) {
            synchronized (DebugInfo.class) {
                if (instance == null) {
                    instance = new DebugInfo();
                }
            }
        }
        return instance;
    }

    /**
     * For example, type 5 raises both iFrameCount and iFrameFps, while type 2 falls to default and
     * raises otherCount.
     */
    public void countNalUnit(int nalType) {
        // H.264 NAL unit types
        switch (nalType) {
            case 5: // IDR
                iFrameCount++;
                iFrameFps++;
                break;
            case 1: // non-IDR slice
                pFrameCount++;
                break;
            case 7: // SPS
                spsCount++;
                break;
            case 8: // PPS
                ppsCount++;
                break;
            case 6: // SEI
                seiCount++;
                break;
            default:
                otherCount++;
                break;
        }

        resetIfOverflow();
    }

    public void onFrameDecoded() {
        decodedFrames++;

        resetIfOverflow();
    }

    /**
     * Runs after every increment, so a counter that hits Integer.MAX_VALUE zeroes all the checked
     * counters at once. Otherwise its next increment would wrap to a negative value. iFrameFps is
     * not checked here.
     */
    private void resetIfOverflow() {
        if (iFrameCount == Integer.MAX_VALUE
                || pFrameCount == Integer.MAX_VALUE
                || seiCount == Integer.MAX_VALUE
                || spsCount == Integer.MAX_VALUE
                || ppsCount == Integer.MAX_VALUE
                || otherCount == Integer.MAX_VALUE
                || decodedFrames == Integer.MAX_VALUE) {
            reset();
        }
    }

    /**
     * Leaves iFrameFps, receiveDataLength, receiveTimestamp and the string fields unchanged.
     */
    public void reset() {
        spsCount = 0;
        ppsCount = 0;
        seiCount = 0;
        otherCount = 0;
        iFrameCount = 0;
        pFrameCount = 0;
        decodedFrames = 0;
    }

    public void resetIFrameFps() {
        iFrameFps = 0;
    }

    public void updateReceiveLength(int length) {
        // A zero is recorded only when it follows a non-zero value. For lengths 500, 0, 0, the
        // timestamp is set for 500 and for the first 0 only. receiveTimestamp therefore marks the
        // last change into or out of silence, or the latest non-zero data.
        if (receiveDataLength != 0 || length != 0) {
            receiveDataLength = length;
            receiveTimestamp = System.currentTimeMillis();
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Version Code: ").append(versionCode).append("\n");
        // From API level O_MR1 upward, the Wi-Fi line is left out completely.
        builder.append(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 ? "" :
                "WIFI: " + wifi + "\n");
        builder.append("IP: ").append(ip).append("\n");
        builder.append("Multicast: ").append(multicastIp).append(":").append(multicastPort).append("\n");
        builder.append("Receive Data Length: ").append(receiveDataLength).append("\n");
        builder.append("Decoded Frame: ").append(decodedFrames).append("\n");
        builder.append("I Frame FPS: ").append(iFrameFps).append("\n");
        builder.append("I Frame: ").append(iFrameCount).append("\n");
        builder.append("P Frame: ").append(pFrameCount).append("\n");
        builder.append("SPS: ").append(spsCount).append("\n");
        builder.append("PPS: ").append(ppsCount).append("\n");
        builder.append("SEI: ").append(seiCount).append("\n");
        builder.append("Other: ").append(otherCount).append("\n");
        return builder.toString();
    }
}
