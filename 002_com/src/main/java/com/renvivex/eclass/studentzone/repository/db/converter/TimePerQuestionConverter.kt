/*
 * Stores per-question times as a JSON array of numbers, for example intArrayOf(30, 45) as [30,45],
 * and rebuilds the IntArray in the same order.
 */
package com.renvivex.eclass.studentzone.repository.db.converter

import android.arch.persistence.room.TypeConverter
import org.json.JSONArray

object TimePerQuestionConverter {

    @TypeConverter
    @JvmStatic
    fun parseTimes(arrayString: String): IntArray {
        val jsonArray = JSONArray(arrayString)
        val result = IntArray(jsonArray.length())
        for (index in 0 until jsonArray.length()) {
            // Throws JSONException when an element cannot be read as an int.
            result[index] = jsonArray.getInt(index)
        }
        return result
    }

    @TypeConverter
    @JvmStatic
    fun serializeTimes(answers: IntArray): String {
        val jsonArray = JSONArray()
        answers.forEach {
            jsonArray.put(it)
        }
        return jsonArray.toString()
    }

}
