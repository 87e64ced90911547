/*
 * Holds one NAL unit's raw bytes, start code included, together with the type and slice header
 * that NalUnitParser sets later. create accepts only arrays of more than four bytes that begin
 * with a three- or four-byte start code, and returns null for anything else.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

public class NalUnit {
    private byte[] data;
    /**
     * Stays 0 until NalUnitParser sets it.
     */
    private int nalType;
    private SliceHeader sliceHeader;

    private NalUnit(byte[] data) {
        this.data = data;
    }

    public static NalUnit create(byte[] rawBytes) {
        if (!hasStartCode(rawBytes)) {
            return null;
        }
        return new NalUnit(rawBytes);
    }

    void setNalType(int nalUnitType) {
        this.nalType = nalUnitType;
    }

    public int getNalType() {
        return nalType;
    }

    void setSliceHeader(SliceHeader sliceHeader) {
        this.sliceHeader = sliceHeader;
    }

    SliceHeader getSliceHeader() {
        return sliceHeader;
    }

    byte[] getData() {
        return data;
    }

    private static boolean hasStartCode(byte[] data) {
        return data != null && data.length > 4
                && data[0] == 0 && data[1] == 0
                && (data[2] == 1
                    || (data[2] == 0 && data[3] == 1));
    }
}
