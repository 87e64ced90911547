/*
 * Gives the status bar its own background colour and can switch it to dark content, trying two
 * vendor-specific reflection paths before the standard window API. setStatusBarTransparent calls
 * each vendor helper in turn and stops at the first one that returns true. The first vendor helper
 * also applies the standard API itself on API 23 and later. Any reflection failure is swallowed
 * and reported as false, so the next path runs.
 */
package com.renvivex.eclass.client.utils

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager

object SystemKtUtil {

    /**
     * 设置沉浸式状态栏，并设置状态栏文字颜色
     */
    @JvmStatic
    fun setStatusBarTransparent(activity: Activity, lightStatusBar: Boolean, statusBarColor: Int) {
        // 小米MIUI 主要需要区分，先用自己内置方法
        if (getMIUISetStatusBarLightMode(activity, lightStatusBar, statusBarColor)) {
            // Stops here on success; the standard settings were already applied inside the helper
            // when the API level allowed.
            return
        }
        // 魅族FlyMe
        if (getFlymeSetStatusBarLightMode(activity.window, lightStatusBar)) {
            return
        }
        // 使用系统方法
        setStatusBarTransparentWithSys(activity, lightStatusBar, statusBarColor)
    }

    @TargetApi(Build.VERSION_CODES.M) // lint限制
    private fun setStatusBarTransparentWithSys(activity: Activity, lightStatusBar: Boolean, statusBarColor: Int) {
        val window = activity.window
        // Clear the transparent flag from the status bar
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        if (lightStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            // Assigns the whole visibility value rather than adding bits; when lightStatusBar is
            // false, the existing value is left unchanged.
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
        // Together with clearing the translucent flag, this is required for window.statusBarColor
        // to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor
    }

    /**
     * 小米MIUI
     */
    @SuppressLint("PrivateApi")
    private fun getMIUISetStatusBarLightMode(activity: Activity, darkmode: Boolean, statusBarColor: Int): Boolean {
        var result = false
        val window = activity.window
        if (window != null) {
            val clazz = window.javaClass
            try {
                var darkModeFlag = 0
                val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                darkModeFlag = field.getInt(layoutParams)
                val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.java, Int::class.java)
                if (darkmode) {
                    // setExtraFlags takes a value and a mask: passing the flag as both sets it,
                    // and passing 0 with the flag as mask clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)
                }
                result = true

                //同时使用系统方法设置
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setStatusBarTransparentWithSys(activity, darkmode, statusBarColor)
                }
            } catch (e: Exception) {
            }

        }
        return result
    }

    /**
     * 修改 flyme 状态栏字体颜色
     */
    private fun getFlymeSetStatusBarLightMode(window: Window?, dark: Boolean): Boolean {
        var result = false
        if (window != null) {
            try {
                val lp = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                        .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)
                if (dark) {
                    // Example: with value 0b0100 and bit 0b1000, setting gives 0b1100 and clearing
                    // leaves 0b0100.
                    value = value or bit
                } else {
                    value = value and bit.inv()
                }
                meizuFlags.setInt(lp, value)
                // Writing the attributes back makes the window apply the changed flags.
                window.attributes = lp
                result = true

            } catch (e: Exception) {
            }

        }
        return result
    }
}
