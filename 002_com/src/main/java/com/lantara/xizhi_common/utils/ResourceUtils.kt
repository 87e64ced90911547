/*
 * Reads drawables, colors and booleans from the application's Resources via Utils.getApp(), so
 * callers need no Context. Drawables resolve with no theme.
 */
package com.lantara.xizhi_common.utils

import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.Utils

object ResourceUtils {

    @JvmStatic
    fun getDrawable(resId:Int): Drawable{
        return Utils.getApp().resources.getDrawable(resId,null)
    }

    @JvmStatic
    fun getColor(resId:Int): Int{
        return Utils.getApp().resources.getColor(resId)
    }
    @JvmStatic
    fun getBoolean(resId:Int): Boolean{
        return Utils.getApp().resources.getBoolean(resId)
    }
}
