/*
 * Runs vendor push registration on a background thread and waits briefly for a vendor token. Then,
 * on the main thread, it saves the token and chooses between reinitializing and starting the host
 * connection. It shares the static vendorToken and vendorInitialized fields with VendorInitUtils,
 * resetting them at the start and clearing them after the result is handled.
 */
package com.renvivex.library.mc.core;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renvivex.library.mc.common.Logger;
import com.renvivex.library.mc.common.NetworkProbe;
import com.renvivex.library.mc.common.NetworkType;

final class VendorPushInitTask extends AsyncTask<Void, Void, String> {
  private Context context;

  VendorPushInitTask(Context context) {
    this.context = context;
  }

  private String initVendorPush() {
    VendorInitUtils.vendorInitialized = true;
    // Cleared so the wait loop below ends only on a token delivered during this run.
    VendorInitUtils.vendorToken = null;
    int networkType = NetworkProbe.getNetworkType(context);
    // Unsupported network types become UNKNOWN, which registers with no vendor, skips the wait and
    // returns null.
    if (!NetworkProbe.isSupported(networkType)) {
      networkType = NetworkType.UNKNOWN;
    }
    if (networkType == NetworkType.VENDOR_ONE) {
      VendorInitUtils.initHuaweiPush((Application) context);
    } else if (networkType == NetworkType.VENDOR_THREE) {
      VendorInitUtils.registerOppoPush(context);
    } else if (networkType == NetworkType.VENDOR_TWO) {
      VendorInitUtils.registerXiaomiPush(context);
    }
    if (networkType != NetworkType.UNKNOWN) {
      // Wait up to about 5 seconds for the vendor token to arrive
      long interval = 0L;
      // Polls every 500 ms, checking interval before each sleep, so at most 11 sleeps (interval 0
      // through 5000) take place, about 5.5 seconds. An interrupted sleep skips the increment and
      // is not counted.
      while (TextUtils.isEmpty(VendorInitUtils.vendorToken) && interval <= 5000L) {
        try {
          Thread.sleep(500);
          interval += 500;
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    return VendorInitUtils.vendorToken;
  }

  @Override
  protected final String doInBackground(Void... params) {
    return initVendorPush();
  }

  @Override
  protected final void onPostExecute(String deviceToken) {
    Logger.debug("Finish vendor push init with deviceToken: " + deviceToken);
    // The result of saveVendorToken picks the path: true leads to reinit, false to a plain
    // startInit.
    if (VendorInitUtils.saveVendorToken(deviceToken)) {
      HostInitHelper.reinit();
    } else {
      HostInitHelper.startInit();
    }
    VendorInitUtils.vendorToken = null;
    VendorInitUtils.vendorInitialized = false;
  }
}
