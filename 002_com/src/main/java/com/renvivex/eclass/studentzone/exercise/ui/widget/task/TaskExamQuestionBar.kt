/*
 * Action bar under an exam question with three text buttons (wrong reason, query and AI), each
 * passing its click to a separately registered listener. The visibility setters show or hide a
 * button together with its divider: dividerLine1 goes with the wrong-reason button and
 * dividerLine2 with the AI button. Callers register listeners through the setListener overloads,
 * which Kotlin picks by the argument's interface type.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.renvivex.eclass.studentzone.exercise.R

class TaskExamQuestionBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var wrongReasonListener: OnWrongReasonActionListener? = null
    private var queryListener: OnQueryListener? = null
    private var aiListener: OnAIListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_exam_question_bar, this, true)
        setBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, null))
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // Safe calls mean clicks are ignored until the matching listener is set.
        findViewById<TextView>(R.id.tvWrongReason).setOnClickListener {
            wrongReasonListener?.onWrongReasonAction()
        }

        findViewById<TextView>(R.id.tvQuery).setOnClickListener {
            queryListener?.onQuery()
        }

        findViewById<TextView>(R.id.tvAI).setOnClickListener {
            aiListener?.onAiRequest()
        }
    }

    fun setAiVisible(visible: Boolean) {
        if (visible) {
            findViewById<View>(R.id.dividerLine2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAI).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.dividerLine2).visibility = View.GONE
            findViewById<TextView>(R.id.tvAI).visibility = View.GONE
        }
    }

    fun setWrongReasonVisible(visible: Boolean) {
        if (visible) {
            findViewById<View>(R.id.dividerLine1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvWrongReason).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.dividerLine1).visibility = View.GONE
            findViewById<TextView>(R.id.tvWrongReason).visibility = View.GONE
        }
    }

    /**
     * Each overload replaces only its own listener slot and leaves the other two as they were.
     */
    fun setListener(listener: OnWrongReasonActionListener) {
        this.wrongReasonListener = listener
    }

    fun setListener(listener: OnQueryListener) {
        this.queryListener = listener
    }

    fun setListener(listener: OnAIListener) {
        this.aiListener = listener
    }

    interface OnWrongReasonActionListener {
        fun onWrongReasonAction()
    }

    interface OnQueryListener {
        fun onQuery()
    }

    interface OnAIListener {
        fun onAiRequest()
    }

    // 切换提问按钮的文案
    fun setQueryStatus(isQuestion: Boolean) {
        // true selects the my-question label; false selects the plain query label.
        if (isQuestion) {
            findViewById<TextView>(R.id.tvQuery).setText(R.string.task_query_my_question)
        } else {
            findViewById<TextView>(R.id.tvQuery).setText(R.string.task_query_question)
        }
    }

    // 显示tvQuery，并为可见的相邻按钮显示分隔线
    fun refreshDividerLines() {
        // Only turns dividers on. A divider next to a hidden button keeps whatever visibility it
        // had, so hiding still has to go through the setters above.
        findViewById<TextView>(R.id.tvQuery).visibility = View.VISIBLE
        if (findViewById<TextView>(R.id.tvWrongReason).visibility == View.VISIBLE) {
            findViewById<View>(R.id.dividerLine1).visibility = View.VISIBLE
        }
        if (findViewById<TextView>(R.id.tvAI).visibility == View.VISIBLE) {
            findViewById<View>(R.id.dividerLine2).visibility = View.VISIBLE
        }
    }
}
