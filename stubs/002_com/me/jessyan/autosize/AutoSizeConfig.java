/*
 * Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan:autosize, not served by a registry):
 * the members the app calls. It holds the screen size and the density the device started with,
 * read from the running Application; the design size comes from the manifest's meta-data
 * design_width_in_dp / design_height_in_dp when the app gives them.
 */
package me.jessyan.autosize;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import me.jessyan.autosize.unit.UnitsManager;
import me.jessyan.autosize.utils.ScreenUtils;

public final class AutoSizeConfig {
    private static AutoSizeConfig sInstance;

    private Application application;
    private float initDensity;
    private float initScaledDensity;
    private int screenWidth;
    private int screenHeight;
    private int designWidthInDp;
    private int designHeightInDp;
    private boolean vertical;
    private final UnitsManager unitsManager = new UnitsManager();

    public static synchronized AutoSizeConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AutoSizeConfig();
            sInstance.init(currentApplication());
        }
        return sInstance;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running Application", e);
        }
    }

    private void init(Application app) {
        application = app;
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        initDensity = metrics.density;
        initScaledDensity = metrics.scaledDensity;
        int[] size = ScreenUtils.getScreenSize(app);
        screenWidth = size[0];
        screenHeight = size[1];
        vertical = app.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                designWidthInDp = info.metaData.getInt("design_width_in_dp", 0);
                designHeightInDp = info.metaData.getInt("design_height_in_dp", 0);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public Application getApplication() {
        return application;
    }

    public boolean isVertical() {
        return vertical;
    }

    public AutoSizeConfig setVertical(boolean vertical) {
        this.vertical = vertical;
        return this;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
        return this;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        return this;
    }

    public float getInitDensity() {
        return initDensity;
    }

    public float getInitScaledDensity() {
        return initScaledDensity;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public int getDesignHeightInDp() {
        return designHeightInDp;
    }

    public UnitsManager getUnitsManager() {
        return unitsManager;
    }
}
