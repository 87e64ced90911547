/*
 * Shows one wrong-set question as a vertical card with these parts: the numbered question text,
 * its option rows, an operation row whose buttons depend on the item type, a collapsible
 * error-note panel and a collapsible answer panel. setVOData must run before any click or observer
 * update, because both read the lateinit voData; the init flag stops the observer from touching it
 * earlier. Every click goes through onClick. Some clicks are passed to the listener interfaces
 * with the zero-based position order - 1. Others toggle showErrorNote or showExplain in the VO and
 * redraw, and opening either panel collapses the other. When the error-reason input screen posts a
 * result, the errorReason LiveData of ErrorReasonViewModel refreshes this card if the question ids
 * match.
 */
package com.renvivex.eclass.studentzone.wrongset.ui.widget

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.model.ErrorReason
import com.renvivex.eclass.libhtml.HtmlTextRenderView
import com.renvivex.eclass.studentzone.exercise.ui.activity.ErrorReasonInputActivity
import com.renvivex.eclass.studentzone.exercise.ui.widget.AnswerDisplayView
import com.renvivex.eclass.studentzone.exercise.ui.widget.exercise.QuestionTextView
import com.renvivex.eclass.studentzone.exercise.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.wrongset.ui.drawable.ErrorQuestionItemExpandableBg
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ErrorQuestionItemVO
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.Option

