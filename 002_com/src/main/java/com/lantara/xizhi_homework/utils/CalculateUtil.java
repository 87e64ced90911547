/*
 * Converts a part of a total, or a fraction, into a whole-number percentage, returned as text or
 * as an int.
 */
package com.lantara.xizhi_homework.utils;

public class CalculateUtil {
    public static String getStringCalAccBy(int part, int all) {
        // Integer division truncates, so 2 of 3 gives 200 / 3 = "66". A zero total returns "0"
        // instead of dividing.
        return all == 0 ? "0" : String.valueOf(part * 100 / all);
    }

    public static int getIntCalAccBy(int part, int all) {
        return all == 0 ? 0 : part * 100 / all;
    }

    public static String getStringCalAccBy(float acc) {
        return String.valueOf((int) (acc * 100));
    }
}
