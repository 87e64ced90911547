/*
 * Stand-in for the Android port of jlatexmath (not served by any registry): own code, the members
 * the app calls. It keeps the screen density that formulas are drawn at.
 */
package org.scilab.forge.jlatexmath.core;

import android.content.Context;

public class AjLatexMath {
    private static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /** The space between two lines of a formula of this size (in dp), in pixels. */
    public static float getLeading(float size) {
        return size * density * 0.3f;
    }

    static float getDensity() {
        return density;
    }
}
