/*
 * Holds one recommended answer with its like state, teacher and student details and answer
 * content. Every property is mutable and has a default, so a no-argument instance can be filled
 * field by field; Serializable lets it pass through Java serialization.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import java.io.Serializable

class RecommendAnswerVO : Serializable {
    var isLike: Boolean = false
    var likeCount: Int = 0
    var remarkTip: String? = null
    var subjectName: String? = null
    var teacherAvatar: String? = null
    var teacherName: String? = null
    var correctStatus: Int = 0
    var correct: Boolean = false
    var studentId: String = ""
    var studentName: String = ""
    var questionId: String = ""
    var recordId: String = ""
    var answerUrl: String = ""
    var answerProcessList: List<String> = ArrayList()
    var emotionUrl: String = ""
    var emotionContent: String = ""
}
