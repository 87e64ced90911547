/*
 * Holds one student's answer record for a question, with like, correction and emotion state; it is
 * Serializable, so Java serialization can write it.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import java.io.Serializable
import java.util.ArrayList

class RecommendAnswerVO : Serializable {

    var recordId: String = ""

    var studentId: String = ""

    var questionId: String = ""

    var answerUrl: String = ""

    var studentName: String = ""

    var answerProcessList: List<String> = ArrayList()

    var emotionUrl: String = ""

    var emotionContent: String = ""

    var isLike: Boolean = false

    var correct: Boolean = false

    var correctStatus: Int = 0

    var likeCount: Int = 0

    /**
     * The teacher, subject and remark fields default to null, unlike the fields above, which
     * default to empty values.
     */
    var teacherName: String? = null

    var teacherAvatar: String? = null

    var subjectName: String? = null

    var remarkTip: String? = null
}
