/*
 * Binds a StudyTaskVO to an inflated progress layout: bindTaskItem fills the completion bar, its
 * percent label and the finished-count text, and, when questions and materials both exist, the
 * exercise and resource status rows. The bar's drawable is picked from the close time and task
 * status by getProgressDrawable and isBeforeDeadline, which reads the current clock. Views are
 * reached through findCachedView, which stores each findViewById result in a map that it creates
 * on first use. getTaskProgress reads the bar back after a bind.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.common.utils.extend.trimFloatToString
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO

import java.util.Date
import java.util.HashMap

class StudyTaskProgressPanel @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    init {
        // Attaching to this FrameLayout makes the layout's views children of the panel, which lets
        // findCachedView find them by id.
        LayoutInflater.from(context)
                .inflate(R.layout.layout_study_task_progress_panel, this, true)
    }

    fun bindTaskItem(taskItem: StudyTaskVO) {
        // The status rows show only when the task has both questions and materials; otherwise this
        // row's visibility is left as it is.
        if (taskItem.questionNum > 0 && taskItem.materialNum > 0) {
            (findCachedView(R.id.relativeLayoutDoneStatus) as RelativeLayout).visibility = View.VISIBLE
            val isExerciseDone = taskItem.finishExercises
            (findCachedView(R.id.textViewExerciseDoneStatus) as TextView).text =
                    context.getString(
                        if (isExerciseDone) {
                            R.string.exercise_done
                        } else {
                            R.string.exercise_undone
                        }
                    )
            (findCachedView(R.id.textViewExerciseDoneStatus) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                if (isExerciseDone) {
                    R.drawable.ic_task_item_done
                } else {
                    R.drawable.ic_task_item_undone
                }, 0, 0, 0
            )

            // Resources count as done only when every material is complete: 3 of 3 gives done, 2
            // of 3 gives undone.
            val isResourceDone = taskItem.materialCompleteNum == taskItem.materialNum

            (findCachedView(R.id.textViewResourceDoneStatus) as TextView).text =
                    context.getString(
                        if (isResourceDone) {
                            R.string.resource_done
                        } else {
                            R.string.resource_undone
                        }
                    )
            (findCachedView(R.id.textViewResourceDoneStatus) as TextView).setCompoundDrawablesWithIntrinsicBounds(
                if (isResourceDone) {
                    R.drawable.ic_task_item_done
                } else {
                    R.drawable.ic_task_item_undone
                }, 0, 0, 0
            )
        }

        (findCachedView(R.id.progressBar) as ProgressBar).progress = taskItem.completeRate.toInt()
        (findCachedView(R.id.textViewLearningProgress) as TextView).text =
                trimFloatToString(taskItem.completeRate)

        (findCachedView(R.id.textViewCompleted) as TextView).text =
                if (taskItem.completeNum == 0) {
                    context.getString(R.string.no_one_finish_task)
                } else {
                    // A nonzero count is passed as the format argument of learning_status; zero
                    // gets its own fixed string.
                    context.getString(R.string.learning_status, taskItem.completeNum)
                }

        // A positive closeTaskTime means a deadline is set; without one, the normal drawable is
        // always used.
        if (taskItem.closeTaskTime > 0) {
            (findCachedView(R.id.progressBar) as ProgressBar).progressDrawable = getProgressDrawable(taskItem.closeTaskTime, taskItem.loadTaskStatus())
        } else {
            (findCachedView(R.id.progressBar) as ProgressBar).progressDrawable =  context.getDrawable(R.drawable.study_task_detail_progress)
        }
    }

    private fun getProgressDrawable(deadlineTime: Long, studyTaskStatus: Int): Drawable? {
        // The normal drawable is used if the deadline is still ahead or the status is 2; a past
        // deadline with status 1 gives the delay drawable.
        return if (isBeforeDeadline(deadlineTime) || studyTaskStatus == 2) {
            context.getDrawable(R.drawable.study_task_detail_progress)
        } else {
            context.getDrawable(R.drawable.study_task_delay_progress)
        }
    }

    private fun isBeforeDeadline(deadline: Long): Boolean {
        return Date().time < deadline
    }

    /**
     * Returns completeRate from the last bind with any fraction dropped by toInt(), or the
     * layout's starting value before any bind.
     */
    fun getTaskProgress(): Int {
        return (this@StudyTaskProgressPanel.findCachedView(R.id.progressBar) as ProgressBar).progress
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // getOrPut treats a stored null as absent, so an id missing from the layout is looked up
        // again on every call.
        return viewCache!!.getOrPut(id, {
            findViewById(id)
        })
    }

    private var viewCache: HashMap<Int, View?>? = null
}
