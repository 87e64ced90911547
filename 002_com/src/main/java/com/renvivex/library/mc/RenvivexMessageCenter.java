package com.renvivex.library.mc;

import android.content.Context;

import com.renvivex.library.mc.core.MCServiceInterface;
import com.renvivex.library.mc.data.AppDataStore;

import java.util.Map;

/**
 * The message center's entry: init starts the service that connects to the rtmq server, the
 * device token is the client id the server gave at the last connect.
 */
public final class RenvivexMessageCenter {

    public static void init(Context context, Map<String, String> params) {
        MCServiceInterface.initialize(context, params);
    }

    public static String getToken() {
        return AppDataStore.getDeviceToken();
    }

    public static boolean isConnected() {
        return MCServiceInterface.isConnected();
    }

    public static void disconnect() {
        MCServiceInterface.sendDisconnect();
    }
}
