/*
 * Holds an overall grasp score and a mutable list of per-chapter entries, each with a question
 * count, an accuracy and book and chapter ids.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class ChapterGraspVO {
    var grasp: Int = 0
    var chapters = mutableListOf<Chapter>()

    class Chapter(
        val chapterName: String = "",
        val questionNum: Int = 0,
        val accuracy: Int = 0,
        val bookId: String = "",
        val chapterId: String = "",
    )
}
