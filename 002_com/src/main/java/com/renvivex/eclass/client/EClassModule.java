package com.renvivex.eclass.client;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

/**
 * The classroom client's module root: the application context and the client's settings.
 */
public class EClassModule {

    public static final String STORAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/DCIM/EasiClass/";
    public static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/EasiClass/";
    /** Design widths (px) the overlay layouts are drawn for, in each orientation. */
    public static final float LANDSCAPE_DESIGN_SIZE = 1920f;
    public static final float PORTRAIT_DESIGN_SIZE = 1080f;

    public static volatile boolean networkEnabled = true;

    private static EClassModule instance;
    private final Application application;

    private EClassModule(Application application) {
        this.application = application;
    }

    static synchronized void init(Application application) {
        instance = new EClassModule(application);
    }

    public static EClassModule getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return instance.application;
    }

    public static Context getContext() {
        return instance.application;
    }

    public static Context getAppContext() {
        return instance.application.getApplicationContext();
    }
}
