/*
 * Mutable record of one question's state: the student's query, the teacher's reply details, and
 * solved and feedback flags.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.task

/**
 * Every field has a default, so a new instance has empty ids, type 0 and all flags false; myQuery
 * and queryTime start null while the teacher fields start as empty strings.
 */
class QuestionVO {
    /**
     * 题目唯一标识
     */
    var uid = ""
    /**
     * 作业或小组唯一标识
     */
    var targetId = ""
    /**
     * 答疑状态（是否已回复）
     */
    var isCommented = false
    /**
     * 我的提问
     */
    var myQuery: String? = null
    /**
     * 我的提问是否提交给老师
     */
    var isPromotedByTeacher = false
    /**
     * 老师反馈
     */
    var teacherRemark: String = ""
    /**
     * 提问时间
     */
    var queryTime: String? = null
    /**
     * 老师回复时间
     */
    var teacherCommentTime: String = ""
    /**
     * 老师姓名
     */
    var teacherName: String = ""
    /**
     * 老师头像
     */
    var teacherAvatar: String = ""
    /**
     * 是否已解决
     */
    var isSolved = false
    /**
     * 题目类型
     */
    var type = 0
    /**
     * 是否有老师反馈内容
     */
    var isTeacherFeedBack = false

    /**
     * Leaves out type and isTeacherFeedBack, and quotes only targetId.
     */
    override fun toString(): String {
        return "QuestionVO(uid=$uid, targetId='$targetId', isCommented=$isCommented, myQuery=$myQuery, " +
                "isPromotedByTeacher=$isPromotedByTeacher, teacherRemark=$teacherRemark, queryTime=$queryTime, " +
                "teacherCommentTime=$teacherCommentTime, teacherName=$teacherName, teacherAvatar=$teacherAvatar, isSolved=$isSolved)"
    }
}
