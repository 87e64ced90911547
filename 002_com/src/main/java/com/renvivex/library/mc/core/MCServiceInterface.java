/*
 * Static entry point that starts the message center and relays its events to the host app.
 * initialize must run first: it sets the context and resolves the app id, gateway, device token
 * and crash-silencing flag. It then starts the service in init-env mode and begins either host
 * lookup or vendor push setup. The notify methods are called from service callbacks. Each first
 * invokes the in-process callbacks or listeners, then sends a broadcast limited to this package.
 * Its static listener list and one-shot callbacks are shared across all callers.
 */
package com.renvivex.library.mc.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.library.mc.McConfig;
import com.renvivex.library.mc.common.AppSignature;
import com.renvivex.library.mc.common.Logger;
import com.renvivex.library.mc.data.AppDataStore;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Renvivex Message Center 和 SDK 内部服务通信的接口，使用广播方式通信
 * see: {@link MessageCenterService}：SDK 内部服务的具体实现
 */
public final class MCServiceInterface {
    /**
     * Copy-on-write lets listeners be added or removed while notifyConnectionChanged is iterating;
     * each loop walks a snapshot.
     */
    private static CopyOnWriteArrayList<OnConnectionChangedListener> connectionListeners = new CopyOnWriteArrayList<>();
    /**
     * One-shot callbacks: each is cleared right after its first result is delivered.
     */
    private static OnBindCallback bindCallback;
    private static OnUnbindCallback unbindCallback;

    public interface OnBindCallback {
        void onResult(int result);
    }

    public interface OnUnbindCallback {
        void onResult(int result);
    }

    public interface OnConnectionChangedListener {
        void onConnectionChanged(boolean connected);
    }

    public static void initialize(Context context, Map<String, String> initCfg) {
        McConfig.init(context);

        // The config map takes precedence over manifest meta-data; with neither, initialization
        // throws before anything is started.
        Object appId = getInitItem(initCfg, "RENVIVEX_MC_APP_ID");
        if (appId == null) {
            appId = AppSignature.getMetaData(McConfig.context, "RENVIVEX_MC_APP_ID");
        }
        if (appId == null) {
            throw new IllegalStateException("No app id meta-data in AndroidManifests.xml");
        }
        AppDataStore.setAppId(appId.toString());
        Logger.info("Use app id: " + appId.toString());

        // check host gateway
        Object hostGateway = getInitItem(initCfg, "RENVIVEX_MC_HOST_GATEWAY");
        // Gateway precedence is: map entry, then a gateway already set on McConfig, then manifest
        // meta-data, then the "mc.gateway" system property with its built-in default.
        if (hostGateway == null) {
            hostGateway = McConfig.hostGateway == null
                    ? AppSignature.getMetaData(McConfig.context, "RENVIVEX_MC_HOST_GATEWAY")
                    : McConfig.hostGateway;
        }
        if (hostGateway == null) {
            hostGateway = System.getProperty("mc.gateway", "http://remote.msgcenter.example/gateway/api/v1/getroute/default/");
        }
        McConfig.hostGateway = hostGateway.toString();
        Logger.info("Use host gateway: " + McConfig.hostGateway);

        // check device token
        Object deviceToken = getInitItem(initCfg, "DEVICE_TOKEN");
        // An empty token is ignored, leaving any previously stored vendor token in place.
        if (deviceToken != null && !TextUtils.isEmpty(deviceToken.toString())) {
            AppDataStore.setVendorDeviceToken(deviceToken.toString());
        }
        Logger.info("Use deviceToken from configuration: " + deviceToken);

        // check silence uncaught exception
        Object silenceUncaughtException = getInitItem(initCfg, "SILENCE_UNCAUGHT_EXCEPTION");
        // Boolean.valueOf is true only for "true", ignoring case; "yes", "1" or a missing entry
        // all give false.
        boolean silenceUncaughtExceptionBoolean = silenceUncaughtException != null && !TextUtils.isEmpty(silenceUncaughtException.toString())
                ? Boolean.valueOf(silenceUncaughtException.toString())
                : false;
        AppDataStore.setSilenceUncaughtException(silenceUncaughtExceptionBoolean);
        Logger.info("Silence Uncaught Exception from configuration: " + silenceUncaughtException);

        // Reached when the id resolved to an empty string, for example a map entry of "". In that
        // case no service is started.
        if (TextUtils.isEmpty(AppDataStore.getAppId())) {
            Log.e("RenvivexMessageCenter", "Renvivex Message Center app id is empty!");
            return;
        }

        Intent intent = new Intent(context, MessageCenterService.class);
        // The init-env extra makes onStartCommand skip connecting; the host lookup starts it later
        // with a second Intent.
        intent.putExtra(MessageCenterService.EXTRA_KEY_INIT_ENV, true);
        ScreenOnServiceStarter.startServiceSafely(context, intent);

        // Only the key's presence counts. A {"DEVICE_TOKEN": ""} entry stores no token, yet it
        // still skips vendor init and starts host lookup directly.
        boolean ignoreIssuedDeviceToken = initCfg != null
                && initCfg.containsKey("DEVICE_TOKEN");
        if (ignoreIssuedDeviceToken) {
            HostInitHelper.startInit();
        } else {
            VendorInitUtils.startVendorInit();
        }
    }

    public static void addConnectionListener(OnConnectionChangedListener listener) {
        connectionListeners.add(listener);
    }

