/*
 * Stand-in for AndroidAutoSize's Preconditions (me.jessyan:autosize, not served by a registry).
 */
package me.jessyan.autosize.utils;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
