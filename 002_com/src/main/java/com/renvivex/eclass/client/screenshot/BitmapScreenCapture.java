package com.renvivex.eclass.client.screenshot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import com.renvivex.log.loglib.FLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture of the screen as the student sees it: the app's windows (activities and the overlay
 * displays) drawn in their stacking order onto a bitmap of the display's size, each at its place
 * on the screen.
 */
public class BitmapScreenCapture {

    private static final String TAG = "BitmapScreenCapture";

    public static Bitmap capture(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : windowViews()) {
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                continue;
            }
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            int save = canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restoreToCount(save);
        }
        return bitmap;
    }

    /** The root views of the process's windows, bottom first (WindowManagerGlobal's list). */
    @SuppressWarnings("unchecked")
    private static List<View> windowViews() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Method getInstance = global.getMethod("getInstance");
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            return new ArrayList<>((List<View>) views.get(getInstance.invoke(null)));
        } catch (Exception e) {
            FLog.info(TAG, "no window list: " + e);
            return new ArrayList<>();
        }
    }
}
