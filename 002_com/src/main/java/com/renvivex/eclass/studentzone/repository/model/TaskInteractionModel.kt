/*
 * Gathers a task's recommended answers, question problems, material problems and teacher comments
 * into four lists that start empty. Question entries are keyed by id and order, and material
 * entries by resource id and name. Both kinds carry resolved and reply flags.
 */
package com.renvivex.eclass.studentzone.repository.model

class TaskInteractionModel {
    /**
     * The list references are fixed, so callers fill these lists in place rather than replacing
     * them.
     */
    val recommendAnswers: MutableList<QuestionItem> = mutableListOf()
    val questionProblems: MutableList<QuestionItem> = mutableListOf()
    val materialProblems: MutableList<MaterialItem> = mutableListOf()
    val teacherComments: MutableList<QuestionItem> = mutableListOf()

    class QuestionItem {
        var questionId: String = ""
        var questionOrder: Int = 0
        var resolved: Boolean = false
        var reply: Boolean = false
    }

    class MaterialItem {
        var resourceId: String = ""
        var resourceName: String = ""
        var resolved: Boolean = false
        var reply: Boolean = false
    }
}
