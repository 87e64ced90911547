/*
 * Maps a task's ClassInfo to Gson JSON text and back, and keeps absence as null in both
 * directions.
 */
package com.renvivex.eclass.studentzone.repository.db.converter

import android.arch.persistence.room.TypeConverter
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.repository.model.TaskInfo

object TaskClassInfoConverter {
    @TypeConverter
    @JvmStatic
    fun parseClassInfo(classInfo: String?): TaskInfo.ClassInfo? {
        // Empty or whitespace-only text, such as "  ", reads as null instead of reaching Gson.
        return if (classInfo.isNullOrBlank()) {
            null
        } else {
            GsonBuilder().create().fromJson(classInfo, TaskInfo.ClassInfo::class.java)
        }
    }

    @TypeConverter
    @JvmStatic
    fun serializeClassInfo(classInfo: TaskInfo.ClassInfo?): String? {
        return classInfo?.let { GsonBuilder().create().toJson(it) }
    }
}
