/*
 * Stores a list of answer strings in one column as JSON array text and reads it back in the same
 * order; an empty list is stored as [].
 */
package com.renvivex.eclass.studentzone.repository.db.converter

import android.arch.persistence.room.TypeConverter
import org.json.JSONArray

object AnswerCacheConverter {
    
    @TypeConverter
    @JvmStatic
    fun parseAnswerList(arrayString: String): List<String> {
        // Malformed text throws JSONException, and getString turns a number element into its text,
        // so [1,"b"] reads as "1", "b".
        val jsonArray = JSONArray(arrayString)
        val result = mutableListOf<String>()
        for (index in 0 until jsonArray.length()) {
            result.add(jsonArray.getString(index))
        }
        return result
    }
    
    @TypeConverter
    @JvmStatic
    fun serializeAnswers(answers: List<String>): String {
        val jsonArray = JSONArray()
        answers.forEach {
            jsonArray.put(it)
        }
        return jsonArray.toString()
    }
    
}
