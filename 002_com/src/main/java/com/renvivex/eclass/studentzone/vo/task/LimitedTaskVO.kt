/*
 * Pairs a list of task ids with a single time-limit flag.
 */
package com.renvivex.eclass.studentzone.vo.task

data class LimitedTaskVO(
    var taskIds: ArrayList<String> = arrayListOf(),
    var timelimited: Boolean = false,
)
