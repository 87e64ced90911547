package com.renvivex.eclass.client.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.renvivex.eclass.client.EClassModule;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * EClassModule.getContext().getResources().getDisplayMetrics().density);
    }

    /** What the view shows now, drawn at its size. */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
