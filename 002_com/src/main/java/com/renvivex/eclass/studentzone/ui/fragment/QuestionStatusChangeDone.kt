/*
 * Refreshes the page that holds the changed question by integer division by 10, so position 23
 * maps to page 2.
 */
package com.renvivex.eclass.studentzone.ui.fragment

/**
 * 刷新题目所在页（每页 10 题）
 */
internal class QuestionStatusChangeDone(private val change: QuestionStatusChange) : () -> Unit {
    override fun invoke() {
        change.fragment.refreshUIOnQuestionStatusChanged(change.toGraspQuestion, change.position / 10)
    }
}
