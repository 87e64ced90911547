package com.lorvora.xizhi_net.util;

import android.os.Environment;

public class FileUtil {
    /** The external storage root, where the exported files go. */
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
}
