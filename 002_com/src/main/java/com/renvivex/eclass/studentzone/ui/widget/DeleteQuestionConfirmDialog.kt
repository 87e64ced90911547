/*
 * Asks the user to confirm removing a question, then shows an undo snackbar before the removal
 * becomes final. Tapping the remove action in a bottom dialog calls onDeleteClicked, which hands
 * back the removed item, and then shows a styled snackbar on the view pager. Undo passes that item
 * to onUndoClicked, and any other dismissal passes its id to onDeleteConfirmed. The caller
 * therefore removes the item at once and commits the delete only when the snackbar goes away.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.content.res.Resources
import android.support.design.widget.BaseTransientBottomBar
import android.support.design.widget.Snackbar
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.widget.TextView
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.getCompatColor
import com.renvivex.eclass.studentzone.vo.exercise.ErrorQuestionItemVO

class DeleteQuestionConfirmDialog(
    private val context: Context,
    private val viewPager: ViewPager,
    private val onDeleteClicked: () -> ErrorQuestionItemVO,
    private val onUndoClicked: (ErrorQuestionItemVO) -> Unit,
    private val onDeleteConfirmed: (questionId: String) -> Unit
) {
    private val resources: Resources = context.resources
    /**
     * Holds the item that the most recent remove action returned; createSnackbar reads it, so it
     * must be set before the snackbar is built.
     */
    private var removingQuestion: ErrorQuestionItemVO? = null

    fun show() {
        val confirmAction = BottomDialog.Action(context.getString(R.string.remove_question)) {
            // The removal has to happen first, because createSnackbar needs the item it returns.
            removingQuestion = onDeleteClicked()
            createSnackbar().show()
            it.dismiss()
        }

        val cancelAction = BottomDialog.Action(context.getString(R.string.cancel)) { it.dismiss() }
        BottomDialog(context, confirmAction, cancelAction).show()
    }

    private fun createSnackbar(): Snackbar {
        // Each snackbar keeps its own question, so a later remove that overwrites removingQuestion
        // cannot change which item this snackbar restores or confirms.
        val question = removingQuestion
        return Snackbar.make(viewPager, R.string.question_removed, Snackbar.LENGTH_SHORT)
            .setAction(R.string.undo) {
                // A null question makes undo do nothing.
                question?.let {
                    onUndoClicked(it)
                }
            }
            .addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                    // Dismissal by any means other than the undo action confirms the delete
                    if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {
                        question?.let {
                            // A timeout, a swipe, or a newer snackbar taking this one's place all
                            // reach this branch.
                            onDeleteConfirmed(it.questionId)
                        }
                    }
                }
            }).apply {
                (view as Snackbar.SnackbarLayout).run {
                    background = this@DeleteQuestionConfirmDialog.context.getDrawable(R.drawable.bg_snack_bar)
                    layoutParams.apply { width = this@DeleteQuestionConfirmDialog.resources.getDimensionPixelSize(R.dimen.snack_bar_width) }
                    (findViewById(R.id.snackbar_text) as TextView).apply {
                        setTextColor(getCompatColor(this@DeleteQuestionConfirmDialog.resources, R.color.textDefault))
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, this@DeleteQuestionConfirmDialog.resources.getDimension(R.dimen.text_major))
                    }
                    (findViewById(R.id.snackbar_action) as TextView).apply {
                        setTextColor(getCompatColor(this@DeleteQuestionConfirmDialog.resources, R.color.primary))
                        setTextSize(TypedValue.COMPLEX_UNIT_PX, this@DeleteQuestionConfirmDialog.resources.getDimension(R.dimen.text_major))
                    }
                }
            }
    }
}
