/*
 * Shows whether an answer was judged right or wrong and shows the answer text. The init block
 * reads the judgementVertical attribute, which defaults to true, to choose between a vertical and
 * a horizontal layout. setAnswerView then fills the status badge and answer text inside whichever
 * layout was inflated.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.R

class SubjectItemResultView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {
    init {
        context.obtainStyledAttributes(attrs, R.styleable.SubjectItemResultView).also {
            if (it.getBoolean(R.styleable.SubjectItemResultView_judgementVertical, true)) {
                inflate(context, R.layout.paper_answer_result_judgement, this)
            } else {
                inflate(context, R.layout.paper_answer_result_judgement_h, this)
            }
        }
    }

    /**
     * The entries are joined with joinToString's default comma-and-space separator, so ["A", "C"]
     * appears as "A, C" inside the formatted string.
     */
    fun setAnswerView(isCorrect: Boolean, answer: MutableList<String>) {
        if (isCorrect) {
            findViewById<TextView>(R.id.tvJudgementStatus).setBackgroundResource(R.drawable.ic_option_correct)
        } else {
            findViewById<TextView>(R.id.tvJudgementStatus).setBackgroundResource(R.drawable.ic_option_error)
        }
        findViewById<TextView>(R.id.tvJudgementAnswer).text = context.getString(R.string.task_paper_judgment_answer, answer.joinToString())
    }
}
