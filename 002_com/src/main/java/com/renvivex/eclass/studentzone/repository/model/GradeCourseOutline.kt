/*
 * Holds four read-only integer counters: materials, answers, tasks and study, each a val
 * defaulting to zero.
 */
package com.renvivex.eclass.studentzone.repository.model

class GradeCourseOutline {

    /**
     * 资料总数
     */
    val materialNum = 0

    /**
     * 答题次数
     */
    val answerNum = 0

    /**
     * 任务次数
     */
    val taskNum = 0

    /**
     * 学习次数
     */
    val studyTime = 0
}
