/*
 * Copies an asset tree into external storage recursively. A non-empty asset listing is treated as
 * a directory and anything else as a single file.
 */
package com.renvivex.eclass.client.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {
    /**
     * assets文件存储到手机存储
     */
    public static void copyAssetsToStorage(Context context, String fromDir, String toDir) {
        // Target paths are relative to the external storage root. Every exception is printed and
        // swallowed, so callers get no signal of a partial copy.
        try {
            String[] files = context.getAssets().list(fromDir);
            if (files == null) {
                return;
            }

            if (files.length > 0) {
                //代表是文件夹
                File file = new File(Environment.getExternalStorageDirectory(), toDir);
                //mkdir后，sdcard中就有这个文件夹了
                if (!file.exists()) {
                    file.mkdirs();
                }
                for (String fileName : files) {
                    // An empty fromDir means the asset root, where the child name alone is the
                    // asset path; joining it directly avoids a leading separator.
                    if (!fromDir.equals("")) {
                        copyAssetsToStorage(context, fromDir + File.separator + fileName, toDir + File.separator + fileName);//递归
                    } else {
                        copyAssetsToStorage(context, fileName, toDir + File.separator + fileName);//递归
                    }
                }
            } else {
                //代表是文件
                File file = new File(Environment.getExternalStorageDirectory(), toDir);
                InputStream is = context.getAssets().open(fromDir);
                // FileOutputStream truncates an existing target, so older copies are overwritten;
                // data moves in 1024-byte chunks.
                FileOutputStream fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
