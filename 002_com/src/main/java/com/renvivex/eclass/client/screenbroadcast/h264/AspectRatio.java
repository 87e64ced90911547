/*
 * Wraps an aspect-ratio code: the value 0xff maps to the single shared EXTENDED instance, and any
 * other value gets a new object.
 */
package com.renvivex.eclass.client.screenbroadcast.h264;

public class AspectRatio {
    static final AspectRatio EXTENDED = new AspectRatio(0xff);

    private int value;

    private AspectRatio(int value) {
        this.value = value;
    }

    static AspectRatio fromValue(int value) {
        if (value == AspectRatio.EXTENDED.value) {
            return AspectRatio.EXTENDED;
        } else {
            return new AspectRatio(value);
        }
    }

}
