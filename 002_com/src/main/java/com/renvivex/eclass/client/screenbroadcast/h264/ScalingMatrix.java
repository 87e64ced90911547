/*
 * Holds the 4x4 and 8x8 scaling lists. Either array may be null, and toString prints null for a
 * missing one.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

import java.util.Arrays;



public class ScalingMatrix {
    public ScalingList[] ScalingList4x4;
    public ScalingList[] ScalingList8x8;

    @Override
    public String toString() {
        return "ScalingMatrix{" +
                "ScalingList4x4=" +
                (ScalingList4x4 == null ? null : Arrays.asList(ScalingList4x4)) +
                "\n, ScalingList8x8=" +
                (ScalingList8x8 == null ? null : Arrays.asList(ScalingList8x8)) +
                "\n" +
                '}';
    }
}
