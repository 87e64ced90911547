/*
 * Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan:autosize, not served by a registry):
 * an activity's own design size.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
