/*
 * Converts a WrongQuestions Content Detail to and from Gson JSON text for its column, creating a
 * new default Gson for each call.
 */
package com.renvivex.eclass.studentzone.repository.db.converter

import android.arch.persistence.room.TypeConverter
import com.google.gson.GsonBuilder

object WrongQuestionsDetailConverter{
    @TypeConverter
    @JvmStatic
    fun parseDetail(detail: String): com.renvivex.eclass.studentzone.repository.model.WrongQuestions.Content.Detail {
        // The field names in the stored text must match Detail's fields, because no naming policy
        // is set.
        return GsonBuilder().create().fromJson(detail, com.renvivex.eclass.studentzone.repository.model.WrongQuestions.Content.Detail::class.java)
    }

    @TypeConverter
    @JvmStatic
    fun serializeDetail(detail: com.renvivex.eclass.studentzone.repository.model.WrongQuestions.Content.Detail): String {
        return GsonBuilder().create().toJson(detail)
    }
}
