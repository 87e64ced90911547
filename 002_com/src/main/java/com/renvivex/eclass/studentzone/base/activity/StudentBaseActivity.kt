/*
 * Base activity that registers itself with BaseApplication for as long as it lives. On creation
 * and on configuration change, it rescales screen density through AutoSize, choosing a design size
 * by orientation. It also offers status bar helpers and a lazy cache of findViewById results.
 */
package com.renvivex.eclass.studentzone.base.activity

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.util.Log
import android.view.View
import com.renvivex.eclass.studentzone.base.BaseApplication
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.internal.CustomAdapt
import java.util.HashMap

/**
 * 学生端的基类Activity,子类需要继承始终进行横竖屏、黑白屏适配
 */
abstract class StudentBaseActivity : FragmentActivity() {

    /**
     * Created on first use by getCachedView; it maps view ids to looked-up views.
     */
    private var viewCache: HashMap<Int, View?>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The application must be a BaseApplication, or the cast in getBaseApplication throws.
        getBaseApplication().addActivity(this)
        val screenWidth = SystemUtil.getScreenWidth()
        val screenHeight = SystemUtil.getScreenHeight()
        // Any exception is swallowed, and the density is left as it was.
        try {
            // Activities that implement CustomAdapt supply their own settings; all others are
            // scaled by width to 1280dp.
            val isBaseOnWidth = if (this is CustomAdapt) (this as CustomAdapt).isBaseOnWidth else true
            val sizeInDp = if (this is CustomAdapt) (this as CustomAdapt).sizeInDp else 1280f
            // In landscape, sizeInDp is used as given. In portrait, width-based scaling switches
            // to 800dp, so a default activity is scaled to 800dp wide; height-based scaling keeps
            // sizeInDp.
            if (screenWidth > screenHeight) {
                Log.e("test", "onCreate: " + sizeInDp + ", " + isBaseOnWidth)
                AutoSizeCompat.autoConvertDensity(resources, sizeInDp, isBaseOnWidth)
            } else {
                Log.e("test", "onCreate else: " + sizeInDp + ", " + isBaseOnWidth)
                AutoSizeCompat.autoConvertDensity(resources, if (isBaseOnWidth) 800f else sizeInDp, isBaseOnWidth)
            }
        } catch (e: Exception) {

        }

    }


    /**
     * Rotation changes which side is longer, so the same calculation as in onCreate is repeated
     * here.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val screenWidth = SystemUtil.getScreenWidth()
        val screenHeight = SystemUtil.getScreenHeight()
        try {
            val isBaseOnWidth = if (this is CustomAdapt) (this as CustomAdapt).isBaseOnWidth else true
            val sizeInDp = if (this is CustomAdapt) (this as CustomAdapt).sizeInDp else 1280f
            if (screenWidth > screenHeight) {
                Log.e("test", "onCreate: " + sizeInDp + ", " + isBaseOnWidth)
                AutoSizeCompat.autoConvertDensity(resources, sizeInDp, isBaseOnWidth)
            } else {
                Log.e("test", "onCreate else: " + sizeInDp + ", " + isBaseOnWidth)
                AutoSizeCompat.autoConvertDensity(resources, if (isBaseOnWidth) 800f else sizeInDp, isBaseOnWidth)
            }
        } catch (e: Exception) {

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getBaseApplication().removeActivity(this)
    }

    /**
     * Only acts on API 23 and above; it differs from setDarkStatusBar only in its third argument,
     * -1 here versus 0.
     */
    fun setLightStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            SystemUtil.setStatusBarLightMode(this, true,-1)
        }
    }

    fun setDarkStatusBar() {
        if (Build.VERSION.SDK_INT >= 23) {
            SystemUtil.setStatusBarLightMode(this, true,0)
        }
    }

    fun getBaseApplication(): BaseApplication {
        return application as BaseApplication
    }

    /**
     * After the first lookup of an id, the view comes from the map. A null result is stored too,
     * but it reads back as null, so the lookup runs again next time.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }


}
