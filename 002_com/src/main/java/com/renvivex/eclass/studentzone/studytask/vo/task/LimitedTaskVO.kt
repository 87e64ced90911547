/*
 * Data class pairing a list of task ids with a time-limited flag.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

import java.util.ArrayList

data class LimitedTaskVO(var taskIds: ArrayList<String> = arrayListOf(), var timelimited: Boolean = false)
