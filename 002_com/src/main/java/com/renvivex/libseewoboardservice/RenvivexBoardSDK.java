/*
 * Ties motion-event dispatchers to activity lifecycles. createDispatcher() builds a dispatcher for
 * a view and records it under the view's context. register() installs lifecycle callbacks that
 * start the matching dispatcher when its activity starts, stop it when the activity stops, and
 * release and forget it when the activity is destroyed. Without a call to register() on the
 * application, no dispatcher is started by lifecycle events.
 */
package com.renvivex.libseewoboardservice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renvivex.libseewoboardservice.dispatcher.ViewMotionEventDispatcher;
import com.renvivex.libseewoboardservice.interfaces.IMotionEventDispatcher;

import java.util.HashMap;
import java.util.Map;

public class RenvivexBoardSDK {
    /**
     * Keyed by the view's context, so a second dispatcher created for a view in the same activity
     * replaces the first in the map; callbacks find an entry only when that context is the
     * Activity object itself.
     */
    private static Map<Context, IMotionEventDispatcher> dispatchers = new HashMap<>();

    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                IMotionEventDispatcher dispatcher = dispatchers.get(activity);
                if (dispatcher != null) {
                    dispatcher.start();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                IMotionEventDispatcher dispatcher = dispatchers.get(activity);
                if (dispatcher != null) {
                    dispatcher.stop();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                IMotionEventDispatcher dispatcher = dispatchers.get(activity);
                if (dispatcher != null) {
                    dispatcher.release();
                    dispatchers.remove(activity);
                }
            }
        });
    }

    public static IMotionEventDispatcher createDispatcher(View view) {
        ViewMotionEventDispatcher viewMotionEventDispatcher = new ViewMotionEventDispatcher(view);
        // A null view still yields a dispatcher, but it is not tracked, so lifecycle callbacks
        // never start, stop or release it.
        if (view != null) {
            dispatchers.put(view.getContext(), viewMotionEventDispatcher);
        }
        return viewMotionEventDispatcher;
    }

}
