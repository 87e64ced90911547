/*
 * Keeps an asset bundle on external storage in step. If the version saved in preferences equals
 * the highest known version and a saved archive path exists, that archive is unzipped there;
 * otherwise the bundled assets are copied over. saveEnowInfo records the values that updateEnow
 * checks later.
 */
package com.renvivex.eclass.client.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class EnowUtils {
    public static void updateEnow(Context context) {
        int localVersion = SharedPreferencesUtil.getInt("en_version");
        int assetVersion = getAssetVersion(context);
        String enFilePath = SharedPreferencesUtil.getString("en_file");
        // An IOException from unzipping falls back to the same asset copy as the else branch.
        if (localVersion == assetVersion && enFilePath != null) {
            try {
                ZipUtil.unzip(enFilePath, Environment.getExternalStorageDirectory() + File.separator + "EasiClass/.enow");
            } catch (IOException e) {
                e.printStackTrace();
                FileUtils.copyAssetsToStorage(context, "enow", "EasiClass/.enow");
            }
        } else {
            FileUtils.copyAssetsToStorage(context, "enow", "EasiClass/.enow");
        }

    }

    /**
     * Returns the larger of the bundled version asset's first line and the version file on
     * storage; for example, asset 3 and storage 5 give 5. An IOException on the asset counts as 0.
     */
    public static int getAssetVersion(Context context) {
        int assetVersion = 0;

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open("enow/version")));
            assetVersion = Integer.valueOf(br.readLine());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int localVersion = getLocalVersion();


        return assetVersion > localVersion ? assetVersion : localVersion;
    }

    /**
     * Any failure, such as a missing file or a non-numeric first line, yields 0.
     */
    private static int getLocalVersion() {
        int localVersion = 0;
        BufferedReader br = null;
        try {
            FileInputStream fis = new FileInputStream(Environment.getExternalStorageDirectory() + File.separator + "EasiClass/.enow/version");
            br = new BufferedReader(new InputStreamReader(fis));
            localVersion = Integer.valueOf(br.readLine());
        } catch (Exception e) {
            e.printStackTrace();
            localVersion = 0;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return localVersion;
    }

    /**
     * Writes the two preference keys that updateEnow reads.
     */
    public static void saveEnowInfo(int versionCode, String filePath) {
        SharedPreferencesUtil.putInt("en_version", versionCode);
        SharedPreferencesUtil.putString("en_file", filePath);
    }


}
