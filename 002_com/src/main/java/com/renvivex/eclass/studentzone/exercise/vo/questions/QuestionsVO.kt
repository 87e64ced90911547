/*
 * Holds the data for three question lists a student can browse (wrong, grasped and key) plus the
 * type, book and chapter choices for filtering them. Each list is an Entity holding its page,
 * total count and items.
 */
package com.renvivex.eclass.studentzone.exercise.vo.questions

import com.renvivex.eclass.studentzone.exercise.vo.exercise.ErrorQuestionItemVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RedoErrorExerciseVo

data class QuestionsVO(
    var wrongTypes: List<Type> = emptyList(), //错题,掌握 题型数据
    var superiorTypes: List<Type> = emptyList(), //重点 题型数据

    var wrongBooks: ArrayList<Book> = ArrayList(), //错题, 书本数据
    var wrongChapters: ArrayList<Chapter> = ArrayList(), //错题, 章节数据

    var wrong: Entity = Entity(), //错题内容
    var grasp: Entity = Entity(), //已掌握内容
    var superior: Entity = Entity() //重点内容
){
    data class Type(
        val uid: Int, //题型id
        val typeName: String, //题型名称
    )

    data class Book(
        val bookId: String = "", //bookResourceId
        val bookName: String = "",
        val stageCode: String = "",
        val subjectCode: String = "",
        val subjectName: String = "",
        var questionCount: Int = 0,
    )

    /**
     * Chapters form a tree through children; only text lacks a default, and num can be updated in
     * place.
     */
    data class Chapter(
        val bookId: String = "", //章节对应的BookId
        val text: String, //章节名称
        val value: String = "", //章节id
        var num: Int = 0, //题数
        val children: List<Chapter> = emptyList(), //子节点
        val realText: String = ""
    )

    /**
     * A new Entity starts at page -1 with no items and last false.
     */
    data class Entity(
        var page: Int = -1,
        var totalItemNum: Int = 0,
        var last: Boolean = false,
        var items: ArrayList<ErrorQuestionVO> = ArrayList(),
    )

    /**
     * Pairs a list item with its redo detail; both default to empty instances, so neither starts
     * null.
     */
    data class ErrorQuestionVO(
        var itemVO: ErrorQuestionItemVO = ErrorQuestionItemVO(),
        var detailVO: RedoErrorExerciseVo = RedoErrorExerciseVo(),
    )
}
