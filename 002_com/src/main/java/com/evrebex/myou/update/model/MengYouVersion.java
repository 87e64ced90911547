/*
 * Reports the SDK version as a fixed string.
 */
package com.evrebex.myou.update.model;

/**
 * 类名: SDK版本号
 */
public class MengYouVersion {
    public static String getVersion() {
        return "1.0.9";
    }
}
