/*
 * Collects device and time helpers that callers use as static calls. It styles the status bar by
 * trying vendor-specific reflection before the standard window API, queries network, memory,
 * screen and process state, and builds millisecond ranges for a day, a week, a month and a
 * semester. The status-bar entry point chains three steps and stops at the first one that reports
 * success. The range builders work in the default time zone on fresh Calendar instances, except
 * the start-of-day and end-of-day helpers, which change the Calendar they are given.
 * getRangeByType maps a numeric type to one of these builders, and the WindowManager used for
 * screen size is fetched lazily on first use.
 */
package com.renvivex.eclass.studentzone.common.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.graphics.Point

import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.common.Logger

import java.net.NetworkInterface
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Enumeration
import java.util.UUID

object SystemUtil {

    //设置状态栏图标深浅色及状态栏颜色
    @JvmStatic
    fun setStatusBarLightMode(activity: Activity, darkMode: Boolean, color: Int) {
        // Branches are tried in order. A successful MIUI call ends here, and it has already
        // applied the standard color on M and above. A successful Meizu call also ends here, but
        // it only changes the icon flag and leaves the bar color untouched. Only when both
        // reflective attempts fail does the generic window API run.
        when {
            //小米
            setMiuiDarkStatusBar(activity, darkMode, color) -> {}
            //魅族
            setMeizuDarkStatusBarIcon(activity.window, darkMode) -> {}
            //其他系统
            else -> applyStatusBarColor(activity, darkMode, color)
        }
    }

    private fun applyStatusBarColor(
        activity: Activity,
        darkMode: Boolean,
        color: Int
    ) {
        val decorView: View
        val window = activity.window
        // 清除半透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // 设置状态栏深色图标
        if (darkMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            decorView = window.decorView
            // The light-status-bar flag makes the icons dark. This assignment replaces the whole
            // systemUiVisibility value, so other visibility flags set earlier are dropped. When
            // darkMode is false, nothing here is changed.
            val ui = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = ui
        }
        // 设置statusbar颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The bar is painted in this color because FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS was added
        // just above.
        window.statusBarColor = color
    }

    /**
     * 魅族状态栏黑色文字
     */
    private fun setMeizuDarkStatusBarIcon(
        window: Window?,
        dark: Boolean
    ): Boolean {
        // Stays false unless every reflective step succeeds. A missing vendor field or any other
        // exception makes the caller fall through to the next strategy.
        var result = false
        if (window != null) {
            try {
                val winParams = window.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true
                // The flag constant is static, so it is read with a null receiver; meizuFlags is
                // read from this window's own params.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(winParams)
                // Dark mode sets the bit, and light mode clears only that bit, so the other vendor
                // flags are kept.
                value = if (dark) {
                    value or bit
                } else {
                    value and bit.inv()
                }
                meizuFlags.setInt(winParams, value)
                // The params are assigned back to the window so that the changed flags take
                // effect.
                window.attributes = winParams
                result = true
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * 小米 黑色字体
     *
     * @param activity 需要设置的Activity
     * @param darkMode 是否设置为黑字模式
     * @return boolean 成功执行返回true。
     */
    @SuppressLint("PrivateApi")
    private fun setMiuiDarkStatusBar(
        activity: Activity,
        darkMode: Boolean,
        color: Int
    ): Boolean {
        // Stays false when the window is null or when any class lookup, field lookup or invocation
        // throws.
        var result = false
        val window = activity.window
        if (window != null) {
            val clazz: Class<out Window> = window.javaClass
            try {
                var darkModeFlag = 0
                // Class.forName throws when this class is absent, which is how devices without it
                // end up returning false.
                val miuiBar = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
                val field = miuiBar.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
                darkModeFlag = field.getInt(miuiBar)
                // setExtraFlags is called as (value, mask), so passing the flag as the value sets
                // it and passing 0 clears it.
                val extraFlagField = clazz.getMethod(
                    "setExtraFlags",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                if (darkMode) {
                    // 黑色字体
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag)
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag)
                }
                // Success is recorded before the standard API call, so this route counts as
                // handled even though the generic color is applied as well.
                result = true
                // 同时通过系统API设置状态栏
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    applyStatusBarColor(activity, darkMode, color)
                }
            } catch (e: Exception) {
            }
        }
        return result
    }

    /**
     * 获取wlan0的MAC地址
     */
    @JvmStatic
    fun getMacAddress(): String {
        // Returns an empty string when no interface named wlan0 has a hardware address, or when
        // the enumeration throws.
        var macAddress = ""
        try {
            val all: Enumeration<NetworkInterface>? = NetworkInterface.getNetworkInterfaces()
            if (all != null) {
                for (nif in all) {
                    // Interfaces with a null or empty hardware address are skipped.
                    val macBytes: ByteArray = nif.hardwareAddress ?: continue
                    if (macBytes.isEmpty()) {
                        continue
                    }
                    val res1 = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two uppercase hex digits followed by a colon. For
                        // example, bytes 0x0A and 0x1B give "0A:1B:" before the trailing colon is
                        // removed below.
                        res1.append(String.format("%02X:", b))
                    }
                    if (res1.isNotEmpty()) {
                        res1.deleteCharAt(res1.length - 1)
                    }
                    val name = nif.name
                    Log.d(tag, "interfaceName=$name, mac=$res1")
                    // The name match ignores case. The first match wins and ends the loop; other
                    // interfaces are only logged.
                    if (name.equals("wlan0", ignoreCase = true)) {
                        macAddress = res1.toString()
                        break
                    }
                }
            }
        } catch (ex: Exception) {
            Log.d(tag, "SocketException e=" + ex.message)
            ex.printStackTrace()
        }
        return macAddress
    }

