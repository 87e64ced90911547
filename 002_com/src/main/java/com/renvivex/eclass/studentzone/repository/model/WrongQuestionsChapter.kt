/*
 * Recursive tree node: children holds further chapters to any depth, possibly empty.
 */
package com.renvivex.eclass.studentzone.repository.model

data class WrongQuestionsChapter (
    val value:String,
    val text:String,
    val bookId:String,
    val subjectCode:String,
    val num:Int,
    val children:List<WrongQuestionsChapter>
)
