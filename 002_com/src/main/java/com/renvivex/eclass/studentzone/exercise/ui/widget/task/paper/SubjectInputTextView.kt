/*
 * A scrollable, clickable box showing a subject answer's text. Taps on the inner input layout go
 * to clickListener. setText replaces the displayed answer.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.View
import com.renvivex.eclass.studentzone.exercise.R
import kotlinx.android.synthetic.main.paper_subject_question.view.*

class SubjectInputTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.paper_subject_question, this)
        setBackgroundResource(R.drawable.bg_subject_question_blank_text)
        // Stretches the inflated content to the scroll view's height, so the whole box stays
        // tappable even when the text is short.
        isFillViewport = true
        setupClickListener()
    }

    private fun setupClickListener() {
        llSubjectInputLayout.setOnClickListener {
            // Ignored while no listener is set.
            clickListener?.invoke()
        }
    }

    var clickListener: (() -> Unit)? = null

    fun setText(answer: String) {
        tvSubjectContent.text = answer
    }

}
