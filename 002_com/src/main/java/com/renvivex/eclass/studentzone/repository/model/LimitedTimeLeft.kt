package com.renvivex.eclass.studentzone.repository.model

/**
 *  Description: 预习任务时间限制信息
 */
class LimitedTimeLeft (
    val timelimited: Boolean = false, // 是否存在时间限制
    val startTime :Long = 0L, //开始时间
    val countTime :Long = 0L, //剩余多少秒
    val totalTime :Long = 0L  //限时多少秒
)
