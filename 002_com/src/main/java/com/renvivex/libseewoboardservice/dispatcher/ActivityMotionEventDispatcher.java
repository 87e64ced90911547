/*
 * Attaches the activity window's decor view, the root of its view tree, to the base dispatcher.
 */
package com.renvivex.libseewoboardservice.dispatcher;

import android.app.Activity;

public class ActivityMotionEventDispatcher extends BaseMotionEventDispatcher {

    public ActivityMotionEventDispatcher(Activity activity) {
        attachView(activity.getWindow().getDecorView());
    }
}
