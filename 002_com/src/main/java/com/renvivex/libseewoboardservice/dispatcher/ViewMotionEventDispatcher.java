/*
 * Public entry point that attaches a new dispatcher to the given view at construction.
 */
package com.renvivex.libseewoboardservice.dispatcher;

import android.view.View;

public class ViewMotionEventDispatcher extends BaseMotionEventDispatcher {

    public ViewMotionEventDispatcher(View view) {
        super.attachView(view);
    }

}
