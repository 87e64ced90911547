/*
 * Immutable data class of five non-null Strings, compared field by field.
 */
package com.renvivex.eclass.studentzone.repository.model

data class WrongQuestionsBook(
    val bookId:String,
    val bookName:String,
    val stageCode:String,
    val subjectCode:String,
    val subjectName:String
)