    public static void removeConnectionListener(OnConnectionChangedListener listener) {
        connectionListeners.remove(listener);
    }

    public static boolean isConnected() {
        // Reports false before initialize has set the context.
        if (McConfig.context == null) {
            return false;
        }

        return AppDataStore.isConnected();
    }


    //=====================================================================================================
    // 广播[进]，发往 InboundReceiver
    private static final String ACTION_INBOUND_DISCONNECT = "com.renvivex.library.mc.inner.intent.DISCONNECT";

    /**
     * Delivered to the service's InboundReceiver, which calls onDisconnect and exits the bridge.
     */
    public static void sendDisconnect() {
        sendInboundBroadcast(ACTION_INBOUND_DISCONNECT);
    }

    // 广播[出]
    private static final String ACTION_OUTBOUND_BIND = "com.renvivex.library.mc.intent.BIND";
    private static final String ACTION_OUTBOUND_UNBIND = "com.renvivex.library.mc.intent.UNBIND";
    private static final String ACTION_OUTBOUND_CONNECTION_CHANGED = "com.renvivex.library.mc.intent.CONNECTION_CHANGED";
    private static final String ACTION_OUTBOUND_UNCAUGHT_EXCEPTION = "com.renvivex.library.mc.intent.UNCAUGHT_EXCEPTION";

    private static final String EXTRA_BIND_RESULT = "extra_bind_result";
    private static final String EXTRA_UNBIND_RESULT = "extra_unbind_result";
    private static final String EXTRA_IS_CONNECTED = "extra_is_connected";
    private static final String EXTRA_JNI_LOG_LEVEL = "extra_jni_log_level";
    private static final String EXTRA_JNI_LOG_CONTENT = "extra_jni_log_content";
    private static final String EXTRA_UNCAUGHT_EXCEPTION = "extra_uncaught_exception";

    private static final String ACTION_JNI_LOG_RECEIVED = "com.renvivex.library.mc.intent.JNI_LOG_RECEIVED";

    /**
     * The callback, if any, runs and is cleared before the broadcast, and the broadcast is sent
     * even when no callback was set.
     */
    static void notifyBindResult(int result) {
        if (bindCallback != null) {
            bindCallback.onResult(result);
            bindCallback = null;
        }
        Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_BIND_RESULT, result);
        sendOutboundBroadcast(ACTION_OUTBOUND_BIND, bundle);
    }

    static void notifyUnbindResult(int result) {
        if (unbindCallback != null) {
            unbindCallback.onResult(result);
            unbindCallback = null;
        }
        Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_UNBIND_RESULT, result);
        sendOutboundBroadcast(ACTION_OUTBOUND_UNBIND, bundle);
    }

    /**
     * Listeners run synchronously on the caller's thread, before the broadcast is sent.
     */
    static void notifyConnectionChanged(boolean isConnected) {
        for (OnConnectionChangedListener l : connectionListeners) {
            l.onConnectionChanged(isConnected);
        }

        Bundle bundle = new Bundle(1);
        bundle.putBoolean(EXTRA_IS_CONNECTED, isConnected);
        sendOutboundBroadcast(ACTION_OUTBOUND_CONNECTION_CHANGED, bundle);
    }

    static void notifyJniLog(int logLevel, String content) {
        Bundle bundle = new Bundle(1);
        bundle.putInt(EXTRA_JNI_LOG_LEVEL, logLevel);
        bundle.putString(EXTRA_JNI_LOG_CONTENT, content);
        sendOutboundBroadcast(ACTION_JNI_LOG_RECEIVED, bundle);
    }

    /**
     * The Throwable travels as a Serializable extra; CrashHandler sends it just before killing the
     * process.
     */
    static void notifyUncaughtException(Throwable exception) {
        Bundle bundle = new Bundle(1);
        bundle.putSerializable(EXTRA_UNCAUGHT_EXCEPTION, exception);
        sendOutboundBroadcast(ACTION_OUTBOUND_UNCAUGHT_EXCEPTION, bundle);
    }

    /**
     * Events are dropped silently while the context is unset. setPackage keeps delivery within
     * McConfig.packageName.
     */
    private static void sendOutboundBroadcast(String action, Bundle bundle) {
        if (McConfig.context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction(action);
        intent.setPackage(McConfig.packageName);

        McConfig.context.sendBroadcast(intent);
        String debugStr = ", bundle: " +
                bundle.toString();
        Logger.debug("send outbound broadcast, action: " + action + debugStr);
    }

    /**
     * Only the first bundle of the varargs is attached and logged; any others are ignored.
     */
    private static void sendInboundBroadcast(String action, Bundle... bundles) {
        if (McConfig.context == null) {
            return;
        }

        Intent intent = new Intent(action);
        if (bundles.length > 0) {
            intent.putExtras(bundles[0]);
        }
        intent.setPackage(McConfig.packageName);

        McConfig.context.sendBroadcast(intent);
        String debugStr = bundles.length > 0
                ? ", bundle: " + bundles[0].toString()
                : "";
        Logger.debug("send inbound broadcast, action: " + action + debugStr);
    }

    /**
     * Gives null both for a missing key and for a key mapped to null; callers treat the two the
     * same.
     */
    private static Object getInitItem(Map<String, String> initCfg, String key) {
        return initCfg != null && initCfg.containsKey(key) ? initCfg.get(key) : null;
    }
}
