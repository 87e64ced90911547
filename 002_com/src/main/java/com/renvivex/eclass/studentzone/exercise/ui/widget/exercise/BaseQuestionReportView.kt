/*
 * Abstract list view for one question in an exercise report. It has a header with the question
 * text, option rows from an adapter that each subclass supplies, and a footer with the answer,
 * explanation, knowledge points and wrong-answer reason. updateData fills the header and footer
 * from an ExerciseReportDetailVO, then either swaps in a new adapter or refreshes the kept one.
 * ReportItemAdapter reads the same stored report data. Clicking the footer's error-reason entry
 * opens the error reason input screen for the current question.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.LinearLayout
import android.widget.ListView

import com.renvivex.eclass.studentzone.common.utils.DensityUtils
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.common.utils.toDisplayText
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.ErrorReasonInputActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.AnswerDisplayView
import com.renvivex.eclass.studentzone.exercise.ui.widget.task.TaskExamQuestionBar
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO

abstract class BaseQuestionReportView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                                defStyleAttr: Int = 0)
    : ListView(context, attrs, defStyleAttr), View.OnClickListener {
    protected var exerciseReportDetailVo: ExerciseReportDetailVO? = null
    /**
     * Subclasses set this. Only when it is true does updateFooter fill in the answer and
     * explanation, and only then do option rows show right or wrong marks for every question type.
     */
    protected var exhibitAnswer: Boolean = false
    private val headerContainer: ViewGroup
    private lateinit var questionHeaderView: QuestionHeaderView
    protected val footerView: AnswerDisplayView
    var subjectName: String = ""

    init {
        // createHeaderView must run before anything uses questionHeaderView, because that lateinit
        // field is assigned inside it.
        headerContainer = createHeaderView()
        footerView = AnswerDisplayView(context)
        dividerHeight = resources.getDimensionPixelSize(R.dimen.question_item_margin);
        addHeaderView(headerContainer)
        addFooterView(footerView)
        // Adds 106.67 dp, converted to pixels, below the footer's existing bottom padding.
        footerView.setPadding(footerView.paddingLeft,
                footerView.paddingTop,
                footerView.paddingRight,
                footerView.paddingBottom + DensityUtils.dp2px(context, 106.67f))
        footerView.setOnInputErrorReasonClickListener(this)
    }


    open fun updateData(questionData: ExerciseReportDetailVO, bar: TaskExamQuestionBar? = null) {
        val previousQuestion = this.exerciseReportDetailVo
        // The adapter is rebuilt only for the first question or when the question index changes.
        // Passing the same index again keeps the adapter and just refreshes it.
        val shouldChangeAdapter = previousQuestion == null || previousQuestion.index != questionData.index

        exerciseReportDetailVo = questionData
        // With no topic, the question itself is the numbered header and the sub-question area is
        // hidden. With a topic, the topic is numbered as a complex question and the question text
        // moves to the sub-question area.
        if (questionData.topic.isNullOrBlank()) {
            questionHeaderView.headerBodyView.text = questionData.question
            questionHeaderView.headerBodyView.setNumberedQuestion(questionData.type, questionData.indexMainQuestion, toDisplayText(questionData.question), complexQuestion = questionData.isSubQuestion)
            questionHeaderView.setSubQuestionVisible(false);
        } else {
            questionHeaderView.headerBodyView.text = questionData.topic
            questionData.topic?.let {
                questionHeaderView.headerBodyView.setNumberedQuestion(questionData.type, questionData.indexMainQuestion, toDisplayText(it), complexQuestion = true)
            }
            questionHeaderView.setSubQuestionVisible(true);
            questionHeaderView.subQuestionBodyView.setSubQuestionText(toDisplayText(questionData.question))
        }
        updateFooter(questionData);
        if (shouldChangeAdapter) {
            adapter = createAdapter(questionData.type)
        } else {
            // A kept BaseAdapter is notified. Its rows do not cover what a subclass shows beside
            // them (a subjective question's recommended answers), so the subclass refreshes its own
            // state whenever the adapter is kept.
            (((adapter as? HeaderViewListAdapter)?.wrappedAdapter ?: adapter) as? BaseAdapter)?.notifyDataSetChanged()
            resetState()
        }
    }

    open fun resetState() {
    }

    open fun onQuestionLoaded(questionData: QuestionVO, shimmerEnd: () -> Unit) {
    }

    abstract fun createAdapter(type: Int): BaseAdapter

    private fun updateFooter(questionData: ExerciseReportDetailVO) {

        // When exhibitAnswer is false, the footer's answer and explanation are left as they were.
        if (exhibitAnswer) {
            footerView.showAnswer(questionData.answer, true);
            footerView.showExplain(questionData.explain, true);
        }

        questionData.knowledgeList?.let {
            // Only knowledge entries whose child flag is set are shown. A null list leaves the
            // footer's knowledge untouched.
            footerView.setKnowledge(it.filter { it.child })
        }

        footerView.errorReason = questionData.errorReason
        footerView.errorNote = questionData.errorNote
        footerView.showWrongReasonGroup(questionData.error)
    }

    private fun createHeaderView(): ViewGroup {
        val viewGroup = LinearLayout(context)
        viewGroup.orientation = LinearLayout.VERTICAL
        questionHeaderView = QuestionHeaderView(context)
        viewGroup.addView(questionHeaderView)
        return viewGroup
    }

    inner class ReportItemAdapter : BaseAdapter() {
        override fun getItem(position: Int): Any {
            return position;
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            val exerciseData = exerciseReportDetailVo
            // With no report data yet there are no rows; otherwise there is one row per option.
            return if (exerciseData == null) 0 else exerciseData.options.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: QuestionOptionDisplayView
            // Rows are recycled. reset clears the previous row's state, since the answer state
            // below is set only for right or wrong positions.
            if (convertView == null) {
                view = QuestionOptionDisplayView(context)
            } else {
                view = convertView as QuestionOptionDisplayView
            }

            val option = exerciseReportDetailVo?.options!![position]
            view.reset();
            var singleType = false;
            // Type 4 shows right and wrong marks even when exhibitAnswer is false.
            if (exerciseReportDetailVo?.type == 4) {
                singleType = true;
            }
            view.setOptionIdBackground(singleType);
            view.setId(option.id);
            view.setText(StringUtils.stripParagraphTags(option.option));
            // right is checked before wrong, so a position in both lists shows as right. right,
            // wrong and selected must be non-null, or the !! throws.
            if (exerciseReportDetailVo?.right!!.contains(position) && (exhibitAnswer || singleType)) {
                view.setAnswerState(true);
            } else if (exerciseReportDetailVo?.wrong!!.contains(position) && (exhibitAnswer || singleType)) {
                view.setAnswerState(false);
            }
            view.setItemSelected(exerciseReportDetailVo?.selected!!.contains(position))
            return view
        }

    }

    override fun onClick(view: View?) {
        // Does nothing until updateData has stored report data. subjectName is whatever the owner
        // set and is empty by default.
        exerciseReportDetailVo?.run {
            ErrorReasonInputActivity.start(context, errorReason, errorNote, questionId, subjectName);
        }
    }

}
