/*
 * Hands the Application to AjLatexMath.init so that library is set up for later use.
 */
package com.lorvora.xizhiflexiblerichtextlib;

import android.app.Application;

import org.scilab.forge.jlatexmath.core.AjLatexMath;

public class XiZhiFlexiblerichText {
    public static void init(Application application) {
        AjLatexMath.init(application);
    }
}
