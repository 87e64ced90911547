/*
 * Static helpers for vendor push setup: Huawei HMS, OPPO and Xiaomi registration, plus storing the
 * vendor device token. startVendorInit launches VendorPushInitTask unless vendorInitialized is
 * set. saveVendorToken writes the token to AppDataStore only when it changes. The OPPO callback is
 * wired up by reflection, so class and method names must match exactly at runtime.
 */
package com.renvivex.library.mc.core;

import android.app.Application;
import android.content.Context;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.renvivex.library.mc.McConfig;
import com.renvivex.library.mc.common.AppSignature;
import com.renvivex.library.mc.common.Logger;
import com.renvivex.library.mc.data.AppDataStore;
import com.xiaomi.mipush.sdk.MiPushClient;

final class VendorInitUtils {
    /**
     * Shared static state for the vendor init path.
     */
    static String vendorToken;
    static boolean vendorInitialized = false;

    /**
     * Ignores its argument, always clears vendorToken and always returns null.
     */
    static String clearVendorToken(String token) {
        vendorToken = null;
        return null;
    }

    static void startVendorInit() {
        if (!vendorInitialized) {
            new VendorPushInitTask(McConfig.context).execute();
        }
    }

    /**
     * Returns true only when the token is non-null and differs from the stored one. For example,
     * with "abc" stored, "abc" returns false and writes nothing, "xyz" is stored and returns true,
     * and null returns false.
     */
    static boolean saveVendorToken(String token) {
        if (token == null) {
            return false;
        }

        boolean changed = !token.equals(AppDataStore.getVendorDeviceToken());
        if (changed) {
            AppDataStore.setVendorDeviceToken(token);
            Logger.info("Save new vendor device token: " + token);
        }
        return changed;
    }

    private static void onHuaweiTokenResult(int resultCode) {
        Logger.info("Huawei Push get token result code: " + resultCode);
    }

    /**
     * HMSAgent is initialized before the token request; the result code is only logged here.
     */
    static void initHuaweiPush(Application application) {
        HMSAgent.init(application);
        GetTokenHandler tokenHandler = resultCode -> onHuaweiTokenResult(resultCode);
        HMSAgent.Push.getToken(tokenHandler);
    }

    static void registerOppoPush(Context context) {
        Object appKey = AppSignature.getMetaData(context, "OPPO_APP_KEY");
        Object appSecret = AppSignature.getMetaData(context, "OPPO_APP_SECRET");
        // Both meta-data values are required; otherwise it logs and skips registration, masking
        // the secret whenever it is present.
        if (appKey != null && appSecret != null) {
            String key = appKey.toString();
            String secret = appSecret.toString();
            Logger.info("OPPO Push register with appKey: " + key + ", appSecret: ***");
            PushManager pushManager = PushManager.getInstance();
            try {
                // 通过反射注册 OppoPushAdapter 作为回调
                Class<?> adapterClass = Class.forName("com.renvivex.library.mc.core.VendorInitUtils$OppoPushAdapter");
                // Looks up register(Context, String, String, PushCallback) and passes a fresh
                // OppoPushAdapter as the callback.
                PushManager.class
                        .getMethod("register", Context.class, String.class, String.class,
                                Class.forName("com.coloros.mcssdk.callback.PushCallback"))
                        .invoke(pushManager, context, key, secret, adapterClass.newInstance());
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        } else {
            Logger.info("Invalid OPPO Push appKey: " + appKey + ", appSecret: " + (appSecret == null ? null : "***"));
        }
    }

    static void registerXiaomiPush(Context context) {
        Object appIdValue = AppSignature.getMetaData(context, "XIAOMI_APP_ID");
        Object appKeyValue = AppSignature.getMetaData(context, "XIAOMI_APP_KEY");
        StringBuilder builder;
        if (appIdValue != null && appKeyValue != null) {
            // replace removes every "MI-" occurrence, so "MI-123" becomes "123", and values
            // without the prefix pass through unchanged.
            String appId = appIdValue.toString().replace("MI-", "");
            String appKey = appKeyValue.toString().replace("MI-", "");
            MiPushClient.registerPush(context, appId, appKey);
            builder = new StringBuilder("Xiaomi Push register with appId: ");
            builder.append(appId);
            builder.append(", appKey: ");
            builder.append(appKey);
        } else {
            builder = new StringBuilder("Invalid Xiaomi Push appId: ");
            builder.append(appIdValue);
            builder.append(", appKey: ");
            builder.append(appKeyValue);
        }
        Logger.info(builder.toString());
    }

    /**
     * Created through newInstance, so it must keep an accessible no-argument constructor.
     */
    static class OppoPushAdapter extends PushAdapter {
    }
}
