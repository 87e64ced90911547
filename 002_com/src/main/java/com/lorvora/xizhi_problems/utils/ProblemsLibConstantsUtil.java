package com.lorvora.xizhi_problems.utils;

/**
 * The screen sizes and scales the option layouts are computed from (set by the adapter from the
 * display, against a 667 x 375 design), and the option letters.
 */
public final class ProblemsLibConstantsUtil {
    public static int screen_available_width;
    public static int screen_available_height;
    public static int screen_real_width;
    public static int screen_real_height;
    public static float scaleHorizontal = 1f;
    public static float scaleVertical = 1f;
    public static final String[] optionsCst = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private ProblemsLibConstantsUtil() {
    }
}
