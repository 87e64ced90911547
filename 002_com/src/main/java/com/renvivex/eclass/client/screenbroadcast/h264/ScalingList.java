/*
 * Parses one H.264 scaling list of the given size from a bit reader, with each entry coded as a
 * signed delta from the one before.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

import java.util.Arrays;


public class ScalingList {

    public static ScalingList parse(ByteBufferBitReader reader, int sizeOfScalingList) {
        ScalingList sl = new ScalingList();

        sl.scalingList = new int[sizeOfScalingList];
        int lastScale = 8, nextScale = 8;
        for (int j = 0; j < sizeOfScalingList; j++) {
            if (nextScale != 0) {
                int delta_scale;
                delta_scale = reader.readSe();
                // Wraps into 0 to 255. Example: lastScale 8 and delta -8 give 0, which stops
                // reading deltas and repeats the last value; at j = 0 it also sets
                // useDefaultMatrix.
                nextScale = (lastScale + delta_scale + 256) % 256;
                sl.useDefaultMatrix = j == 0 && nextScale == 0;
            }

            sl.scalingList[j] = (nextScale == 0) ? lastScale : nextScale;
            lastScale = sl.scalingList[j];
        }

        return sl;
    }


    public int[] scalingList;
    public boolean useDefaultMatrix;

    @Override
    public String toString() {
        return "ScalingList{" +
                "scalingList=" + Arrays.toString(scalingList) +
                ", useDefaultScalingMatrixFlag=" + useDefaultMatrix +
                '}';
    }
}
