/*
 * Renders a white action bar with wrong-reason, query and AI buttons, each separated by a divider.
 * Each click is forwarded to whichever listener of the matching kind was last registered. The host
 * toggles which buttons show with showError, showAI and showQueryLayout. It sets the query
 * button's label with setQueryStatus.
 */
package com.renvivex.eclass.studentzone.ui.widget.task

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R
import kotlinx.android.synthetic.main.layout_exam_question_bar.view.*

class TaskExamQuestionBar @JvmOverloads constructor(context: Context,
                                                    attributeSet: AttributeSet? = null,
                                                    style: Int = 0) : FrameLayout(context, attributeSet, style) {

    // Each listener starts as null, so a click that arrives before the matching setListener call
    // does nothing.
    private var wrongListener: OnWrongReasonActionListener? = null
    private var queryListener: OnQueryListener? = null
    private var aiListener: OnAIListener? = null

    init {
        // Attaching the inflated layout to this view lets the synthetic view properties resolve,
        // so initView must run after this line.
        LayoutInflater.from(context).inflate(R.layout.layout_exam_question_bar, this, true)
        setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))
        initView()
    }

    private fun initView() {
        tvWrongReason.setOnClickListener {
            wrongListener?.onWrongReasonClick()
        }

        tvQuery.setOnClickListener {
            queryListener?.onQueryClick()
        }

        tvAI.setOnClickListener {
            aiListener?.onAIClick()
        }
    }

    // The AI button and the divider in front of it are shown or hidden together, which keeps a
    // stray divider from appearing.
    fun showAI(show: Boolean) {
        if (show) {
            dividerLine2.visibility = View.VISIBLE
            tvAI.visibility = View.VISIBLE
        } else {
            dividerLine2.visibility = View.GONE
            tvAI.visibility = View.GONE
        }
    }

    // The wrong-reason button and its divider are shown or hidden together, in the same way as
    // showAI.
    fun showError(show: Boolean) {
        if (show) {
            dividerLine1.visibility = View.VISIBLE
            tvWrongReason.visibility = View.VISIBLE
        } else {
            dividerLine1.visibility = View.GONE
            tvWrongReason.visibility = View.GONE
        }
    }

    // These overloads are chosen by the argument's static type, and each call replaces any earlier
    // listener of that kind.
    fun setListener(listener: OnWrongReasonActionListener) {
        this.wrongListener = listener
    }

    fun setListener(listener: OnQueryListener) {
        this.queryListener = listener
    }

    fun setListener(listener: OnAIListener) {
        this.aiListener = listener
    }

    // Only the label text changes here; visibility is left alone.
    fun setQueryStatus(hasQueryQuestion: Boolean) {
        if (hasQueryQuestion) {
            tvQuery.setText(R.string.task_query_my_question)
        } else {
            tvQuery.setText(R.string.task_query_question)
        }
    }

    // This only ever makes views visible, and it restores each divider only when the button beside
    // it is already visible. A button hidden earlier therefore stays hidden.
    fun showQueryLayout() {
        tvQuery.visibility = View.VISIBLE
        if (tvWrongReason.visibility == View.VISIBLE) {
            dividerLine1.visibility = View.VISIBLE
        }
        if (tvAI.visibility == View.VISIBLE) {
            dividerLine2.visibility = View.VISIBLE
        }
    }

    interface OnWrongReasonActionListener {
        fun onWrongReasonClick()
    }

    interface OnQueryListener {
        fun onQueryClick()
    }

    interface OnAIListener {
        fun onAIClick()
    }
}
