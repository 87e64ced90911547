/*
 * Holds the state of one question as mutable fields with defaults: the student's query and when it
 * was made, the teacher's remark, name, avatar and comment time, and flags for commented,
 * promoted, feedback and solved.
 */
package com.renvivex.eclass.studentzone.exercise.vo.task

class QuestionVO {

    var uid = ""
    var targetId = ""
    var isCommented = false
    var myQuery: String? = null
    var isPromotedByTeacher = false
    var isTeacherFeedBack = false
    var teacherRemark = ""
    var queryTime: String? = null
    var teacherCommentTime = ""
    var teacherName = ""
    var teacherAvatar = ""
    var isSolved = false
    var type = 0

    /**
     * The output leaves out isTeacherFeedBack and type, and only targetId is shown in quotes.
     */
    override fun toString(): String {
        return "QuestionVO(uid=$uid, targetId='$targetId', isCommented=$isCommented, myQuery=$myQuery, isPromotedByTeacher=$isPromotedByTeacher, teacherRemark=$teacherRemark, queryTime=$queryTime, teacherCommentTime=$teacherCommentTime, teacherName=$teacherName, teacherAvatar=$teacherAvatar, isSolved=$isSolved)"
    }
}
