/*
 * Holds a student's query on a target and the teacher's reply, with defaults so fields can be
 * filled after construction.
 */
package com.renvivex.eclass.studentzone.vo.task

class QuestionVO {
    var uid = ""
    var type: Int = 0
    var isCommented: Boolean = false
    var targetId: String = ""

    /**
     * Null until query text exists; queryTime is nullable as well.
     */
    var myQuery: String? = null
    var isPromotedByTeacher: Boolean = false // 是否是老师提升的
    var teacherRemark: String = "" //老师点评

    //提问的时间
    var queryTime: String? = null
    var teacherCommentTime: String = ""
    var teacherName: String = ""
    var teacherAvatar: String = ""
    var isSolved: Boolean = false    // 是否已解决

    var isTeacherFeedBack: Boolean = false

    /**
     * Leaves type and isTeacherFeedBack out of the output.
     */
    override fun toString(): String {
        return "QuestionVO(uid=$uid, targetId='$targetId', isCommented=$isCommented, myQuery=$myQuery, isPromotedByTeacher=$isPromotedByTeacher, teacherRemark=$teacherRemark, queryTime=$queryTime, teacherCommentTime=$teacherCommentTime, teacherName=$teacherName, teacherAvatar=$teacherAvatar, isSolved=$isSolved)"
    }
}
