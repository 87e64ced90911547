/*
 * Stores and reads typed values in the private preferences file "ota" of the application context.
 * Writes run in a synchronized block that gets an editor, stores the value by its runtime type and
 * saves it through SharedPreferencesCompat, which uses apply() when found and commit() otherwise.
 * Reads choose the typed getter from the type of the default value.
 */
package com.renvivex.eclass.studentzone.common.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.renvivex.eclass.studentzone.base.InitContentProvider
import java.lang.reflect.Method

/**
 * 描述：配置文件的操作类，包括存取删操作；
 *
 * 借助SharedPreferencesCompat类，提高了程序运行效率
 */
object SharedPreferencesUtil {
    private val TAG = this::class.java.simpleName

    fun contains(key: String): Boolean {
        return preferences.contains(key)
    }

    /**
     * Fetched anew on each access; Android caches instances per file name, so all calls here share
     * one object.
     */
    private val preferences: SharedPreferences
        get() = InitContentProvider.getAppContext().getSharedPreferences("ota",
                Context.MODE_PRIVATE)

    private fun getEditor(): SharedPreferences.Editor {
        return preferences.edit()
    }

    /**
     * 注册存储改变监听
     */
    fun registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener) {
        // SharedPreferences holds registered listeners weakly, so the caller must keep its own
        // reference to go on receiving changes.
        val prefs = preferences
        prefs.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
    }

    /**
     * 取消存储改变监听
     */
    fun unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener) {
        val prefs = preferences
        prefs.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener)
    }


    /**
     * 保存数据的方法，拿到保存数据的具体类型，然后根据类型调用不同的保存方法
     */
    fun put(key: String, `object`: Any) {
        // Locks on the class object, so put and remove never interleave their editor steps.
        synchronized(SharedPreferencesUtil::class.java) {
            val editor = getEditor()
            putValue(key, `object`, editor)
            SharedPreferencesCompat.apply(editor)
        }
    }

    private fun putValue(key: String, value: Any?, editor: SharedPreferences.Editor) {
        // Any other type, such as Double, is stored as its toString text.
        when (value) {
            null -> editor.putString(key, null)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, (value))
            is Boolean -> editor.putBoolean(key, (value))
            is Float -> editor.putFloat(key, (value))
            is Long -> editor.putLong(key, (value))
            else -> editor.putString(key, value.toString())
        }
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    private fun getValue(key: String, defaultObject: Any?): Any? {
        val sp = preferences
        if (defaultObject == null) {
            return sp.getString(key, null)
        }
        // A stored value of another type makes the typed getter throw ClassCastException; an
        // unsupported default type returns null.
        when (defaultObject) {
            is String -> return sp.getString(key, defaultObject)
            is Int -> return sp.getInt(key, defaultObject)
            is Boolean -> return sp.getBoolean(key, defaultObject)
            is Float -> return sp.getFloat(key, defaultObject)
            is Long -> return sp.getLong(key, defaultObject)
            else -> return null
        }

    }

    fun getInt(key: String, value: Int): Int {
        // The elvis covers a null result; with an Int default, getValue returns the stored Int or
        // the default.
        return getValue(key, value) as Int? ?: value
    }

    fun getBoolean(key: String, value: Boolean): Boolean {
        return getValue(key, value) as Boolean? ?: value
    }

    /**
     * 移除某个key值已经对应的值
     */
    fun remove(key: String) {
        synchronized(SharedPreferencesUtil::class.java) {
            val editor = getEditor()
            editor.remove(key)
            SharedPreferencesCompat.apply(editor)
        }
    }

    /**
     * 描述：提高效率的兼容类；
     *
     * 提交SP文件需要一定时间，因此优先使用apply()方法，找不到时依然使用commit()方法。
     */
    private object SharedPreferencesCompat {
        /**
         * Looked up once when the object is first used; null means every save uses commit().
         */
        private val applyMethod: Method? = findApplyMethod()

        /**
         * 反射查找apply的方法
         *
         * 查找apply()方法存在就使用apply()方法，否则使用commit()方法
         */
        private fun findApplyMethod(): Method? {

            try {
                return SharedPreferences.Editor::class.java.getMethod("apply")
            } catch (e: NoSuchMethodException) {
                Log.e(TAG, "findApplyMethod NoSuchMethodException", e)
            }

            return null
        }

        /**
         * 如果找到则使用apply()执行，否则使用commit()
         */
        fun apply(editor: SharedPreferences.Editor) {
            try {
                if (applyMethod != null) {
                    // apply() updates memory at once and writes to disk asynchronously, returning
                    // no result.
                    applyMethod.invoke(editor)
                    return
                }
            } catch (e: Exception) {
                Log.e(TAG, "apply error", e)
            }

            // Reached when apply() was not found or its invocation threw; commit() writes
            // synchronously.
            editor.commit()
        }
    }

}
