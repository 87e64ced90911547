/*
 * Holds an overall grasp value and per-chapter question counts, accuracy, and book and chapter
 * identifiers.
 */
package com.renvivex.eclass.studentzone.vo.zone

class ChapterGraspVO {
    var grasp: Int = 0
    var chapters: MutableList<Chapter> = mutableListOf()

    class Chapter(
        val chapterName: String = "",
        val questionNum: Int = 0,
        val accuracy: Int = 0,
        val bookId: String = "",
        val chapterId: String = "",
    )
}
