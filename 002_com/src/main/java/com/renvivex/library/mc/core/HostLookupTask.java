/*
 * Resolves the connection host as "ip:port" and then starts the service, or reports a disconnected
 * state. The gateway URL is built on the main thread; the lookup runs in the background. A
 * configured override host skips the network entirely. A failed or offline lookup registers one
 * NetworkReceiver that later calls HostInitHelper.startInit again. The initializing flag is
 * cleared on every path, including early failures, so that a retry can start.
 */
package com.renvivex.library.mc.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renvivex.library.mc.McConfig;
import com.renvivex.library.mc.common.Logger;
import com.renvivex.library.mc.common.NetworkUtils;
import com.renvivex.library.mc.data.AppDataStore;

import org.json.JSONException;
import org.json.JSONObject;

final class HostLookupTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private String gatewayUrl;

    HostLookupTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        gatewayUrl = McConfig.hostGateway
                + "/" + AppDataStore.getAppId()
                + "?protocol=rtmqs";
    }

    @Override
    protected String doInBackground(Void[] voids) {
        // The flag is set only once the background work begins, so two startInit calls made before
        // this point can both launch a task.
        HostInitHelper.initializing = true;

        String host = McConfig.hostOverride;
        if (!TextUtils.isEmpty(host)) {
            HostInitHelper.initializing = false;
            return host;
        }

        if (!NetworkUtils.isNetworkAvailable(context)) {
            Logger.info("network unavailable, will retry when network available");
            HostInitHelper.initializing = false;
            registerNetworkListener();
            // Empty string means no host; onPostExecute stores it and reports a disconnected
            // state.
            return "";
        }

        host = resolveHostWithRetry();

        Logger.info("get host: " + host + " from host gateway: " + gatewayUrl);

        if (TextUtils.isEmpty(host)) {
            Logger.info("get host failed, will retry when network re-connected");
            HostInitHelper.initializing = false;
            registerNetworkListener();
        }

        return host;
    }

    private String resolveHostWithRetry() {
        String host = requestHost();
        long afterSleepMs = 0;
        long totalSleepMs = 0;
        while (TextUtils.isEmpty(host) && afterSleepMs < 60000L) {
            // Sleeps 1000 ms ten times until 10000 ms have passed, then 2000, 4000, 6000 and so
            // on, growing by 2000 each step. The loop stops once a sleep reaches 60000. An
            // interrupted sleep does not add to totalSleepMs, so the exact 10000 check still
            // matches.
            afterSleepMs = totalSleepMs == 10000 // 10s后
                    ? 2000
                    : totalSleepMs < 10000 //10s内
                    ? 1000
                    : 2000 + afterSleepMs;
            if (afterSleepMs > 60000L) {
                afterSleepMs = 60000L;
            }

            try {
                Thread.sleep(afterSleepMs);
                totalSleepMs += afterSleepMs;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            Logger.info("retry request host, after sleep: " + afterSleepMs);
            // Gives up at once if the network drops mid-retry; the caller then registers the
            // network listener.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                Logger.info("request host failed, because network unavailable");
                return "";
            }

            host = requestHost();
        }
        return host;
    }

    private String requestHost() {
        String host;
        String result = NetworkUtils.httpGet(gatewayUrl);
        try {
            JSONObject json = new JSONObject(result);
            String ip = json.optString("ip");
            String port = json.optString("port");
            // Both fields must be non-empty. For example, {"ip":"a","port":"1"} gives "a:1", and a
            // missing port or an unparseable body gives "".
            host = !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)
                    ? ip + ":" + port
                    : "";
        } catch (JSONException e) {
            host = "";
            e.printStackTrace();
        }
        return host;
    }

    @Override
    protected void onPostExecute(String host) {
        // Stored even when empty, so an earlier host is overwritten by a failed lookup.
        AppDataStore.setHost(host);

        Logger.info("init finished, appId: " + AppDataStore.getAppId() + ", " +
                "host: " + host + ", " +
                "debug model: " + McConfig.debugMode);

        if (TextUtils.isEmpty(host)) {
            MCServiceInterface.notifyConnectionChanged(false);
        } else {
            // This Intent carries no init-env extra, so onStartCommand starts the connection with
            // the host just stored.
            ScreenOnServiceStarter.startServiceSafely(context, new Intent(context, MessageCenterService.class));
        }

        HostInitHelper.initializing = false;
    }

    private void registerNetworkListener() {
        // The shared flag limits this to one receiver at a time; NetworkReceiver clears it when it
        // unregisters.
        if (!HostInitHelper.networkReceiverRegistered) {
            HostInitHelper.networkReceiverRegistered = true;
            context.registerReceiver(new NetworkReceiver(this), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }
}
