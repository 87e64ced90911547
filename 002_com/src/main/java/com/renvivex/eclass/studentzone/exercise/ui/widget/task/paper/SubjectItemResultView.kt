/*
 * Shows whether an answer was judged correct, using an icon plus a formatted answer line. The
 * layout variant is chosen once at construction from the isFullScreen attribute.
 * setJudgementResult can then be called any number of times.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.exercise.R
import kotlinx.android.synthetic.main.paper_answer_result_judgement.view.*

class SubjectItemResultView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        val typed = context.obtainStyledAttributes(attrs, R.styleable.SubjectItemResultView)

        // A missing attribute counts as full screen, so an attribute-less view inflates
        // paper_answer_result_judgement.
        val isFullScreen = if (typed.hasValue(R.styleable.SubjectItemResultView_isFullScreen)) {
            typed.getBoolean(R.styleable.SubjectItemResultView_isFullScreen, true)
        } else true
        if (isFullScreen) {
            View.inflate(context, R.layout.paper_answer_result_judgement, this)
        } else {
            View.inflate(context, R.layout.paper_answer_result_judgement_h, this)
        }

    }

    fun setJudgementResult(isCorrect: Boolean, answer: List<String>) {
        if (isCorrect) {
            tvJudgementStatus.setBackgroundResource(R.drawable.ic_option_correct)
        } else {
            tvJudgementStatus.setBackgroundResource(R.drawable.ic_option_error)
        }
        // joinToString separates entries with ", ", for example ["A", "C"] becomes "A, C". An
        // empty list gives an empty string.
        tvJudgementAnswer.text =
            context.getString(R.string.task_paper_judgment_answer, answer.joinToString())
    }

}
