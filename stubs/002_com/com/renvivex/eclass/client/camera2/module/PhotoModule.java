package com.renvivex.eclass.client.camera2.module;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;

import com.renvivex.eclass.client.camera2.callback.RequestCallback;
import com.renvivex.eclass.client.camera2.manager.CameraToolKit;

import java.io.ByteArrayOutputStream;

/**
 * Plain stand-in for the camera2 module's photo session (the tablet's camera is a device): it
 * opens when the app holds the camera permission, keeps the preview's size, and a picture taken
 * while it previews is a JPEG of that size (the stand-in has no lens: the picture is plain grey)
 * handed to the callback on the main thread. A closed or released session takes no picture.
 */
public class PhotoModule {

    private final Context context;
    private boolean opened;
    private boolean previewing;
    private int width;
    private int height;

    public PhotoModule(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean open(SurfaceTexture surfaceTexture, int width, int height) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        this.width = width;
        this.height = height;
        opened = true;
        CameraToolKit.opened(this);
        startPreview();
        return true;
    }

    public int getSensorOrientation() {
        return 0;
    }

    public void startPreview() {
        previewing = opened;
    }

    public void stopPreview() {
        previewing = false;
    }

    public void focus(float x, float y, final RequestCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAFStateChanged(2));
    }

    /** Takes a picture while previewing; false when there is no preview to take it from. */
    public boolean takePicture(final RequestCallback callback) {
        if (!previewing || width <= 0 || height <= 0) {
            return false;
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        final byte[] data = jpeg.toByteArray();
        final int w = width;
        final int h = height;
        new Handler(Looper.getMainLooper()).post(() -> callback.onDataBack(data, w, h));
        return true;
    }

    public void release() {
        previewing = false;
        opened = false;
        CameraToolKit.closed(this);
    }
}
