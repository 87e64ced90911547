/*
 * Groups three separate lists, subject accuracy, subject reminders and chapter reminders, each
 * starting empty; the first two item types carry identical fields.
 */
package com.renvivex.eclass.studentzone.repository.model

class SubjectGrasp {
    var subjectGrasps: List<SubjectGraspsItem> = ArrayList()
    var subjectReminds: List<SubjectRemindsItem> = ArrayList()
    var chapterReminds: List<ChapterRemindsItem> = ArrayList()

    class SubjectGraspsItem {
        var accuracy: Int = 0// 正确率
        var questionNum: Int = 0
        var subjectCode: String? = null//科目code
        var subjectName: String? = null//科目名称
    }

    class SubjectRemindsItem {
        var accuracy: Int = 0
        var questionNum: Int = 0
        var subjectCode: String? = null
        var subjectName: String? = null
    }

    /**
     * Keyed by book and chapter ids instead of subject code; all its strings start null.
     */
    class ChapterRemindsItem {
        var accuracy: Int = 0
        var bookId: String? = null
        var chapterId: String? = null
        var chapterName: String? = null
        var questionNum: Int = 0
    }
}
