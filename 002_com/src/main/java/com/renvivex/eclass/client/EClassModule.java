package com.renvivex.eclass.client;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.InputStream;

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

    /** The school's REST host; the setting lessons.url points it at another server. */
    public static String classHost() {
        return System.getProperty("lessons.url", "https://class.example//");
    }

    /** The log collection host (uploading_log_url); the setting lessons.url points it at another server. */
    public static String logHost() {
        return System.getProperty("lessons.url", "https://log.example/");
    }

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

    /** The numbers' typeface of the competition screens (HuaKangTextView): the platform's bold. */
    public Typeface getTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public ScreenCapturer getScreenCapturer() {
        return SCREEN_CAPTURER;
    }

    /** Takes a picture of the whole screen, scaled to the given size; null when it can't. */
    public interface ScreenCapturer {
        Bitmap capture(int width, int height);
    }

    /** The system's screencap tool (the classroom tablets run the client as a system app). */
    private static final ScreenCapturer SCREEN_CAPTURER = (width, height) -> {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"screencap", "-p"});
            Bitmap screen;
            try (InputStream in = process.getInputStream()) {
                screen = BitmapFactory.decodeStream(in);
            }
            process.waitFor();
            return screen == null ? null : Bitmap.createScaledBitmap(screen, width, height, true);
        } catch (Exception e) {
            return null;
        }
    };
}
