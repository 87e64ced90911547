/*
 * Runs the RtmqJniBridge connection. As the InboundHandler, it turns control broadcasts into
 * bridge calls. As the ConnectionListener, it turns bridge events into AppDataStore updates and
 * MCServiceInterface notifications. onCreate prepares the crash handler, stored state and
 * receiver. onStartCommand starts the connection only for an Intent without the init-env extra,
 * using the host, app id and tokens in AppDataStore.
 */
package com.renvivex.library.mc.core;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.library.mc.McConfig;
import com.renvivex.library.mc.common.AppSignature;
import com.renvivex.library.mc.data.AppDataStore;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterService extends Service implements
        InboundReceiver.InboundHandler,
        RtmqJniBridge.ConnectionListener {
    public static final String EXTRA_KEY_INIT_ENV = "extra_init_env";

    private InboundReceiver inboundReceiver;

    /**
     * Mirrors the bridge's connection state and heartbeat into AppDataStore, which isConnected and
     * other readers use.
     */
    private static void syncStoredIds() {
        AppDataStore.setConnected(RtmqJniBridge.getInstance().isConnected());
        AppDataStore.setHeartbeat(RtmqJniBridge.getInstance().getHeartbeat());
    }

    @Override
    public void onConnected(String connectedId) {
        // The state is synced before notifying, so a listener that calls isConnected already sees
        // true.
        syncStoredIds();
        AppDataStore.setDeviceInfo(connectedId);
        MCServiceInterface.notifyConnectionChanged(true);
    }

    @Override
    public void onDisconnected() {
        syncStoredIds();
        MCServiceInterface.notifyConnectionChanged(false);
    }

    @Override
    public void onBindResult(int result) {
        MCServiceInterface.notifyBindResult(result);
    }

    @Override
    public void onUnbindResult(int result) {
        MCServiceInterface.notifyUnbindResult(result);
    }

    @Override
    public void onLog(int logLevel, String content) {
        if (McConfig.debugMode) {
            MCServiceInterface.notifyJniLog(logLevel, content);
        }
    }

    @Override
    public void onDisconnect() {
        RtmqJniBridge.getInstance().exit();
    }

    @Override
    public void onBind(String uid, String pwd, String auth) {
        RtmqJniBridge.getInstance().bind(uid, pwd, auth);
    }

    @Override
    public void onUnbind(String uid) {
        RtmqJniBridge.getInstance().unbind(uid);
    }

    @Override
    public void onSetHeartbeat(int heartbeat) {
        // If the bridge rejects the value, the bridge's current heartbeat is stored instead, so
        // the stored value never differs from the bridge.
        if (!RtmqJniBridge.getInstance().setHeartbeat(heartbeat)) {
            heartbeat = RtmqJniBridge.getInstance().getHeartbeat();
        }
        AppDataStore.setHeartbeat(heartbeat);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it runs only through start requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        McConfig.init(this);

        // Reads the flag that initialize stored, so the crash handler is installed only when
        // silencing was requested.
        if (AppDataStore.getSilenceUncaughtException()) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        }

        syncStoredIds();

        inboundReceiver = new InboundReceiver();
        inboundReceiver.register(this, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreate having created and registered the receiver.
        inboundReceiver.unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 当调用初始化 Service 时，不初始化 service
        boolean shouldInit = intent != null && !intent.getBooleanExtra(EXTRA_KEY_INIT_ENV, false);
        if (shouldInit) {
            RtmqJniBridge.getInstance().init(
                    AppDataStore.getHost(),
                    AppDataStore.getAppId(),
                    AppDataStore.getDeviceToken(),
                    buildDeviceJson(),
                    this);
        }
        return Service.START_STICKY;
    }

    /**
     * Builds {"device":{...}} with hardware fields, the vendor token and the device id.
     * old_device_id is added only when the stored tag is non-empty and differs, for example tag
     * "A" with current id "B". If a JSONException occurs, the result is "{}".
     */
    private String buildDeviceJson() {
        JSONObject deviceJson = new JSONObject();
        try {
            JSONObject jUserInfo = new JSONObject();
            jUserInfo.put("mac", AppSignature.getMacAddress(this));
            jUserInfo.put("CPU_ABI", Build.CPU_ABI);
            jUserInfo.put("phone_brand", Build.BRAND);
            jUserInfo.put("device_model", Build.MODEL);
            jUserInfo.put("manufacturer", Build.MANUFACTURER);
            jUserInfo.put("system_version", Build.VERSION.RELEASE);
            jUserInfo.put("device_token", AppDataStore.getVendorDeviceToken());

            String deviceId = AppSignature.getDeviceId(this);
            String tag = AppDataStore.getDeviceInfoTag();
            jUserInfo.put("device_id", deviceId);
            if (!TextUtils.isEmpty(tag) && !tag.equals(deviceId)) {
                jUserInfo.put("old_device_id", tag);
            }

            deviceJson.put("device", jUserInfo);
        } catch (JSONException e) {
            if (McConfig.debugMode) {
                Log.e("RenvivexMessageCenter", e.getMessage(), e);
            }
        }
        return deviceJson.toString();
    }
}
