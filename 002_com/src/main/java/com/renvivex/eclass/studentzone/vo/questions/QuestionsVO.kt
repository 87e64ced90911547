/*
 * Holds question data in three groups (wrong, grasped, superior), each kept in its own Entity with
 * paging fields, plus the type, book and chapter lists offered for wrong questions. Each Entity
 * item pairs an ErrorQuestionItemVO with a RedoErrorExerciseVo. All top-level fields are mutable
 * vars, so callers can replace them after construction.
 */
package com.renvivex.eclass.studentzone.vo.questions

import com.renvivex.eclass.studentzone.vo.exercise.ErrorQuestionItemVO
import com.renvivex.eclass.studentzone.vo.exercise.RedoErrorExerciseVo

//作为数据类型
data class QuestionsVO(
    //返回的问题类型
    var wrongTypes: List<Type> = listOf(),
    var superiorTypes: List<Type> = listOf(),
    //书本和章节
    var wrongBooks: ArrayList<Book> = arrayListOf(),
    var wrongChapters: ArrayList<Chapter> = arrayListOf(),
    //知错的数据
    var wrong: Entity = Entity(),
    //知掌握的数据
    var grasp: Entity = Entity(),
    //优越的数据
    var superior: Entity = Entity()
) {

    /**
     * Both wrongTypes and superiorTypes use this type; it has no defaults, so both values must be
     * given.
     */
    data class Type(
        val uid: Int,
        val typeName: String
    )

    /**
     * Only questionCount is mutable, so a count can change while the book's identity stays fixed.
     */
    data class Book(
        val bookId: String = "",
        val bookName: String = "",
        val stageCode: String = "",
        val subjectCode: String = "",
        val subjectName: String = "",
        var questionCount: Int = 0
    )

    /**
     * Chapters form a tree through children; text has no default, so every node must supply it.
     */
    data class Chapter(
        val bookId: String = "",
        val text: String,
        val value: String = "",
        var num: Int = 0,
        val children: List<Chapter> = listOf(),
        val realText: String = ""
    )

    /**
     * Holds the paging state for one group: page number, item total, a last-page flag, and the
     * mutable item list.
     */
    data class Entity(
        var page: Int = -1,//-1、无效值
        var totalItemNum: Int = 0,
        var last: Boolean = false,
        var items: ArrayList<ErrorQuestionVO> = arrayListOf()
    )

    /**
     * 知识点内的每个的item信息
     */
    data class ErrorQuestionVO(
        var itemVO: ErrorQuestionItemVO = ErrorQuestionItemVO(),
        //获取的额外详情
        var detailVO: RedoErrorExerciseVo = RedoErrorExerciseVo()
    )

}
