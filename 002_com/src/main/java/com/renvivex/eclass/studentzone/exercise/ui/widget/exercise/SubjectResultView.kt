package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.widget.TextView
import com.renvivex.eclass.studentzone.exercise.R

/**
 * A subjective answer's result in the report (absent, written from QuestionReportView's calls):
 * 4 right, 2 wrong, 8 partly right with the answer rate, anything else not corrected yet.
 */
class SubjectResultView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : TextView(context, attrs) {

    fun showResult(result: Int, answerRate: Float = 0f) {
        val (text, color) = when (result) {
            4 -> context.getString(R.string.subject_result_right) to R.color.exam_green_6b
            2 -> context.getString(R.string.subject_result_wrong) to R.color.exam_red_fb
            8 -> context.getString(R.string.subject_result_half, answerRate.toString()) to R.color.exam_orange_ab
            else -> context.getString(R.string.exam_not_yet_correct) to R.color.exam_gray_91
        }
        this.text = text
        setTextColor(ContextCompat.getColor(context, color))
    }
}
