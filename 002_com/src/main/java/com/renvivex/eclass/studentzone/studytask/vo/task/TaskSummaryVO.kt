/*
 * Pairs a task id with its count of unsolved problems; the defaults are an empty id and 0.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

class TaskSummaryVO {
    var taskId: String = ""
    var unsolvedProblemNum: Int = 0
}
