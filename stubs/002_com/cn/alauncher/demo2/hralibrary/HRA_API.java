package cn.alauncher.demo2.hralibrary;

import android.content.Context;

/**
 * Plain stand-in for the HRA tablet vendor's LED SDK (a device): it keeps the state the client
 * sets on the two indicator LEDs (the class light "ykt" and the Wi-Fi light).
 */
public final class HRA_API {

    private static HRA_API instance;

    /** Last indicator command (e.g. 300 on, 301 off) and brightness of each LED. */
    public int yktIndicator, wifiIndicator, yktBrightness, wifiBrightness;

    public static synchronized HRA_API getInstance(Context context) {
        if (instance == null) {
            instance = new HRA_API();
        }
        return instance;
    }

    public void sendYktLedIndicator(Context context, int command, int onTime, int offTime) {
        yktIndicator = command;
    }

    public void sendWifiLedIndicator(Context context, int command, int onTime, int offTime) {
        wifiIndicator = command;
    }

    public void sendYktLedBrightness(Context context, int brightness) {
        yktBrightness = brightness;
    }

    public void sendWifiLedBrightness(Context context, int brightness) {
        wifiBrightness = brightness;
    }
}
