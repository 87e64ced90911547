/*
 * Stores a list of Knowledge items as a JSON array whose elements are strings, each holding one
 * item's Gson JSON, and reads the list back in the same order.
 */
package com.renvivex.eclass.studentzone.repository.db.converter

import android.arch.persistence.room.TypeConverter
import com.google.gson.GsonBuilder

import org.json.JSONArray

object WrongQuestionsKnowledgeConverter {
    @TypeConverter
    @JvmStatic
    fun parseKnowledge(knowledge: String): List<com.renvivex.eclass.studentzone.repository.model.WrongQuestions.Content.Knowledge> {
        val knowledgeList = mutableListOf<com.renvivex.eclass.studentzone.repository.model.WrongQuestions.Content.Knowledge>()
        JSONArray(knowledge).apply {
            (0 until length()).forEach {
                // Each element is read as text and parsed by Gson separately, which mirrors how
                // serializeKnowledge writes it.
                knowledgeList.add(GsonBuilder().create().fromJson(getString(it), com.renvivex.eclass.studentzone.repository.model.WrongQuestions.Content.Knowledge::class.java))
            }
        }
        return knowledgeList
    }

    @TypeConverter
    @JvmStatic
    fun serializeKnowledge(knowledge: List<com.renvivex.eclass.studentzone.repository.model.WrongQuestions.Content.Knowledge>): String {
        return JSONArray().apply {
            knowledge.forEach {
                // put stores Gson's output as a string element, so its quotes are escaped inside
                // the array text rather than nested as an object; an empty list gives [].
                put(GsonBuilder().create().toJson(it))
            }
        }.toString()
    }
}
