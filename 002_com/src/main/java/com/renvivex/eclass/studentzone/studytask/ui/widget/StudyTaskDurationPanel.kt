/*
 * Shows a study task's expected time in whole minutes. When the task has both questions and
 * materials, separate answer and resource durations are shown. Otherwise only the total is shown.
 * formatDuration turns the seconds into a rounded-up minute string.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO

import kotlinx.android.synthetic.main.layout_study_task_duration_panel.view.*

class StudyTaskDurationPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_study_task_duration_panel, this, true)
    }

    fun showDuration(taskItem: StudyTaskVO) {
        // Both counts must be positive for the split view. If either is zero, the total row is
        // shown with taskTime and the other two rows are hidden.
        if (taskItem.questionNum > 0 && taskItem.materialNum > 0) {
            linearLayoutAnswerDuration.visibility = View.VISIBLE
            linearLayoutResourceDuration.visibility = View.VISIBLE
            linearLayoutTotalDuration.visibility = View.GONE

            textViewAnswerDuration.text = formatDuration(taskItem.questionTime)
            textViewResourceDuration.text = formatDuration(taskItem.materialTime)
        } else {
            linearLayoutAnswerDuration.visibility = View.GONE
            linearLayoutResourceDuration.visibility = View.GONE
            linearLayoutTotalDuration.visibility = View.VISIBLE

            textViewTotalDuration.text = formatDuration(taskItem.taskTime)
        }
    }

    companion object {
        /**
         * Rounds seconds up to whole minutes: 61 gives "2" and 60 gives "1". Zero or negative
         * input gives "0".
         */
        fun formatDuration(second: Int): String {
            return if (second <= 0) {
                "0"
            } else {
                Math.ceil(second * 1.0 / 60).toInt().toString()
            }
        }
    }
}
