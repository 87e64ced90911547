/*
 * A collapsible card that summarises one exercise's correct, wrong and not-judged question ids,
 * built from the layout inflated in init. updateStatistics fills a two-part progress bar and three
 * rows, each with a count and a joined list of ids. toggleExpanded shows or hides the detail
 * section and restyles its label. Each toggle also sends an analytics event tagged with
 * subjectName, so subjectName should be set before the first toggle. isTouchInClickableArea lets a
 * caller check whether a touch falls in the header area.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.base.widget.RoundPointTextView
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil

class ExerciseStatisticsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Starts collapsed; only toggleExpanded changes it.
     */
    private var expanded: Boolean = false
    var time: Long = 0L
    var subjectName: String = ""

    init {
        orientation = VERTICAL
        View.inflate(context, R.layout.exercise_statistic_item_view, this)
    }

    /**
     * Assumes the header begins at this view's top: a touch counts when its y is less than the
     * header's height.
     */
    fun isTouchInClickableArea(ev: MotionEvent): Boolean {
        return ev.y < findViewById<LinearLayout>(R.id.clickable_area).height
    }

    fun setKnowledge(knowledge: String?) {
        findViewById<TextView>(R.id.knowledge_view).text = knowledge
    }

    /**
     * Each call flips the state, updates the detail section and label, and sends a different event
     * name for each direction.
     */
    fun toggleExpanded() {
        expanded = !expanded
        if (expanded) {
            findViewById<LinearLayout>(R.id.exercise_detail).visibility = VISIBLE
            findViewById<TextView>(R.id.expand_detail_view).setTextColor(resources.getColor(R.color.primary))
            findViewById<TextView>(R.id.expand_detail_view).setText(R.string.hide_detail)
            FridayUtil
                .trackEventWithProps(
                    "pad_task_details_report_details_pack_up_click",
                    mapOf(FridayConstants.FridayEventProps.subject to subjectName)
                )
        } else {
            findViewById<LinearLayout>(R.id.exercise_detail).visibility = GONE
            findViewById<TextView>(R.id.expand_detail_view).setTextColor(resources.getColor(R.color.gray_91))
            findViewById<TextView>(R.id.expand_detail_view).setText(R.string.expand_detail)
            FridayUtil
                .trackEventWithProps(
                    "pad_task_details_report_details_unfold_click",
                    mapOf(FridayConstants.FridayEventProps.subject to subjectName)
                )
        }
        // The label's selected state mirrors expanded, so state-dependent resources on it follow
        // the toggle.
        findViewById<TextView>(R.id.expand_detail_view).isSelected = expanded
    }

    fun updateStatistics(correct: List<String>, wrong: List<String>, notJudged: List<String>) {
        // 统计条
        val correctCnt = correct.size
        val wrongCnt = wrong.size
        val notJudgedCnt = notJudged.size
        // The floor of 1 prevents division by zero when all lists are empty. For example, 3
        // correct and 1 wrong give 300/4 = 75 and 100/4 = 25. Integer division truncates, so 1,1,1
        // gives 33 and 33.
        val allCnt = (correctCnt + wrongCnt + notJudgedCnt).coerceAtLeast(1)
        findViewById<MultiProgressView>(R.id.progress_view).setProgress(
            correctCnt * 100 / allCnt,
            wrongCnt * 100 / allCnt
        )
        // 正确数目
        findViewById<RoundPointTextView>(R.id.correct_count_text_view).setText(
            resources.getString(R.string.correct_count, correct.size)
        )
        // The StringBuilder from join is assigned directly as the text. Each detail row is hidden
        // when its list is empty.
        findViewById<TextView>(R.id.correct_detail_text_view).text = join(correct)
        findViewById<TextView>(R.id.correct_detail_text_view).visibility =
            if (correct.isEmpty()) GONE else VISIBLE
        // 错误数目
        findViewById<RoundPointTextView>(R.id.incorrect_count_text_view).setText(
            resources.getString(R.string.wrong_count, wrong.size)
        )
        findViewById<TextView>(R.id.incorrect_detail_text_view).text = join(wrong)
        findViewById<TextView>(R.id.incorrect_detail_text_view).visibility =
            if (wrong.isEmpty()) GONE else VISIBLE
        // 未判断数目
        findViewById<RoundPointTextView>(R.id.not_judged_count_text_view).setText(
            resources.getString(R.string.not_judged_count, notJudged.size)
        )
        findViewById<TextView>(R.id.not_judged_detail_text_view).text = join(notJudged)
        findViewById<TextView>(R.id.not_judged_detail_text_view).visibility = if (notJudged.isEmpty()) GONE else VISIBLE
    }

    /**
     * Formats every id with the exercise_id string and separates them with '、'. For example,
     * ["1","2"] becomes the formatted 1, then '、', then the formatted 2.
     */
    private fun join(list: List<String>): StringBuilder {
        return StringBuilder().apply {
            list.forEach {
                append(resources.getString(R.string.exercise_id, it)).append('、')
            }
            // Removes the trailing separator; an empty list leaves an empty builder.
            if (isNotEmpty()) {
                delete(length - 1, length)
            }
        }
    }
}
