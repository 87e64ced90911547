/*
 * Initializes the math SDK and the LaTeX engine, but only in the app's main process. It also keeps
 * a list of live activities. StudentBaseActivity adds itself to that list in onCreate and removes
 * itself in onDestroy. The list lets callers finish every activity, count instances of one
 * activity class, look an activity up by its short name, or log them all; killSelf ends the whole
 * process.
 */
package com.renvivex.eclass.studentzone.base

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.renvivex.eclass.studentzone.common.Logger
import com.lantara.xizhi_math_sdk.XizhiMathSdk
import org.scilab.forge.jlatexmath.core.AjLatexMath

open class BaseApplication : Application() {

    companion object {
        private const val TAG = "StudentZoneBaseApplication"
    }

    private val activities = mutableListOf<Activity>()

    override fun onCreate() {
        super.onCreate()
        // The process counts as secondary when its name differs from the package name, including
        // when no name is found and the lookup returns "", and then library setup is skipped.
        if (isNotMainProcess()) {
            return
        }
        initLibraries()
    }

    private fun initLibraries() {
        XizhiMathSdk.init(this, false)
        //Latex引擎初始化
        AjLatexMath.init(this)
    }

    /**
     * Entries are not removed here; each activity leaves the list only when its own code calls
     * removeActivity, as StudentBaseActivity does in onDestroy.
     */
    fun clearAllActivities() {
        Logger.i(TAG, "clearAllActivity")
        activities.forEach {
            try {
                it.finish()
            } catch (e: Exception) {
                Logger.e(TAG, e)
            }
        }
    }

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    //根据Activity实例名字判断是该Activity运行了几个实例
    fun countActivityInstances(activity: Activity?): Int {
        // A null argument gives -1, so callers can tell it apart from 0, which means no tracked
        // instance.
        activity ?: return -1
        var count = 0
        activities.forEach {
            // Full class names are compared, so a subclass is counted apart from its parent; two
            // open instances of one class give 2.
            if (it::class.java.name == activity::class.java.name) {
                count++
            }
        }
        return count
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun logActivityNames(): Int {
        activities.forEach {
            Logger.d(TAG, it.localClassName)
        }
        // Returns how many activities are tracked after logging each name.
        return activities.size
    }

    fun hasActivity(activityName: String): Boolean {
        // Only the part after the last dot of localClassName is matched, so "ui.MainActivity"
        // matches "MainActivity" but never "ui.MainActivity".
        return activities.any { it.localClassName.split(".").last() == activityName }
    }

    fun killSelf() {
        Logger.i(TAG, "killSelf")
        System.exit(0)
    }

    fun isNotMainProcess() = getCurrentProcessName() != packageName

    /**
     * Scans the running processes for the one whose pid matches this process and returns its name,
     * or "" if none matches.
     */
    private fun getCurrentProcessName(): String {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningProcesses = am.runningAppProcesses
        runningProcesses.forEach {
            if (it.pid == android.os.Process.myPid()) return it.processName
        }
        return ""
    }
}
