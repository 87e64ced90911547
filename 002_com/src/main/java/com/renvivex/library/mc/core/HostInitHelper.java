/*
 * Static flags shared by the host lookup and reinit tasks. They set and clear these flags
 * themselves, and a start request is skipped while a flag shows a task is in progress.
 */
package com.renvivex.library.mc.core;

import com.renvivex.library.mc.McConfig;
import com.renvivex.library.mc.common.Logger;

final class HostInitHelper {
    static boolean initializing = false;
    static boolean reinitializing = false;
    static boolean networkReceiverRegistered = false;

    static void startInit() {
        if (!initializing) {
            new HostLookupTask(McConfig.context).execute();
        }
    }

    static void reinit() {
        if (!reinitializing) {
            Logger.info("Try re-init renvivex message center");
            new ReinitTask().execute();
        }
    }
}
