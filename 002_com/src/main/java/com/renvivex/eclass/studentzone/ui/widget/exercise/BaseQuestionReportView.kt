/*
 * Shows one answered question as a scrolling report: a header with the question text, one row per
 * option, and a footer with answer, explanation, knowledge points and error reason. updateData is
 * the entry point. It fills the header and footer, then either installs a fresh adapter from the
 * subclass's buildAdapter or refreshes the current one and calls notifyDataUpdate.
 * exerciseReportDetailVo is shared by updateData, the option adapter and onClick, so rows and the
 * error-reason screen read the last detail passed in.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.LinearLayout
import android.widget.ListView

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.ui.activity.ErrorReasonInputActivity
import com.renvivex.eclass.studentzone.ui.widget.AnswerDisplayView
import com.renvivex.eclass.studentzone.ui.widget.task.TaskExamQuestionBar
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.vo.task.QuestionVO

abstract class BaseQuestionReportView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : ListView(context, attributeSet, style), View.OnClickListener {

    /**
     * Passed unchanged to the error-reason screen in onClick, so set it before the user can tap.
     */
    var subjectName: String = ""

    protected var exerciseReportDetailVo: ExerciseReportDetailVO? = null

    /**
     * When false, the footer's answer and explanation are not set, and option rows are marked
     * right or wrong only for type 4.
     */
    protected var exhibitAnswer = false

    private val headerView: ViewGroup

    protected val footerView: AnswerDisplayView

    /**
     * Assigned inside buildHeaderView, which the init block calls before anything reads it.
     */
    private lateinit var questionHeaderView: QuestionHeaderView

    init {
        headerView = buildHeaderView()
        footerView = AnswerDisplayView(context)
        // The list draws a divider of this height below the header as well as between options.
        // QuestionHeaderView subtracts the same dimension from its bottom margin to allow for it.
        dividerHeight = resources.getDimensionPixelSize(R.dimen.question_item_margin)
        addHeaderView(headerView)
        addFooterView(footerView)
        // Keeps the footer's own padding and adds 106.67dp to the bottom only.
        footerView.setPadding(
            footerView.paddingLeft,
            footerView.paddingTop,
            footerView.paddingRight,
            footerView.paddingBottom + DensityUtils.dip2px(context, 106.67f)
        )
        // Taps on the footer's error-reason control arrive in onClick.
        footerView.setOnInputErrorReasonClickListener(this)
    }

    open fun updateData(detail: ExerciseReportDetailVO, questionBar: TaskExamQuestionBar? = null) {

        val oldData = exerciseReportDetailVo
        // Only index is compared, so a detail with the same index keeps the current adapter. With
        // no previous detail the left side is null, so any non-null index counts as new.
        val dataUpdated = oldData?.index != detail.index

        exerciseReportDetailVo = detail

        // With a topic, the topic fills the main text and the question goes into the visible
        // sub-question view. Otherwise the question itself is the main text and the sub-question
        // view is hidden.
        if (!detail.topic.isNullOrBlank()) {
            questionHeaderView.headerBodyView.text = detail.topic
            detail.topic?.let {
                // Every ${blank} placeholder is shown as an underline.
                questionHeaderView.headerBodyView.setQuestionText(
                    detail.type,
                    detail.indexMainQuestion,
                    it.replace("\${blank}", " _______ "),
                    false
                )
            }

            questionHeaderView.subQuestionBodyView.let {
                it.visibility = View.VISIBLE
                it.setSubQuestionText(detail.question)
            }
        } else {
            questionHeaderView.headerBodyView.text = detail.question
            // The last argument is true only when the detail is not a sub-question; the topic
            // branch always passes false.
            questionHeaderView.headerBodyView.setQuestionText(
                detail.type,
                detail.indexMainQuestion,
                detail.question.replace("\${blank}", " _______ "),
                !detail.isSubQuestion
            )
            questionHeaderView.subQuestionBodyView.let {
                it.visibility = View.GONE
            }
        }

        updateFooterView(detail)

        // notifyDataUpdate, which a subclass can override, runs whenever the adapter is kept.
        val listAdapter = (adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: adapter
        if (dataUpdated) {
            setAdapter(buildAdapter(detail.type))
        } else if (listAdapter is BaseAdapter) {
            listAdapter.notifyDataSetChanged()
            // A subclass refreshes what it shows beside the rows (a subjective question's
            // recommended answers) as well.
            notifyDataUpdate()
        } else {
            notifyDataUpdate()
        }
    }

    open fun notifyDataUpdate() {

    }

    abstract fun buildAdapter(type: Int): BaseAdapter

    private fun updateFooterView(detail: ExerciseReportDetailVO) {
        if (exhibitAnswer) {
            // Answer and explanation are only set while exhibitAnswer is on.
            footerView.setAnswer(detail.answer, true)
            footerView.setExplain(detail.explain, true)
        }
        // Only entries whose child flag is true are shown. A null list skips setKnowledge
        // entirely.
        detail.knowledgeList?.let {

            footerView.setKnowledge(
                it.filter { vo -> vo.child }.map { vo ->
                    vo
                }
            )
        }
        footerView.setErrorReason(detail.errorReason)
        footerView.setErrorNote(detail.errorNote)
        footerView.showErrorReason(detail.error)
    }

    private fun buildHeaderView(): ViewGroup {
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL

        questionHeaderView = QuestionHeaderView(context)

        layout.addView(questionHeaderView)
        return layout
    }

    override fun onClick(v: View?) {
        // Does nothing before the first updateData.
        exerciseReportDetailVo?.let {
            ErrorReasonInputActivity.startMe(
                context,
                it.errorReason,
                it.errorNote,
                it.questionId,
                subjectName
            )
        }

    }

    /**
     * getCount is 0 until updateData has set exerciseReportDetailVo, so no row is requested before
     * then.
     */
    inner class ReportItemAdapter : BaseAdapter() {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = if (convertView == null) {
                QuestionOptionDisplayView(context)
            } else {
                // A recycled row keeps its earlier state, so reset() clears it before this option
                // is applied.
                convertView as QuestionOptionDisplayView
            }

            val option = exerciseReportDetailVo!!.options[position]

            view.reset()
            view.showOptionCircle(exerciseReportDetailVo!!.type == 4)
            val isJudgeQuestion = exerciseReportDetailVo!!.type == 4
            view.id = option.id
            view.text = StringUtils.getFormatStr(option.option)
            // right, wrong and selected hold option positions. An option found in both right and
            // wrong is marked right.
            if (exerciseReportDetailVo!!.right.contains(position) && (exhibitAnswer || isJudgeQuestion)) {
                view.updateAsRightOrWrong(true)
            } else if (exerciseReportDetailVo!!.wrong.contains(position) && (exhibitAnswer || isJudgeQuestion)) {
                view.updateAsRightOrWrong(false)
            }
            view.setItemSelected(exerciseReportDetailVo!!.selected.contains(position))

            return view
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return exerciseReportDetailVo?.options?.size ?: 0
        }

    }

    /**
     * The base version does nothing and never calls callback.
     */
    open fun updateQueryLayout(vo: QuestionVO, callback: () -> Unit) {
    }
}
