/*
 * Stand-in for AndroidAutoSize's Subunits (me.jessyan:autosize, not served by a registry).
 */
package me.jessyan.autosize.unit;

public enum Subunits {
    NONE, PT, IN, MM
}
