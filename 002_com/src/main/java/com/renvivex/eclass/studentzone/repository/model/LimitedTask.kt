package com.renvivex.eclass.studentzone.repository.model

/**
 *  Description: 预习是否受限制以及受哪些任务限制？
 */
data class LimitedTask(var taskIds:ArrayList<String> = ArrayList(),var timelimited:Boolean = false)