    /**
     * 应用是否在后台
     */
    @JvmStatic
    fun isAppInBackground(context: Context): Boolean {
        // Looks up this package's own entry in the running process list by its process name.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcessList: List<ActivityManager.RunningAppProcessInfo> =
            am.runningAppProcesses
        return runningAppProcessList
            .firstOrNull { it.processName == context.packageName }
            ?.run {
                // Only IMPORTANCE_BACKGROUND counts as background. Any other importance value
                // returns false, and a missing entry also returns false through the elvis
                // operator.
                when (importance) {
                    //后台
                    ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND -> {
                        Logger.info("后台", processName)
                        true
                    }
                    else -> {
                        Logger.info("前台", processName)
                        false
                    }
                }
            } ?: false
    }

    /**
     * 网络
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context is reported as no network.
        context ?: return false
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // When there is no active network, networkInfo is null and the result is false.
        val networkInfo = manager.activeNetworkInfo
        return networkInfo?.isAvailable ?: false
    }

    /**
     * 获取总内存RAM
     */
    fun getTotalMemoryGb(context: Context): Float {
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        mActivityManager.getMemoryInfo(memoryInfo)
        // totalMem is in bytes and is divided three times by 1024. For example, 4294967296 bytes
        // gives 4.0, and the float division keeps fractions.
        return memoryInfo.totalMem / 1024F / 1024F / 1024F
    }

