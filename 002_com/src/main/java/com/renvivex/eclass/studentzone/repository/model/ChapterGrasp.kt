/*
 * Holds an overall grasp value together with question counts and accuracy for each chapter item.
 */
package com.renvivex.eclass.studentzone.repository.model

class ChapterGrasp {
    var grasp: Int = 0
    var chapters: List<ChaptersItem> = ArrayList()

    class ChaptersItem {
        var chapterId: String? = null
        var bookId: String? = null
        var chapterName: String = ""
        var questionNum: Int = 0
        var accuracy: Int = 0
    }
}
