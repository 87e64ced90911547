/*
 * Refreshes the page of the grasped list that holds the given index, so index 9 gives page 0 and
 * index 10 gives page 1.
 */
package com.renvivex.eclass.studentzone.ui.fragment

/**
 * 错题状态变为已掌握后刷新对应页（每页 10 题）
 */
internal class RefreshUiAfterResult(private val graspedIndex: Int, private val fragment: WrongQuestionsFragment) :
        () -> Unit {
    override fun invoke() {
        fragment.refreshUIOnQuestionStatusChanged(true, graspedIndex / 10)
    }
}
