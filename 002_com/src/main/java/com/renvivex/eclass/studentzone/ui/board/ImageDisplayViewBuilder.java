/*
 * Builds an ImageTextureView on Android 8.0 (API 26) and later and an ImageSurfaceView below that,
 * logging which one it chose.
 */
package com.renvivex.eclass.studentzone.ui.board;

import android.content.Context;
import android.os.Build;

import com.renvivex.log.loglib.FLog;

public class ImageDisplayViewBuilder {
    public static IImageDisplayView buildImageView(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FLog.i("ImageDisplay", "ImageTextureView");
            return new ImageTextureView(context);
        } else {
            FLog.i("ImageDisplay", "ImageSurfaceView");
            return new ImageSurfaceView(context);
        }
    }
}
