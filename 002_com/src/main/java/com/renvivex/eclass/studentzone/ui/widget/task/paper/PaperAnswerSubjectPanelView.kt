/*
 * Hosts a full-size and a small-size subject answer panel from one inflated layout and passes the
 * question, the view model, the text input view and image-list resets to whichever panel the
 * full-screen flag selects. setViewModel must run before setData, because setData reads the
 * lateinit view model. setFullScreenMode only stores the flag, so it should be called before
 * setData.
 */
package com.renvivex.eclass.studentzone.ui.widget.task.paper

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.ui.widget.EditTextInputView
import com.renvivex.eclass.studentzone.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.vo.exercise.ExamQuestionVO

class PaperAnswerSubjectPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var isFullScreen: Boolean = false
    private var questionId: String? = null
    private lateinit var currentQuestion: ExamQuestionVO
    private lateinit var exerciseViewModel: AnswerExerciseBaseViewModel

    init {
        // Attaching to this view makes both panels children, so findViewById resolves them.
        LayoutInflater.from(context).inflate(R.layout.paper_subject_question_view, this, true)
    }

    fun setViewModel(model: AnswerExerciseBaseViewModel) {
        exerciseViewModel = model
    }

    fun setData(questionVO: ExamQuestionVO) {
        currentQuestion = questionVO
        questionId = currentQuestion.uuid
        // The view model sets up the question's default answer before either panel receives the
        // question.
        exerciseViewModel.initDefaultAnswerIfNeeded(
            currentQuestion.uuid,
            1
        )
        // Only the selected panel is made visible and given data; the other is set to GONE. For
        // example, setFullScreenMode(true) followed by setData shows the full-size panel.
        if (isFullScreen) {
            findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).visibility =
                View.VISIBLE
            findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).visibility =
                View.GONE
            findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).setData(
                questionVO,
                exerciseViewModel
            )
        } else {
            findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).visibility =
                View.GONE
            findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).visibility =
                View.VISIBLE
            findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).setData(
                questionVO,
                exerciseViewModel
            )
        }
    }

    /**
     * The panel is chosen by the flag's value now, which matches the visible panel only if the
     * flag has not changed since setData.
     */
    fun setTextInputView(input: EditTextInputView?) {
        if (isFullScreen) {
            findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).setTextInputView(
                input
            )
        } else {
            findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).setTextInputView(
                input
            )
        }
    }

    fun setFullScreenMode(fullScreen: Boolean) {
        // Visibility does not change here; it changes on the next setData.
        this.isFullScreen = fullScreen
    }

    fun reSetImageList() {
        // Goes to the same flag-selected panel as setTextInputView.
        if (isFullScreen) {
            findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).reSetImageList()
        } else {
            findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).reSetImageList()
        }
    }
}
