/*
 * Overall grasp figures as read-only integers defaulting to zero, plus a per-subject list that
 * starts empty.
 */
package com.renvivex.eclass.studentzone.repository.model

class GradeGraspData {

    /**
     * 整体掌握情况
     */
    val overRate = 0

    /**
     * 活动总数
     */
    val materialNum = 0

    /**
     * 答题次数
     */
    val answerNum = 0

    /**
     * 学科掌握详情
     */
    val subjectDetails: MutableList<SubjectDetails> = mutableListOf()


    /**
     * Both rates here are read-only zeros; only subject code and name can be reassigned.
     */
    class SubjectDetails {

        /**
         * 学生自测掌握情况
         */
        val selfRate = 0

        /**
         * 课堂掌握情况
         */
        val classRate = 0

        /**
         * 课程code
         */
        var subjectCode = ""

        /**
         * 课程名称
         */
        var subjectName = ""
    }
}
