/*
 * Carries the report summary: a rate and counts as plain integers, two dialog flags, and the
 * question results split into all, right, wrong and query lists.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import com.renvivex.eclass.studentzone.repository.model.AnswerCorrectResult

import java.util.ArrayList

/**
 * Nothing here keeps the counts equal to the list sizes, so whoever fills this must set both.
 */
class ExerciseReportOutlineVO(
    var wrightRate: Int = 0,
    var total: Int = 0,
    var right: Int = 0,
    var wrong: Int = 0,
    var query: Int = 0,
    // 是否展示拍照批改弹窗, 默认列表弹窗， 临时弹窗
    var showDialog: Boolean = false,
    // 显示列表弹窗后作答数据被修改
    var reloadOnShowDataDialog: Boolean = false,
    // 小题数据列表， 用作获取小题基本信息
    var allList: List<AnswerCorrectResult> = ArrayList(),
    var rightList: List<AnswerCorrectResult> = ArrayList(),
    var wrongList: List<AnswerCorrectResult> = ArrayList(),
    var queryList: List<AnswerCorrectResult> = ArrayList()
)
