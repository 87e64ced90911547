package com.renvivex.eclass.studentzone.repository.model

/**
 * @param beforeCommitStar  提交星星前
 * @param afterCommitStar  提交星星后
 */
class CommitStartModel(
    val beforeCommitStar: Int = 0,
    val afterCommitStar: Int = 0,
)