class ErrorQuestionItemView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : LinearLayout(
    context, attributeSet, style
), View.OnClickListener {
    /**
     * Holds the bound item and doubles as the card's UI state: showErrorNote and showExplain are
     * written back here, so binding the same VO again restores which panel was open.
     */
    private lateinit var voData: ErrorQuestionItemVO
    var onChangeStatusListener: IOnChangeStatusListener? = null
    var onRedoButtonClickListener: IOnRedoButtonClickListener? = null
    var onAiExplainButtonClickListener:IOnAiExplainButtonClickListener?=null
    private val errorReasonViewModel by viewModelDelegate(ErrorReasonViewModel::class)
    /**
     * True only between this card launching ErrorReasonInputActivity and the next non-null
     * errorReason emission; it decides whether that result auto-expands the note panel.
     */
    private var clickFromSelf = false
    private var init = false//判断setVOData()是否被调用

    init {
        orientation = LinearLayout.VERTICAL
        View.inflate(context, R.layout.error_question_item_view, this)
        initViews()
        // The cast requires the hosting context to be a LifecycleOwner, otherwise construction
        // throws ClassCastException; updates stop when that owner's lifecycle ends.
        errorReasonViewModel.errorReason.observe(context as LifecycleOwner, Observer<ErrorReason> {
            if (init) {
                if (null != it) {
                    // Applies only results for this card's question that were posted successfully;
                    // other cards observing the same LiveData ignore them.
                    if (voData.questionId == it.questionId && it.successPost) {
                        voData.errorReason = it.errorReason
                        voData.errorNote = it.errorNote
                        // Redraws the operation row so the new reason replaces the "not annotated"
                        // placeholder.
                        buildOperationView(voData.itemType, voData.errorReason)
                        findViewById<TextView>(R.id.error_note_view).text = voData.errorNote
                        if (voData.showErrorNote) {
                            findViewById<TextView>(R.id.error_reason_view).setTextColor(
                                resources.getColor(
                                    R.color.primary
                                )
                            )
                            findViewById<TextView>(R.id.error_reason_view).setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                resources.getDrawable(R.drawable.ic_triangle_highlight_normal),
                                null
                            )
                        } else {
                            findViewById<TextView>(R.id.error_reason_view).setTextColor(
                                resources.getColor(
                                    R.color.textPrimary
                                )
                            )
                            findViewById<TextView>(R.id.error_reason_view).setCompoundDrawablesWithIntrinsicBounds(
                                null,
                                null,
                                resources.getDrawable(R.drawable.ic_triangle_small_normal),
                                null
                            )
                        }
                        // Expands the note only when this card started the edit, so a result for
                        // the same question edited elsewhere updates the text without opening the
                        // panel.
                        if (clickFromSelf) {
                            changeErrorNoteExpand(true)
                        }

                    }
                    // Reset on every non-null emission, matching or not, so a stale flag cannot
                    // expand the panel on a later result.
                    clickFromSelf = false
                }
            }
        })

    }

    private fun initViews() {
        // The bottom padding is zero, so the panel backgrounds below can run to the card's bottom
        // edge.
        setPadding(
            resources.getDimensionPixelSize(R.dimen.error_item_view_padding_horizontal),
            resources.getDimensionPixelSize(R.dimen.error_item_view_padding_vertical),
            resources.getDimensionPixelSize(R.dimen.error_item_view_padding_horizontal),
            0
        )
        setBackgroundResource(R.drawable.bg_item)

        findViewById<LinearLayout>(R.id.error_note_layout).background = ErrorQuestionItemExpandableBg(context, true)
        findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).background = ErrorQuestionItemExpandableBg(context, false)
        // All clickable children share one dispatcher, onClick, which tells them apart by view id.
        findViewById<LinearLayout>(R.id.error_reason_view_container).setOnClickListener(this)
        findViewById<TextView>(R.id.re_do_error_question).setOnClickListener(this)
        findViewById<TextView>(R.id.check_answer).setOnClickListener(this)
        findViewById<TextView>(R.id.edit_error_note).setOnClickListener(this)
        findViewById<TextView>(R.id.textViewAiExplain).setOnClickListener(this)
        setOnClickListener(this)
    }
    /**
     * 设置数据
     */
    fun setVOData(data: ErrorQuestionItemVO) {
        voData = data
        init = true
        // Replaces each literal ${blank} placeholder with an underline; for example "1 + ${blank}
        // = 3" becomes "1 +  _______  = 3".
        findViewById<QuestionTextView>(R.id.question_view).setNumberedQuestion(
            data.questionType,
            data.order,
            data.question.replace("\${blank}", " _______ ")
        )
        buildOptionViews(data.options)
        buildOperationView(data.itemType, data.errorReason)
        // Must come after voData is assigned, since the collapsed branch reads voData.errorReason
        // to choose the color and icon.
        updateErrorNoteStatus(data.showErrorNote)
        findViewById<TextView>(R.id.error_note_view).text = voData.errorNote
        // Fills the answer panel before updateAnswerStatus decides whether it is visible; if
        // showExplain is true, that call collapses any note panel opened just before.
        initAnswerDisplayView()
        updateAnswerStatus(data.showExplain)
    }

    private fun buildOptionViews(options: List<Option>) {
        // Clears earlier rows first, so binding a reused view does not add to the options of the
        // previous item.
        findViewById<LinearLayout>(R.id.option_view_container).removeAllViews()
        if (options.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.option_view_container).visibility = View.VISIBLE
            options.forEach {
                addOptionView(it)
            }
        } else {
            findViewById<LinearLayout>(R.id.option_view_container).visibility = View.GONE
        }
    }

    /**
     * Each option row holds a wrap-content label such as "A.  " followed by the option text, which
     * fills the rest of the width.
     */
    private fun addOptionView(option: Option) = buildSingleOptionContainer().apply {
        addView(
            buildOptionTextView(
                "${option.id}.  ",
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        )
        addView(
            buildOptionTextView(
                option.option,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        )
    }
    private fun buildSingleOptionContainer(): LinearLayout {
        val optionContainer = LinearLayout(context)
        optionContainer.orientation = LinearLayout.HORIZONTAL
        val lParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // childCount is read before this row is added, so only the second and later rows get a top
        // margin; the first sits flush.
        if (findViewById<LinearLayout>(R.id.option_view_container).childCount != 0) {
            lParams.topMargin =
                resources.getDimensionPixelSize(R.dimen.error_item_view_options_margin)
        }
        optionContainer.layoutParams = lParams
        findViewById<LinearLayout>(R.id.option_view_container).addView(optionContainer)
        return optionContainer
    }

    /**
     * Option text is rendered as HTML at a fixed 20sp with font padding turned off, so label and
     * text line up on the first line.
     */
    private fun buildOptionTextView(text: String, lParams: LinearLayout.LayoutParams): TextView =
        HtmlTextRenderView(context).apply {
            setHtmlText(text)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setTextColor(resources.getColor(R.color.textPrimary))
            setIncludeFontPadding(false)
            layoutParams = lParams
        }

    // type: 0 错题, 1 已掌握, 2 优化
    private fun buildOperationView(type: Int, errorReason: String) {
        when (type) {
            0 -> {
                updateAsErrorType(errorReason)
            }
            1 -> {
                updateAsGRASPType(errorReason)
            }
            2 -> {
                updateAsOptimizeType()
            }
        }
    }

    private fun updateAsErrorType(errorReason: String) {
        findViewById<LinearLayout>(R.id.error_reason_view_container).visibility = View.VISIBLE
        findViewById<TextView>(R.id.change_category).visibility = View.VISIBLE
        findViewById<View>(R.id.divider).visibility = View.VISIBLE
        // Wrong items show either the redo button or the check-answer toggle, never both,
        // depending on showRedoButton.
        if (voData.showRedoButton) {
            findViewById<TextView>(R.id.re_do_error_question).visibility = View.VISIBLE
            findViewById<TextView>(R.id.check_answer).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.re_do_error_question).visibility = View.GONE
            findViewById<TextView>(R.id.check_answer).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.change_category).setText(R.string.mark_as_grasped)
        // The listener is replaced on each redraw, so it always reports the current voData; order
        // 3, for example, is sent as position 2 with toGraspQuestion true.
        findViewById<TextView>(R.id.change_category).setOnClickListener {
            onChangeStatusListener?.onChange(
                voData.order - 1,
                voData.questionId,
                voData.questionType,
                true
            )
        }
        // An empty reason shows the "not annotated" placeholder in the primary color, to prompt
        // the user to tap it.
        if (errorReason.isEmpty()) {
            findViewById<TextView>(R.id.error_reason_view).setText(R.string.not_annotation)
            findViewById<TextView>(R.id.error_reason_view).setTextColor(resources.getColor(R.color.primary))
        } else {
            findViewById<TextView>(R.id.error_reason_view).text = errorReason
        }

        // The AI explanation button and its divider appear only for AI questions.
        val ai = if (voData.isAiQuestion) View.VISIBLE else View.GONE
        findViewById<View>(R.id.dividerAiQuestion).visibility = ai
        findViewById<TextView>(R.id.textViewAiExplain).visibility = ai
    }

    private fun updateAsGRASPType(errorReason: String) {
        findViewById<LinearLayout>(R.id.error_reason_view_container).visibility = View.VISIBLE
        findViewById<TextView>(R.id.change_category).visibility = View.VISIBLE
        findViewById<View>(R.id.divider).visibility = View.VISIBLE
        findViewById<TextView>(R.id.re_do_error_question).visibility = View.GONE
        findViewById<TextView>(R.id.check_answer).visibility = View.VISIBLE
        // The mastered state offers the reverse move, reported with toGraspQuestion false, and
        // tracks a click event.
        findViewById<TextView>(R.id.change_category).setText(R.string.mark_as_error)
        findViewById<TextView>(R.id.change_category).setOnClickListener {
            onChangeStatusListener?.onChange(
                voData.order - 1,
                voData.questionId,
                voData.questionType,
                false
            )
            FridayUtil.trackEvent("pad_wrong_zone_mastered_unknown_click")//切换未掌握题型 打点
        }
        // Unlike the wrong type, the placeholder keeps whatever text color was set before.
        if (errorReason.isEmpty()) {
            findViewById<TextView>(R.id.error_reason_view).setText(R.string.not_annotation)
        } else {
            findViewById<TextView>(R.id.error_reason_view).text = errorReason
        }

        val ai = if (voData.isAiQuestion) View.VISIBLE else View.GONE
        findViewById<View>(R.id.dividerAiQuestion).visibility = ai
        findViewById<TextView>(R.id.textViewAiExplain).visibility = ai
    }

    /**
     * The optimize type hides every reason, category and AI control and leaves only the
     * check-answer toggle.
     */
    private fun updateAsOptimizeType() {
        findViewById<LinearLayout>(R.id.error_reason_view_container).visibility = View.GONE
        findViewById<TextView>(R.id.change_category).visibility = View.GONE
        findViewById<View>(R.id.divider).visibility = View.GONE
        findViewById<TextView>(R.id.re_do_error_question).visibility = View.GONE
        findViewById<TextView>(R.id.check_answer).visibility = View.VISIBLE
        findViewById<View>(R.id.dividerAiQuestion).visibility = View.GONE
        findViewById<TextView>(R.id.textViewAiExplain).visibility = View.GONE
    }

    private fun updateErrorNoteStatus(show: Boolean) {
        // Opening the note highlights the reason and its hint with the selected triangle, then
        // collapses the answer panel so only one panel is open.
        if (show) {
            findViewById<TextView>(R.id.error_reason_view).setTextColor(resources.getColor(R.color.primary))
            findViewById<TextView>(R.id.error_reason_hint_view).setTextColor(resources.getColor(R.color.primary))
            findViewById<TextView>(R.id.error_reason_view).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                resources.getDrawable(R.drawable.ic_triangle_small_selected_normal),
                null
            )
            findViewById<LinearLayout>(R.id.error_note_layout).visibility = View.VISIBLE
            changeExplainExpand(false)
        } else {
            // When collapsed, an empty reason stays in the primary color with the highlight
            // triangle, while a filled one returns to normal text styling.
            findViewById<TextView>(R.id.error_reason_view).setTextColor(
                if (voData.errorReason.isEmpty()) resources.getColor(R.color.primary) else resources.getColor(R.color.textPrimary)
            )
            findViewById<TextView>(R.id.error_reason_hint_view).setTextColor(resources.getColor(R.color.textPrimary))
            findViewById<TextView>(R.id.error_reason_view).setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                if (voData.errorReason.isEmpty()) resources.getDrawable(R.drawable.ic_triangle_highlight_normal) else resources.getDrawable(
                    R.drawable.ic_triangle_small_normal
                ),
                null
            )
            findViewById<LinearLayout>(R.id.error_note_layout).visibility = View.GONE
        }
    }

    private fun updateAnswerStatus(show: Boolean) {
        // Opening the answer panel collapses the note panel. Together with updateErrorNoteStatus,
        // this keeps at most one panel open.
        if (show) {
            findViewById<TextView>(R.id.check_answer).setTextColor(resources.getColor(R.color.primary))
            findViewById<TextView>(R.id.check_answer).setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_triangle_small_selected_normal, 0
            )
            findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).visibility =
                View.VISIBLE
            changeErrorNoteExpand(false)
        } else {
            findViewById<TextView>(R.id.check_answer).setTextColor(resources.getColor(R.color.textPrimary))
            findViewById<TextView>(R.id.check_answer).setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_triangle_small_normal, 0
            )
            findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).visibility = View.GONE
        }
    }

    private fun initAnswerDisplayView() {
        findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).setAnswerExhibit(voData.exhibitAnswer)
        // The wrong-reason group inside the answer view stays hidden, because this card shows the
        // reason in its own row.
        findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).showWrongReasonGroup(false)
        findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).showAnswer(
            voData.answer, voData.exhibitAnswer
        )
        findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).showExplain(
            voData.explain,
            voData.exhibitAnswer
        )
        findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).setKnowledge(voData.knowledge)
        // Shows the redo answer with the item's redo data and question type.
        findViewById<AnswerDisplayView>(R.id.answer_detail_display_view).showRedoAnswer(
            voData.redo, voData.questionType, voData.redoAnswer
        )
    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            R.id.re_do_error_question -> {
                // Listeners receive order - 1 as the position, which assumes order counts from 1.
                onRedoButtonClickListener?.onClick(voData.order - 1)
            }
            R.id.textViewAiExplain -> {
                onAiExplainButtonClickListener?.onAIButtonClick(voData.order-1)
            }
            R.id.check_answer -> {
                // Toggles from the stored flag, not from the view's visibility, so the VO stays
                // the source of truth.
                changeExplainExpand(!voData.showExplain)
                FridayUtil.trackEvent("pad_wrong_zone_show_answer")
            }
            R.id.error_reason_view_container, R.id.edit_error_note -> {
                // With no reason yet, tapping the reason row opens the input screen, and the edit
                // button always opens it. With a reason present, tapping the row only toggles the
                // note panel.
                if (voData.errorReason.isEmpty() || R.id.edit_error_note == v.id) {
                    // Set before the activity starts, so the later observer emission knows the
                    // edit came from this card.
                    clickFromSelf = true
                    ErrorReasonInputActivity.startWithWrongQuestion(
                        context, voData.errorReason, voData.errorNote, voData.questionId,voData.questionType
                    )
                } else {
                    changeErrorNoteExpand(!voData.showErrorNote)
                }
            }
        }
    }

    private fun changeErrorNoteExpand(expand: Boolean) {
        // The flag is written before the redraw, because updateErrorNoteStatus(true) calls
        // changeExplainExpand, which updates the other flag in turn.
        voData.showErrorNote = expand
        updateErrorNoteStatus(expand)
    }

    private fun changeExplainExpand(expand: Boolean) {
        voData.showExplain = expand
        updateAnswerStatus(expand)
    }

    /**
     * toGraspQuestion is true when moving a wrong item to mastered and false for the reverse.
     */
    interface IOnChangeStatusListener {
        fun onChange(position: Int, questionId: String, questionType: Int, toGraspQuestion: Boolean)
    }

    /**
     * Receives the zero-based position of the item whose redo button was tapped.
     */
    interface IOnRedoButtonClickListener {
        fun onClick(position: Int)
    }

    /**
     * Receives the zero-based position of the AI question whose explanation button was tapped.
     */
    interface IOnAiExplainButtonClickListener{
        fun onAIButtonClick(position: Int)
    }
}