    /**
     * 获取状态栏高度
     */
    fun getStatusBarHeight(activity: Activity): Int {
        val res = activity.resources
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        var result = 0
        // Looks up the platform's own dimension resource by name. When it is not found, resId is 0
        // and the result stays 0.
        val resId = res.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            val dimension = res.getDimension(resId)
            // Converts the pixel size to dp with the resources density, then back to pixels with
            // the display density. When both densities are equal, e.g. 72 px at density 3, the
            // result is 72 / 3 * 3 = 72.
            result = Math.round((dimension / res.displayMetrics.density) * dm.density)
        }
        return result
    }

    /**
     * 格式化时间为带点的字符串
     *
     * 例如：{yyyy.MM.dd}
     *
     * @return 日期 ( 若有异常 则为空串 )
     */
    fun formatDateDot(mills: Long): String {
        // Uses the default time zone, and any exception yields an empty string.
        return try {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = mills
            // Calendar months are zero-based, so one is added. The "00" pattern pads month and day
            // to two digits; month index 2 and day 5 become "03.05".
            DecimalFormat("00").let {
                "${calendar.get(Calendar.YEAR)}.${it.format((calendar.get(Calendar.MONTH) + 1))}.${it.format(calendar.get(Calendar.DATE))}"
            }
        } catch (e: Exception) {
            ""
        }
    }

    //获取当天0点的时间戳ms
    @Suppress("LocalVariableName")
    @SuppressLint("WrongConstant")
    @JvmStatic
    fun getStartOfDayMillis(cal: Calendar): Long {
        // Changes the passed Calendar in place to midnight of its day and returns that instant, so
        // callers must not expect cal to be unchanged.
        val YEAR = cal.get(Calendar.YEAR)
        val MONTH = cal.get(Calendar.MONTH)
        val DAY_OF_MONTH = cal.get(Calendar.DATE)
        cal.set(YEAR, MONTH, DAY_OF_MONTH, 0, 0, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.time.time
    }

    //获取当天结束时的时间戳ms
    @JvmStatic
    fun getEndOfDayMillis(cal: Calendar): Long {
        // Moves cal to the next day at 00:00:00.999, then subtracts 1000 to get 23:59:59.999 of
        // the original day. The Calendar itself is left on the next day.
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val YEAR = cal.get(Calendar.YEAR)
        val MONTH = cal.get(Calendar.MONTH)
        val DAY_OF_MONTH = cal.get(Calendar.DATE)
        cal.set(YEAR, MONTH, DAY_OF_MONTH, 0, 0, 0)
        cal.set(Calendar.MILLISECOND, 999)
        return cal.time.time - 1000
    }

    //获取以时间点为基准的那一天结束时的时间戳ms
    @JvmStatic
    fun getEndOfDayMillisFromTime(startTime: Long): Long {
        // Repeats getEndOfDayMillis on a fresh Calendar, so the given instant maps to 23:59:59.999
        // of its day in the default time zone.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = startTime
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val YEAR = calendar.get(Calendar.YEAR)
        val MONTH = calendar.get(Calendar.MONTH)
        val DAY_OF_MONTH = calendar.get(Calendar.DATE)
        calendar.set(YEAR, MONTH, DAY_OF_MONTH, 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 999)
        return calendar.time.time - 1000
    }

    //获取日期是星期几，周一为0
    @SuppressLint("SimpleDateFormat")
    @Suppress("SpellCheckingInspection")
    fun getWeekdayIndex(str: String): Int {
        // Expects an eight-digit yyyyMMdd string; parse throws a ParseException on text it cannot
        // read.
        val dateFormat = SimpleDateFormat("yyyyMMdd")
        val initDate = dateFormat.parse(str)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = initDate!!.time
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 2 maps Monday to 0 and
        // Saturday to 5, and leaves Sunday at -1, which is turned into 6.
        val result = calendar[Calendar.DAY_OF_WEEK] - 2
        return if (result == -1) {
            6
        } else {
            result
        }
    }

    //获取今天的星期，周一为0
    fun getTodayWeekdayIndex(): Int {
        val calendar = Calendar.getInstance()
        // Applies the same Monday-based mapping as getWeekdayIndex to the current moment.
        val result = calendar[Calendar.DAY_OF_WEEK] - 2
        return if (result == -1) {
            6
        } else {
            result
        }
    }

    //获取查寻截止时间点
    fun getTodayEndMillis(): Long {
        val calendar = Calendar.getInstance()
        // Returns 23:59:59.999 of today.
        return getEndOfDayMillis(calendar)
    }

    //获取前一个星期时间戳
    fun getPreviousWeekRange(): Array<Long> {
        val result = arrayOf<Long>(0, 0)
        val calendar = Calendar.getInstance()
        // Going back 8 days is one week more than the single day getCurrentWeekRange steps back.
        // The start is then midnight of that week's Monday, and the end is seven days later minus
        // 1 ms.
        calendar.add(Calendar.DAY_OF_YEAR, -8)
        val YEAR = calendar.get(Calendar.YEAR)
        val MONTH = calendar.get(Calendar.MONTH)
        val DAY_OF_MONTH = calendar.get(Calendar.DATE)
        calendar.set(YEAR, MONTH, DAY_OF_MONTH, 0, 0, 0)
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.MILLISECOND, 0)
        result[0] = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, 7)
        result[1] = calendar.timeInMillis - 1
        return result
    }

    //按类型获取时间范围
    fun getRangeByType(range: Int, start: Long, end: Long): Array<Long> {
        // Type 1 is the previous week, 2 this month, 3 the semester, and 4 a custom range whose
        // start is kept and whose end is pushed to the end of its day. Any other value gives this
        // week. Each result is [startMillis, endMillis].
        return when (range) {
            //前一星期
            1 -> {
                getPreviousWeekRange()
            }
            //本月
            2 -> {
                getCurrentMonthRange()
            }
            //本学期
            3 -> {
                getSemesterRange()
            }
            //自定义
            4 -> {
                arrayOf(start, getEndOfDayMillisFromTime(end))
            }
            //本周
            else -> {
                getCurrentWeekRange()
            }
        }
    }

    fun getCurrentWeekRange(): Array<Long> {
        val result = arrayOf<Long>(0, 0)
        val calendar = Calendar.getInstance()
        //先回退一天，再取该周的周一
        calendar.add(Calendar.DAY_OF_YEAR, -1)
        val YEAR = calendar.get(Calendar.YEAR)
        val MONTH = calendar.get(Calendar.MONTH)
        val DAY_OF_MONTH = calendar.get(Calendar.DATE)
        calendar.set(YEAR, MONTH, DAY_OF_MONTH, 0, 0, 0)
        // Setting DAY_OF_WEEK resolves within the week set by the calendar's first-day-of-week.
        // With Sunday as the first day, on a Sunday the step back to Saturday makes Monday resolve
        // to six days earlier instead of tomorrow.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
        calendar.set(Calendar.MILLISECOND, 0)
        result[0] = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, 7)
        // The end is the next Monday's midnight minus 1 ms, i.e. Sunday at 23:59:59.999.
        result[1] = calendar.timeInMillis - 1
        return result
    }

    //获取本月1日到今天结束的时间范围
    fun getCurrentMonthRange(): Array<Long> {
        val result = arrayOf<Long>(0, 0)
        val calendar = Calendar.getInstance()
        // Today's day of month is saved before the date is moved to the first of the month.
        val day = calendar.get(Calendar.DATE)
        calendar[Calendar.YEAR] = calendar.get(Calendar.YEAR)
        calendar[Calendar.MONTH] = calendar.get(Calendar.MONTH)
        calendar[Calendar.DATE] = calendar.getActualMinimum(Calendar.DATE)
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        result[0] = calendar.timeInMillis
        // The time fields are already zero, so restoring today's date, adding a day and
        // subtracting 1 ms gives 23:59:59.999 today.
        calendar[Calendar.DATE] = day //重置当前日期
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        result[1] = calendar.timeInMillis - 1
        return result
    }

    //获取本学期的时间范围
    fun getSemesterRange(): Array<Long> {
        val result = arrayOf<Long>(0, 0)
        val calendar = Calendar.getInstance()
        // Months are zero-based: 1..6 is February to July, 0 is January, and 7..11 is August to
        // December.
        val month = calendar.get(Calendar.MONTH)
        if (month in 1..6) {
            // In every branch the end is the current instant, not the end of today.
            result[1] = calendar.timeInMillis
            calendar[Calendar.YEAR] = calendar.get(Calendar.YEAR)
            // Month index 1 makes the start February 1 of this year.
            calendar[Calendar.MONTH] = 1
            calendar[Calendar.DATE] = calendar.getActualMinimum(Calendar.DATE)
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            result[0] = calendar.timeInMillis
        } else if (month == 0) {
            //取上一年8月
            result[1] = calendar.timeInMillis
            calendar[Calendar.YEAR] = calendar.get(Calendar.YEAR)
            calendar[Calendar.MONTH] = calendar.get(Calendar.MONTH)
            calendar[Calendar.DATE] = calendar.getActualMinimum(Calendar.DATE)
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            // From January 1, going back five months lands on August 1 of the previous year.
            calendar.add(Calendar.MONTH, -5)
            //得到8月
            result[0] = calendar.timeInMillis
        } else {
            //当前年8月到现在
            result[1] = calendar.timeInMillis
            calendar[Calendar.YEAR] = calendar.get(Calendar.YEAR)
            // Month index 7 makes the start August 1 of this year.
            calendar[Calendar.MONTH] = 7
            calendar[Calendar.DATE] = calendar.getActualMinimum(Calendar.DATE)
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            result[0] = calendar.timeInMillis
        }
        return result
    }

    fun isScreenOn(context: Context): Boolean {
        return try {
            // Any exception is logged and reported as a screen that is off.
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            pm.isInteractive
        } catch (e: Exception) {
            Logger.error(tag, e.localizedMessage)
            false
        }
    }

    /**
     * The log tag is the simple class name.
     */
    private val tag = SystemUtil::class.java.simpleName

    /**
     * Produces 32 hex characters by removing the hyphens from the standard UUID string.
     */
    fun generateUuid() = UUID.randomUUID().toString().replace("-", "")

    /**
     * getRealSize fills in the full display size in pixels, without subtracting system decoration
     * areas.
     */
    fun getScreenWidth() = Point().apply {
        windowManager.defaultDisplay.getRealSize(this)
    }.x

    fun getScreenHeight() = Point().apply {
        windowManager.defaultDisplay.getRealSize(this)
    }.y

    /**
     * Created on the first screen-size call from the context returned by
     * InitContentProvider.getAppContext, so that context must already be set.
     */
    private val windowManager by lazy {
        InitContentProvider.getAppContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

}
