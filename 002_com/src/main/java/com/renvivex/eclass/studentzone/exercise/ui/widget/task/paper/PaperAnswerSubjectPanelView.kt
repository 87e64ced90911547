/*
 * Shows one question's subject-answer panel inside a layout that holds both a full-size and a
 * small-size panel, and picks one of them by a mode flag. setViewModel must run before setData,
 * which reads the late-initialised model. setData registers one answer slot for the question's
 * uuid, hides the unused panel and binds the question and model to the visible one.
 * setTextInputView and refresh forward to the panel that the flag selects at call time, so
 * setFullScreenMode should be called before them and before setData.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.task.paper

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.base.widget.EditTextInputView
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamQuestionVO

class PaperAnswerSubjectPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Defaults to false, so the small-size panel is used unless full-screen mode is set first.
     */
    private var fullScreenMode = false

    /**
     * Copy of the uuid of the last question passed to setData.
     */
    private var currentQuestionUuid: String? = null

    private lateinit var currentQuestion: ExamQuestionVO

    /**
     * Late-initialised, so calling setData before setViewModel throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var exerciseViewModel: AnswerExerciseBaseViewModel


    init {
        LayoutInflater.from(context).inflate(R.layout.paper_subject_question_view, this, true)

    }

    fun setViewModel(model: AnswerExerciseBaseViewModel) {
        exerciseViewModel = model
    }

    fun setData(questionVO: ExamQuestionVO) {
        // The next line reads the uuid through this field, so it has to be assigned first.
        currentQuestion = questionVO // must at first line
        currentQuestionUuid = currentQuestion.uuid
        exerciseViewModel.let {
            // Asks the model for exactly one answer slot keyed by this question's uuid.
            it.initAnswerSlots(currentQuestion.uuid, 1)
            if (fullScreenMode) {
                // The other panel is set to GONE rather than INVISIBLE, so only the chosen panel
                // takes up layout space.
                findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).visibility =
                    View.VISIBLE
                findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).visibility =
                    View.GONE
                findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).bind(
                    questionVO,
                    it
                )
            } else {
                findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).visibility =
                    View.GONE
                findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).visibility =
                    View.VISIBLE
                findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).bind(
                    questionVO,
                    it
                )
            }
        }
    }

    /**
     * The flag is read now, so if the mode changed after setData, the input view goes to the panel
     * that is currently hidden.
     */
    fun setTextInputView(view: EditTextInputView?) {
        if (fullScreenMode) {
            findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).setTextInputView(
                view
            )
        } else {
            findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).setTextInputView(
                view
            )
        }
    }

    /**
     * Only stores the flag and changes no visibility, so the switch takes effect on the next
     * setData call.
     */
    fun setFullScreenMode(fullScreenMode: Boolean) {
        this.fullScreenMode = fullScreenMode
    }

    /**
     * Reloads images only in the panel that the current flag selects.
     */
    fun refresh() {
        if (fullScreenMode) {
            findViewById<SubjectPanelFullSizeView>(R.id.subjectPanelFullSizeView).reloadImages()
        } else {
            findViewById<SubjectPanelSmallSizeView>(R.id.subjectPanelSmallSizeView).reloadImages()
        }
    }
}
