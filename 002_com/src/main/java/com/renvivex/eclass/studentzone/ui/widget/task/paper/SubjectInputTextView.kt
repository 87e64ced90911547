/*
 * Shows answer text inside a filled, scrollable box with a fixed background. Taps on the inner
 * layout are passed to whatever action was last given to setClickListener, or ignored when none is
 * set.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.R

class SubjectInputTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : NestedScrollView(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.paper_subject_question, this)
        setBackgroundResource(R.drawable.bg_subject_question_blank_text)
        setFillViewport(true)
        initView()
    }

    /**
     * The action can be replaced or cleared with null at any time. The click handler reads it at
     * tap time, so it may be set after initView has run.
     */
    private var clickAction: (() -> Unit)? = null

    fun setClickListener(action: (() -> Unit)?) {
        clickAction = action
    }

    private fun initView() {
        val llSubjectInputLayout = findViewById<LinearLayout>(R.id.llSubjectInputLayout)
        llSubjectInputLayout.setOnClickListener {
            clickAction?.invoke()
        }
    }

    fun setText(answer: String) {
        val tvSubjectContent = findViewById<TextView>(R.id.tvSubjectContent)
        tvSubjectContent.text = answer
    }
}
