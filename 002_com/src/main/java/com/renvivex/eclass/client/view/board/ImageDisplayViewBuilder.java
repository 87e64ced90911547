/*
 * Picks the image display implementation by API level: a surface-based view below Android O, and a
 * texture-based view from Android O onward.
 */
package com.renvivex.eclass.client.view.board;

import android.content.Context;
import android.os.Build;

import com.renvivex.eclass.client.view.ImageSurfaceView;
import com.renvivex.eclass.client.view.ImageTextureView;

public class ImageDisplayViewBuilder {
    public static IImageDisplayView create(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new ImageSurfaceView(ctx);
        } else {
            return new ImageTextureView(ctx);
        }
    }
}
