/*
 * Mutable record of one question and the teacher's reply to it. String fields default to empty,
 * while myQuery and queryTime may be null.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

class QuestionVO {
    var uid = ""
    var targetId = ""
    var isCommented = false
    var myQuery: String? = null
    var isPromotedByTeacher = false
    var teacherRemark = ""
    var queryTime: String? = null
    var teacherCommentTime = ""
    var teacherName = ""
    var teacherAvatar = ""
    var type = 0
    var isSolved = false
    var isTeacherFeedBack = false

    /**
     * Builds the text field by field. type and isTeacherFeedBack are left out, and a null myQuery
     * or queryTime prints as null.
     */
    override fun toString(): String {
        return "QuestionVO(" +
                "uid=$uid, " +
                "targetId='$targetId', " +
                "isCommented=$isCommented, " +
                "myQuery=$myQuery, " +
                "isPromotedByTeacher=$isPromotedByTeacher, " +
                "teacherRemark=$teacherRemark, " +
                "queryTime=$queryTime, " +
                "teacherCommentTime=$teacherCommentTime, " +
                "teacherName=$teacherName, " +
                "teacherAvatar=$teacherAvatar, " +
                "isSolved=$isSolved" +
                ")"
    }
}
