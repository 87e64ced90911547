/*
 * Builds one collapsible row of an exercise statistics report from the
 * exercise_statistic_item_view layout. setDetail fills a two-part progress bar and three
 * count-and-ID groups for correct, wrong and not-judged answers. changeExpanding shows or hides
 * the detail block and logs a FridayUtil event tagged with subjectName, so subjectName should be
 * set before the first toggle. isInTouchArea lets a caller test whether a touch falls in the
 * header band.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil

class ExerciseStatisticsItemView @JvmOverloads constructor(
        context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : LinearLayout(context, attributeSet, style) {

    var time: Long = 0L

    var subjectName: String = ""

    /**
     * Starts collapsed; each changeExpanding call flips it, and the detail block, label colour,
     * label text and selected state follow.
     */
    private var expanded = false

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.exercise_statistic_item_view, this)
    }

    /**
     * True when the touch's y, in this view's coordinates, is above the height of clickable_area,
     * which treats that area as a band starting at the view's top.
     */
    fun isInTouchArea(event: MotionEvent) = event.y < findViewById<LinearLayout>(R.id.clickable_area).height

    fun setKnowledge(knowledge: String?) {
        findViewById<TextView>(R.id.knowledge_view).text = knowledge
    }

    fun changeExpanding() {
        expanded = !expanded
        if (expanded) {
            findViewById<LinearLayout>(R.id.exercise_detail).visibility = VISIBLE
            findViewById<TextView>(R.id.expand_detail_view).setTextColor(resources.getColor(R.color.primary))
            findViewById<TextView>(R.id.expand_detail_view).setText(R.string.hide_detail)
            // The expanded branch logs the pack-up event name and the collapsed branch the unfold
            // one, each with the subject as its only property.
            mapOf(FridayConstants.FridayEventProps.SUBJECT to subjectName).apply {
                FridayUtil.onEvent("pad_task_details_report_details_pack_up_click", this)
            }
        } else {
            findViewById<LinearLayout>(R.id.exercise_detail).visibility = GONE
            findViewById<TextView>(R.id.expand_detail_view).setTextColor(resources.getColor(R.color.gray_91))
            findViewById<TextView>(R.id.expand_detail_view).setText(R.string.expand_detail)
            mapOf(FridayConstants.FridayEventProps.SUBJECT to subjectName).apply {
                FridayUtil.onEvent("pad_task_details_report_details_unfold_click", this)
            }
        }
        // The label's selected state mirrors expanded, so any state-dependent drawable or colour
        // on it follows as well.
        findViewById<TextView>(R.id.expand_detail_view).isSelected = expanded
    }

    fun setDetail(correct: List<String>, wrong: List<String>, notJudged: List<String>) {
        // Clamped to at least 1 so empty lists don't divide by zero. Percentages use integer
        // division: 2 correct, 1 wrong and 0 not judged give a total of 3, so 66 and 33 are
        // passed.
        val totalCount = (correct.size + wrong.size + notJudged.size).coerceAtLeast(1)
        findViewById<MultiProgressView>(R.id.progress_view).setProgress(correct.size.times(100).div(totalCount),
                wrong.size.times(100).div(totalCount))
        findViewById<RoundPointTextView>(R.id.correct_count_text_view).text = resources.getString(
                R.string.correct_count, correct.size)
        findViewById<TextView>(R.id.correct_detail_text_view).text = buildResult(correct)
        // Detail lines are hidden for empty groups, whose buildResult text is empty anyway.
        findViewById<TextView>(R.id.correct_detail_text_view).visibility = if (correct.isEmpty()) GONE else VISIBLE
        findViewById<RoundPointTextView>(R.id.incorrect_count_text_view).text = resources.getString(
                R.string.wrong_count, wrong.size)
        findViewById<TextView>(R.id.incorrect_detail_text_view).text = buildResult(wrong)
        findViewById<TextView>(R.id.incorrect_detail_text_view).visibility = if (wrong.isEmpty()) GONE else VISIBLE
        findViewById<RoundPointTextView>(R.id.not_judged_count_text_view).text = resources.getString(
                R.string.not_judged_count, notJudged.size)
        findViewById<TextView>(R.id.not_judged_detail_text_view).text = buildResult(notJudged)
        findViewById<TextView>(R.id.not_judged_detail_text_view).visibility = if (notJudged.isEmpty()) GONE else VISIBLE
    }

    /**
     * Joins each ID, formatted through exercise_id, with '、' and then drops the single trailing
     * separator. For ["3","5"] this gives formatted 3, '、', formatted 5; an empty list stays
     * empty.
     */
    private fun buildResult(list: List<String>): StringBuilder {
        val result = StringBuilder()
        for (str in list) {
            result.append(resources.getString(R.string.exercise_id, str)).append('、')
        }
        // The guard is needed because deleting from an empty builder would start at index -1.
        if (result.isNotEmpty()) {
            result.delete(result.length - 1, result.length)
        }
        return result
    }
}
