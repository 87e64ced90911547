/*
 * Provides a dialog body that shows a task's study target and requirement text, and records in
 * SharedPreferences which task ids have had it dismissed. On construction it checks whether the
 * task id is stored. The first showing cannot be cancelled and its button reads ok; later showings
 * can be cancelled and the button reads close. Dismissing the dialog stores the id, and
 * setGuidance fills the texts and sizes the window from how many sections are non-blank.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import kotlinx.android.synthetic.main.layout_study_task_guidance_dialog_view.view.*

@SuppressLint("ViewConstructor")
class StudyTaskGuidanceDialogView(val taskId: String, private val alertDialog: AlertDialog) :
        FrameLayout(alertDialog.context) {

    companion object {
        /**
         * The keys of this preferences file are task ids; the presence of a key marks the guidance
         * as already dismissed for that task.
         */
        private const val SP_NAME = "shown_guidance_task_ids"

        /**
         * Returns true when no value is stored under taskId, meaning the guidance has not yet been
         * dismissed for it.
         */
        fun isFirstShowGuidance(taskId: String): Boolean {
            return StudentApplication.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    .getString(taskId, null) == null
        }

        private fun addShownGuidanceTaskId(taskId: String) {
            StudentApplication.application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                    .edit().putString(taskId, taskId).apply()
        }
    }

    private var isFirstShowed = isFirstShowGuidance(taskId)

    init {
        // On the first showing the dialog cannot be cancelled by back or outside taps, so only the
        // button closes it.
        alertDialog.setCancelable(!isFirstShowed)
        alertDialog.window.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.setOnDismissListener {
            // Storing the id and then reading it again makes isFirstShowed false for the rest of
            // this view's life.
            addShownGuidanceTaskId(taskId)
            isFirstShowed = isFirstShowGuidance(taskId)
        }

        LayoutInflater.from(context).inflate(R.layout.layout_study_task_guidance_dialog_view, this, true)
        text_view_positive.setOnClickListener { _ -> alertDialog.dismiss() }

        text_view_positive.text = context.getString(if (isFirstShowed) R.string.ok else R.string.close)
    }

    fun setGuidance(studyTarget: String?, studyClaim: String?, taskTypeId: Int = -1) {
        // Type id 2 switches the labels to homework wording; the default of -1 and any other value
        // use guidance wording.
        val isHomework = taskTypeId == 2

        text_view_title.text = resources.getString(if (isHomework) R.string.homework else R.string.guidance)
        textViewStudyTarget.text = resources.getString(if (isHomework) R.string.homework_requirement else R.string.study_target)
        text_view_study_claim.text = studyClaim ?: ""
        text_view_study_target.text = studyTarget ?: ""

        val visibleClaim = !studyClaim.isNullOrBlank()
        val visibleTarget = !studyTarget.isNullOrBlank()
        study_claim_container.visibility = if (visibleClaim) View.VISIBLE else View.GONE
        study_target_container.visibility = if (visibleTarget) View.VISIBLE else View.GONE
        // The divider and the wider dialog width apply only when both sections have non-blank
        // text.
        val isDouble = visibleClaim && visibleTarget
        divider.visibility = if (isDouble) View.VISIBLE else View.GONE

        val dialogWidth = if (isDouble)
            resources.getDimensionPixelSize(R.dimen.guidance_dialog_double_width)
        else
            resources.getDimensionPixelSize(R.dimen.guidance_dialog_single_width)
        // The height is fixed at 512 dp converted to pixels; only the width varies.
        alertDialog.window.setLayout(dialogWidth, DensityUtils.dip2px(context, 512f))
    }
}
