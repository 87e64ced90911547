/*
 * Stand-in for the Android port of jlatexmath: the constants the app passes to TeXIconBuilder.
 */
package org.scilab.forge.jlatexmath.core;

public final class TeXConstants {
    public static final int STYLE_DISPLAY = 0;
    public static final int STYLE_TEXT = 2;
    public static final int UNIT_PIXEL = 2;
    public static final int ALIGN_LEFT = 0;

    private TeXConstants() {
    }
}
