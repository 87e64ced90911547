/*
 * Holds a task identifier and its count of unsolved problems.
 */
package com.renvivex.eclass.studentzone.vo.task

/**
 * @功能：任务总结界面上面的VO
 */
class TaskSummaryVO {
    var taskId: String = ""
    var unsolvedProblemNum: Int = 0
}
