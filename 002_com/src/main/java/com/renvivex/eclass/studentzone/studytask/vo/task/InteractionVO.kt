/*
 * Mutable holder for four lists of question and material entries; isNotEmpty reports whether any
 * list holds at least one entry.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

class InteractionVO {
    var recommendList: MutableList<Question> = mutableListOf()
    var queryQuestionList: MutableList<Question> = mutableListOf()
    var queryMaterialList: MutableList<Material> = mutableListOf()
    var commentQuestionList: MutableList<Question> = mutableListOf()

    /**
     * Sums the four list sizes; with one comment question and the others empty, 0+0+0+1 = 1 > 0
     * gives true.
     */
    fun isNotEmpty() = recommendList.size + queryMaterialList.size + queryQuestionList.size + commentQuestionList.size > 0

    class Question {
        var index = 0
        var questionId = ""
        var hasComment = false
        var hasSolved = false
        var type = 0

        override fun toString(): String {
            return "Question(index=$index, questionId='$questionId', hasComment=$hasComment, hasSolved=$hasSolved)"
        }

        companion object {
            const val TYPE_RECOMMEND = 1
            const val TYPE_QUERY = 2
            const val TYPE_COMMENT = 3
        }
    }

    /**
     * Material carries a type, resource name and id, plus the same comment and solved flags as
     * Question.
     */
    class Material {
        var type = 0
        var resName = ""
        var resId = ""
        var hasComment = false
        var hasSolved = false

        override fun toString(): String {
            return "Material(type=$type, resName='$resName', resId='$resId', hasComment=$hasComment, hasSolved=$hasSolved)"
        }
    }
}
