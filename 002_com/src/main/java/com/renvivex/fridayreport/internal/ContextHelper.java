package com.renvivex.fridayreport.internal;

import android.content.Context;

/** The application context the agent was started with. */
public final class ContextHelper {

    private static volatile Context context;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
