/*
 * Combines result, progress and duration sub-panels for a single study task. bindTask shows the
 * result panel only when the task has questions and loadTaskStatus returns 2, and shows the
 * progress panel otherwise. The duration panel is bound on every call.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO
import kotlinx.android.synthetic.main.layout_study_task_info_panel.view.*

class StudyTaskInfoPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_study_task_info_panel, this, true)
    }

    fun bindTask(taskItem: StudyTaskVO) {
        if (taskItem.questionNum > 0 && taskItem.loadTaskStatus() == 2) {
            studyTaskResultPanel.visibility = View.VISIBLE
            studyTaskProgressPanel.visibility = View.GONE
            studyTaskResultPanel.bindTaskItem(taskItem)
        } else {
            studyTaskResultPanel.visibility = View.GONE
            studyTaskProgressPanel.visibility = View.VISIBLE
            studyTaskProgressPanel.bindTaskItem(taskItem)
        }
        studyTaskDurationPanel.showDuration(taskItem)
    }

    // This delegates to the progress panel even when that panel is hidden because the result panel
    // is showing.
    fun getTaskProgress() = studyTaskProgressPanel.getTaskProgress()
}
