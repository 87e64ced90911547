package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import android.widget.LinearLayout
import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO

/**
 * A question answered again (the wrong-question redo): its stem, then its options to choose (single choice and
 * judgement keep one, multiple choice several) or a field for each blank, or one for a written answer. Each change
 * goes to the view model as the question's answer: the chosen options as one entry of their indexes ("02" for A
 * and C), a fill-in as one entry a blank.
 */
class QuestionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private var viewModel: AnswerExerciseBaseViewModel? = null
    private var textInputView: EditTextInputView? = null
    private var supportImage = true
    private val stemView = QuestionTextView(context)
    private val answerViews = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        val margin = resources.getDimensionPixelSize(R.dimen.question_item_margin)
        stemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        addView(stemView)
        addView(answerViews, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = margin })
    }

    /** Whether a picture may be attached to a written answer (the redo takes none). */
    fun setSupportImage(support: Boolean) {
        supportImage = support
    }

    fun setViewModel(viewModel: AnswerExerciseBaseViewModel) {
        this.viewModel = viewModel
    }

    /** The screen's input view (with the formula keyboard), which the blanks hand their text to. */
    fun setTextInputView(inputView: EditTextInputView) {
        textInputView = inputView
    }

    fun bindQuestion(question: ExamQuestionVO) {
        stemView.setNumberedQuestion(question.type, question.redoQuestionIndex, question.question)
        answerViews.removeAllViews()
        when (question.type) {
            1, 2, 3 -> bindOptions(question)
            4 -> bindFields(question, Math.max(1, question.fillBlankCount))
            else -> bindFields(question, 1)
        }
    }

    private fun bindOptions(question: ExamQuestionVO) {
        val chosen = sortedSetOf<Int>()
        val rows = question.options.mapIndexed { index, option ->
            QuestionTextView(context).apply {
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                val padding = resources.getDimensionPixelSize(R.dimen.question_item_margin)
                setPadding(padding, padding / 2, padding, padding / 2)
                setBackgroundResource(R.drawable.answer_item_normal)
                setHtmlText("${option.option ?: ('A' + index)}. ${option.body ?: ""}")
            }
        }
        rows.forEachIndexed { index, row ->
            row.setOnClickListener {
                if (chosen.contains(index)) {
                    chosen.remove(index)
                } else {
                    // a multiple choice keeps the others, the rest one option
                    if (question.type != 2) chosen.clear()
                    chosen.add(index)
                }
                rows.forEachIndexed { i, r ->
                    r.isSelected = chosen.contains(i)
                    r.setBackgroundResource(if (r.isSelected) R.drawable.answer_item_selected else R.drawable.answer_item_normal)
                }
                answer(question, listOf(chosen.joinToString("")))
            }
            answerViews.addView(row, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = resources.getDimensionPixelSize(R.dimen.question_item_margin) / 2
            })
        }
    }

    private fun bindFields(question: ExamQuestionVO, count: Int) {
        val fields = (0 until count).map { EditText(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f) } }
        fields.forEach { field ->
            field.setOnFocusChangeListener { _, focused -> if (focused) textInputView?.setInputView(field) }
            field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    answer(question, fields.map { it.text.toString() })
                }
            })
            answerViews.addView(field, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }

    private fun answer(question: ExamQuestionVO, answer: List<String>) {
        viewModel?.updateAnswer(question.type, 0, question.uuid, answer, "")
    }
}
