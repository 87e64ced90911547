/*
 * Asks the view model to update the status of questionId, passing a ToggleGraspCallback that later
 * reads toGraspQuestion and position from this action.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.fragment

class ToggleGraspAction(
    val fragment: WrongQuestionsFragment,
    private val questionId: String,
    val toGraspQuestion: Boolean,
    val position: Int
) : () -> Unit {
    override fun invoke() {
        fragment.getViewModel().updateQuestionStatus(questionId, ToggleGraspCallback(this))
    }
}
