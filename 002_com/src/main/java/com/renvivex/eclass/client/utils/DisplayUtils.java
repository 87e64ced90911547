package com.renvivex.eclass.client.utils;

import com.renvivex.eclass.client.EClassModule;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        return Math.round(dp * EClassModule.getContext().getResources().getDisplayMetrics().density);
    }
}
