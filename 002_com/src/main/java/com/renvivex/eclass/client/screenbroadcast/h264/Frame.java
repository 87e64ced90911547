/*
 * Holds the bytes handed to the decoder as one input, either the joined slices of a picture or a
 * single non-slice NAL unit, tagged with a NAL type.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

public class Frame {
    private byte[] data;
    private int nalType;

    Frame(byte[] data, int nalType) {
        this.data = data;
        this.nalType = nalType;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isValid() {
        // Empty or null data marks a frame that the decoder skips.
        return data != null && data.length > 0;
    }

    public boolean isParameterSet() {
        // 7 = SPS, 8 = PPS
        return nalType == 7
                || nalType == 8;
    }

    public int getNalType() {
        return nalType;
    }
}
