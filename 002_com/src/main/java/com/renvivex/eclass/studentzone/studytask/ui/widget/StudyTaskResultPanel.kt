/*
 * Binds a StudyTaskVO to an inflated result layout in one of two modes chosen by showScore: a
 * score mode showing my score over the task total plus the highest score, or an accuracy mode
 * showing correct rates as percentages. In both modes the MarkerProgressBar gets an int progress
 * and an int marker, and the sub-result text is restyled for the mode. Views are reached through
 * findCachedView, an id-to-view map that is created on first use.
 */
package com.renvivex.eclass.studentzone.studytask.ui.widget

import android.content.Context
import android.graphics.Color
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.studytask.common.utils.extend.trimFloatToString
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO

import java.util.HashMap

class StudyTaskResultPanel @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_study_task_result_panel, this, true)
    }

    fun bindTaskItem(taskItem: StudyTaskVO) {
        // The marker color is read from resources on every bind; the null theme means no theme
        // attributes are applied.
        val accent = ResourcesCompat.getColor(resources, R.color.progress_marker, null)
        (findCachedView(R.id.markerProgressBar) as MarkerProgressBar).setMarkerColor(accent)

        // Both branches set the same title, main, sub and highest texts and the bar, so a later
        // bind in either mode overwrites all of them.
        if (taskItem.showScore) {
            (findCachedView(R.id.textViewSubResult) as TextView).setTextColor(Color.argb(102, 0, 0, 0))
            (findCachedView(R.id.textViewSubResult) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_medium))
            (findCachedView(R.id.textViewTitle) as TextView).text = context.getString(R.string.score_taken)
            val taskScore = taskItem.taskScore
            val myScore = taskItem.myScore
            val highestScore = taskItem.highestScore

            (findCachedView(R.id.markerProgressBar) as MarkerProgressBar).setProgressAndMarker(
                (myScore / taskScore * 100).toInt(), (highestScore / taskScore * 100).toInt())

            (findCachedView(R.id.textViewMainResult) as TextView).text = trimFloatToString(myScore)
            (findCachedView(R.id.textViewSubResult) as TextView).text = "/${trimFloatToString(taskScore)}"
            (findCachedView(R.id.textViewHighestResult) as TextView).text = trimFloatToString(highestScore)
        } else {
            (findCachedView(R.id.textViewSubResult) as TextView).setTextColor(Color.argb(204, 0, 0, 0))
            (findCachedView(R.id.textViewSubResult) as TextView).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_minor))
            (findCachedView(R.id.textViewTitle) as TextView).text = context.getString(R.string.accuracy_rate)
            // This trimmed text feeds the highest label; the marker takes the raw rate via toInt().
            // correctRate goes to the bar unformatted.
            val highestCorrectRate = trimFloatToString(taskItem.highestCorrectRate)

            (findCachedView(R.id.textViewMainResult) as TextView).text = taskItem.correctRate.toString()
            (findCachedView(R.id.textViewSubResult) as TextView).text = "%"
            (findCachedView(R.id.textViewHighestResult) as TextView).text = "$highestCorrectRate%"

            (findCachedView(R.id.markerProgressBar) as MarkerProgressBar).setProgressAndMarker(
                taskItem.correctRate, taskItem.highestCorrectRate.toInt())
        }
    }

    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // getOrPut treats a stored null as absent, so an id that is not found triggers
        // findViewById on every call.
        return viewCache!!.getOrPut(id, {
            findViewById(id)
        })
    }

    private var viewCache: HashMap<Int, View?>? = null
}
