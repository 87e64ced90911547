/*
 * Asks the view model to update one question's status, passing a QuestionStatusChangeDone that
 * carries the refresh target and position.
 */
package com.renvivex.eclass.studentzone.ui.fragment

/**
 * 更新题目状态，完成后刷新界面
 */
internal class QuestionStatusChange(val fragment: WrongQuestionsFragment, val questionId: String, val toGraspQuestion: Boolean, val position: Int) :
        () -> Unit {
    override fun invoke() {
        fragment.questionsViewModel.updateQuestionStatus(questionId, QuestionStatusChangeDone(this))
    }
}
