/*
 * Compares floats with an absolute tolerance: 1.00005 equals 1.0.
 */
package com.renvivex.eclass.client.utils;

public class MathUtils {
    public static boolean isFloatEqual(float f1, float f2) {
        return (Math.abs(f1 - f2) < 0.0001);
    }
}
