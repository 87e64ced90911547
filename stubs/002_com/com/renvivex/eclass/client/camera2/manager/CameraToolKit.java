package com.renvivex.eclass.client.camera2.manager;

import android.content.Context;

import com.renvivex.eclass.client.camera2.module.PhotoModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the camera2 module's tool kit (the tablet's camera is a device): it keeps
 * the camera sessions that are open, and its release closes them all, so that the camera is free
 * when the photo screen goes.
 */
public class CameraToolKit {

    private static final List<PhotoModule> OPEN = new ArrayList<>();

    public CameraToolKit(Context context) {
    }

    public static synchronized void opened(PhotoModule module) {
        if (!OPEN.contains(module)) {
            OPEN.add(module);
        }
    }

    public static synchronized void closed(PhotoModule module) {
        OPEN.remove(module);
    }

    public void release() {
        List<PhotoModule> modules;
        synchronized (CameraToolKit.class) {
            modules = new ArrayList<>(OPEN);
        }
        for (PhotoModule module : modules) {
            module.release();
        }
    }
}
