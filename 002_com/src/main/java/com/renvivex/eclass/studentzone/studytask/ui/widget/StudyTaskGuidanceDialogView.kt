/*
 * Provides the content view of a guidance dialog and remembers in SharedPreferences, per task id,
 * whether it has been shown. On a first showing the dialog cannot be cancelled and the button
 * reads OK. Once dismissed, the id is stored, so later dialogs for that task are cancelable and
 * read Close. bindContent fills the requirement and target texts, hides empty sections and sizes
 * the dialog window for one or two columns.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.studytask.InitContentProvider
import com.renvivex.eclass.studentzone.studytask.R

@SuppressLint("ViewConstructor")
class StudyTaskGuidanceDialogView(
    val taskId: String,
    private val alertDialog: AlertDialog
) : FrameLayout(alertDialog.context) {

    /**
     * Read once at construction; it decides cancelability and the button label set in init.
     */
    private var firstTime = isNotShown(taskId)

    init {
        alertDialog.run {
            setCancelable(!firstTime)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            // Every dismiss path, the button included, records the id, after which firstTime is
            // re-read and becomes false.
            setOnDismissListener {
                markShown(taskId)
                firstTime = isNotShown(taskId)
            }
        }
        LayoutInflater.from(context).inflate(
            R.layout.layout_study_task_guidance_dialog_view,
            this,
            true
        )
        findViewById<TextView>(R.id.text_view_positive).setOnClickListener {
            alertDialog.dismiss()
        }
        findViewById<TextView>(R.id.text_view_positive).run {
            text = context.getString(if (firstTime) R.string.ok else R.string.close)
        }
    }

    fun bindContent(targetText: String?, claimText: String?, mode: Int = -1) {
        // Only modes 1 and 2 count as homework; for example, mode 2 gives true, while the default
        // of -1 gives the guidance title.
        val isHomework = !(1 > mode || 2 < mode)
        findViewById<TextView>(R.id.text_view_title).run {
            text = context.getString(if (isHomework) R.string.homework_requirement else R.string.guidance)
        }
        findViewById<TextView>(R.id.text_view_study_claim).run {
            text = claimText ?: ""
        }
        findViewById<TextView>(R.id.text_view_study_target).run {
            text = targetText ?: ""
        }
        // Null or blank text counts as absent, and the divider shows only when both sections are
        // present.
        val hasClaim = !claimText.isNullOrBlank()
        val hasTarget = !targetText.isNullOrBlank()
        findViewById<LinearLayout>(R.id.study_claim_container).run {
            visibility = if (hasClaim) View.VISIBLE else View.GONE
        }
        findViewById<LinearLayout>(R.id.study_target_container).run {
            visibility = if (hasTarget) View.VISIBLE else View.GONE
        }
        findViewById<View>(R.id.divider).run {
            visibility = if (hasClaim && hasTarget) View.VISIBLE else View.GONE
        }
        // The width depends on whether both sections show, and the height is a fixed 512dp
        // converted to pixels.
        alertDialog.window.setLayout(
            if (hasClaim && hasTarget) {
                resources.getDimensionPixelSize(R.dimen.guidance_dialog_double_width)
            } else {
                resources.getDimensionPixelSize(R.dimen.guidance_dialog_single_width)
            },
            DensityUtils.dp2px(context, 512f)
        )
    }

    companion object {

        /**
         * Any stored string under the id means the dialog was shown; the stored value itself is
         * never compared.
         */
        fun isNotShown(taskId: String): Boolean {
            return InitContentProvider.getAppContext().getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE)
                .getString(taskId, null) == null
        }

        /**
         * Stores the id as both key and value; apply writes asynchronously.
         */
        private fun markShown(taskId: String) {
            InitContentProvider.getAppContext().getSharedPreferences(SHARED_FILE_NAME, Context.MODE_PRIVATE)
                .edit().putString(taskId, taskId).apply()
        }

        private const val SHARED_FILE_NAME = "shown_guidance_task_ids"
    }
}
