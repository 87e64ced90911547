/*
 * Holds the data for a wrong-question view: the question types for each tool, the practice books
 * and their chapters, and three paged question lists for wrong, mastered and superior answers,
 * each starting empty.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.questions

import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ErrorQuestionItemVO
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.RedoErrorExerciseVo

data class QuestionsVO(
    //解答器、修正器错题类型
    var wrongTypes: List<Type> = emptyList(),

    //优解器错题类型
    var superiorTypes: List<Type> = emptyList(),

    //专项练习-错题本
    var wrongBooks: ArrayList<Book> = arrayListOf(),

    //专项练习-错题本章节名称
    var wrongChapters: ArrayList<Chapter> = arrayListOf(),

    //错题
    var wrong: Entity = Entity(),

    //已掌握
    var grasp: Entity = Entity(),

    //优解
    var superior: Entity = Entity()
) {

    data class Type(val uid: Int, val typeName: String)

    data class Book(
        // 题库id
        val bookId: String = "",

        // 题库名称
        val bookName: String = "",

        // 年级code
        val stageCode: String = "",

        // 学科code
        val subjectCode: String = "",

        // 学科名称
        val subjectName: String = "",

        // 题目数量
        var questionCount: Int = 0
    )

    /**
     * Chapters nest through children, so a chapter tree can go to any depth; text has no default
     * and must always be given.
     */
    data class Chapter(
        val bookId: String = "",

        //展示的章节名称
        val text: String,

        val value: String = "",

        var num: Int = 0,

        //章节下的目录
        val children: List<Chapter> = emptyList(),

        //用于接口请求
        val realText: String = ""
    )

    /**
     * A fresh Entity has page -1, no items and last false, so no page has been stored yet.
     */
    data class Entity(
        var page: Int = -1,
        var totalItemNum: Int = 0,
        var last: Boolean = false,
        var items: ArrayList<ErrorQuestionVO> = arrayListOf()
    )

    /**
     * Pairs each question's list item with its redo details.
     */
    data class ErrorQuestionVO(
        var itemVO: ErrorQuestionItemVO = ErrorQuestionItemVO(),
        var detailVO: RedoErrorExerciseVo = RedoErrorExerciseVo()
    )
}
