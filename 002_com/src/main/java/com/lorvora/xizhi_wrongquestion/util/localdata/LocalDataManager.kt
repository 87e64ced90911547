package com.lorvora.xizhi_wrongquestion.util.localdata

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

/**
 * The wrong-question module's local store (the app's shared preferences): the teaching-material
 * tree last fetched and named values such as its version.
 */
object LocalDataManager {
    private const val TEACHING_MATERIAL = "teaching_material"
    private var preferences: SharedPreferences? = null

    @JvmStatic
    fun init(application: Application) {
        preferences = application.getSharedPreferences("xizhi_wrongquestion", Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun getObject(key: String): String? = preferences?.getString(key, null)

    @JvmStatic
    fun saveObject(key: String, value: String) {
        preferences?.edit()?.putString(key, value)?.apply()
    }

    @JvmStatic
    fun getTeachingMaterial(): String? = getObject(TEACHING_MATERIAL)

    @JvmStatic
    fun saveTeachingMaterial(value: String) = saveObject(TEACHING_MATERIAL, value)
}
