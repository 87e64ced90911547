/*
 * Describes one recommended answer with teacher feedback and the students who praised it;
 * containsUser checks that praise list for a given student.
 */
package com.renvivex.eclass.studentzone.repository.model

class RecommendAnswerModel {
    var teacherUrl: String? = null
    var recordId: String? = null
    var studentId: String? = null
    var studentName: String? = null
    var answerProcess: String? = null
    /**
     * Starts empty, so callers can iterate without a null check.
     */
    var answerProcessList: List<String> = arrayListOf()
    var answerRate: Int = 0
    var remark: String? = null
    var teacherName: String? = null
    var praiseStudents: List<PraiseStudent> = arrayListOf()
    var correct: Boolean? = false
    var teacherEmotionComment: Emotion? = null

    /**
     * Being inner, each PraiseStudent can only be created through an existing
     * RecommendAnswerModel.
     */
    inner class PraiseStudent {
        var uid: String? = null
        var username: String? = null
    }

    /**
     * 判断当前学生是否点赞
     */
    fun containsUser(uid: String?): Boolean {
        // A null or blank uid gives false, even if a stored praise entry has a blank uid.
        if (uid.isNullOrBlank()) return false
        return praiseStudents.any { it.uid == uid }
    }
}
