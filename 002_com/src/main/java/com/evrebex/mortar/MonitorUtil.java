package com.evrebex.mortar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** The parts of a failure report: the update's file on the server, the network, the local file. */
public class MonitorUtil {
    public static JSONObject getCdnInfo(BaseUpdate update) {
        JSONObject info = new JSONObject();
        try {
            if (update != null) {
                info.put("downloadUrl", update.downloadUrl).put("fileSize", update.fileSize).put("fileMd5", update.fileMd5);
            }
        } catch (JSONException ignored) {
        }
        return info;
    }

    public static JSONObject getNetworkInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("proxyHost", System.getProperty("http.proxyHost"));
        } catch (JSONException ignored) {
        }
        return info;
    }

    public static JSONObject getFileInfo(File file) {
        JSONObject info = new JSONObject();
        try {
            if (file != null) {
                info.put("path", file.getAbsolutePath()).put("exists", file.exists()).put("length", file.length());
            }
        } catch (JSONException ignored) {
        }
        return info;
    }
}
