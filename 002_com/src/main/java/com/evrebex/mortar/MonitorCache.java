package com.evrebex.mortar;

import android.content.Context;
import android.content.SharedPreferences;

/** Where the downloader's failure reports wait. */
public class MonitorCache {
    public static SharedPreferences getCacheSharedPreferences(Context context) {
        return context.getSharedPreferences("mortar_monitor", Context.MODE_PRIVATE);
    }
}
