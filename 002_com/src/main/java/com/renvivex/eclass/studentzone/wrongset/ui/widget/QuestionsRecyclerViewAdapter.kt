/*
 * Supplies the rows for the questions list: each row is an ErrorQuestionItemView wired to the
 * listeners passed in, and binding numbers each question by its position. It also keeps its own
 * reference to the attached RecyclerView. Callers use that reference to scroll the list or to run
 * code once item animations finish.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.content.Context
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ErrorQuestionItemVO

class QuestionsRecyclerViewAdapter(
        context: Context,
        private val questionVOs: ArrayList<ErrorQuestionItemVO>,
        private val onChangeStatusListener: ErrorQuestionItemView.IOnChangeStatusListener,
        private val onRedoButtonClickListener: ErrorQuestionItemView.IOnRedoButtonClickListener,
        private val onAiExplainButtonClickListener: ErrorQuestionItemView.IOnAiExplainButtonClickListener? = object : ErrorQuestionItemView.IOnAiExplainButtonClickListener {
            override fun onAIButtonClick(position: Int) {
                // A position outside the list records an empty question id.
                FridayUtil.trackEventWithProp("wrongquestion__AI_explaining_exercises", FridayConstants.FridayEventProps.questionId, if (position in questionVOs.indices) questionVOs[position].questionId else "")
            }
        }
) : QuestionsRecyclerView.Adapter<QuestionsViewHolder>(context, questionVOs) {

    // Set and cleared together with the base adapter's own reference, which is private to the base
    // class.
    private var recyclerView: RecyclerView? = null

    // Added to both sides of each row when the row is created, so a later change affects only rows
    // created afterwards.
    var itemHorizontalPadding: Int = 0

    override fun onCreateItemViewHolder(parent: ViewGroup): QuestionsViewHolder {
        val view = ErrorQuestionItemView(context)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        view.setPadding(view.paddingLeft + itemHorizontalPadding, view.paddingTop,
            view.paddingRight + itemHorizontalPadding, view.paddingBottom)
        view.onChangeStatusListener = onChangeStatusListener
        view.onRedoButtonClickListener = onRedoButtonClickListener
        view.onAiExplainButtonClickListener = onAiExplainButtonClickListener
        return QuestionsViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: QuestionsViewHolder, position: Int) {
        val questionView = holder.questionView
        val questionVO = questionVOs[position]
        // Writes a 1-based number into the shared item, so position 0 gets order 1; the value is
        // rewritten on every bind.
        questionVO.order = position + 1
        questionView.setVOData(questionVO)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    fun scrollToPosition(position: Int) {
        // Does nothing while the adapter is detached.
        recyclerView?.scrollToPosition(position)
    }

    fun callOnAnimationsFinished(callback: () -> Unit) {
        recyclerView?.apply {
            // The no-argument Handler uses the current thread's looper, so this must be called on
            // a thread that has one, and the check runs in a later message.
            Handler().post {
                // While animating, isRunning registers the listener to be called when the animator
                // finishes. If itemAnimator is null the callback never runs, and the callback is
                // also skipped entirely while detached.
                if (isAnimating) {
                    itemAnimator?.isRunning(object : RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
                        override fun onAnimationsFinished() {
                            callback()
                        }
                    })
                } else {
                    callback()
                }
            }

        }
    }
}
