/*
 * Extends the question report view for redoing wrong exercises. It shows the first answer next to
 * the redo answer, lets the student mark a question as grasped, and opens the error-reason editor
 * on click. Two view models from viewModelDelegate carry the work. The grasped request reports its
 * result through a callback. Error reasons saved by the editor come back through LiveData, which
 * is observed with the hosting context as its lifecycle owner. Both handlers read
 * exerciseReportDetailVo, so a question must be bound before they fire.
 */
package com.renvivex.eclass.studentzone.exercise.ui.widget.exercise

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.BaseAdapter
import android.widget.Toast

import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.ui.activity.ErrorReasonInputActivity
import com.renvivex.eclass.studentzone.exercise.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ReDoErrorExerciseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RedoErrorExerciseVo
import com.renvivex.eclass.studentzone.repository.model.ErrorReason
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import com.renvivex.eclass.studentzone.utils.FormulaUtils

class RedoExerciseReportView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseQuestionReportView(context, attrs, defStyleAttr) {

    private val errorReasonViewModel: ErrorReasonViewModel by viewModelDelegate(ErrorReasonViewModel::class)
    private val redoExerciseViewModel: ReDoErrorExerciseViewModel by viewModelDelegate(ReDoErrorExerciseViewModel::class)
    /**
     * Set by bindData and passed to the error-reason editor so that it knows which question
     * position it is editing.
     */
    private var questionIndex = 0

    init {
        exhibitAnswer = true
        footerView.showAnswerRecord(true)
        footerView.setAnswerExhibit(true)
        footerView.setMarkAsGraspedListener(
            object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // When the update succeeds, the result contrast is shown, and both the status
                    // text and graspedListener get index - 1, so index 3 gives position 2. When it
                    // fails, only a network error toast appears.
                    redoExerciseViewModel.updateQuestionStatus(exerciseReportDetailVo!!.questionId) {
                        if (it) {
                            footerView.setResultContrastVisible(true)
                            redoExerciseViewModel.flagsToStatusText(exerciseReportDetailVo!!.index - 1)
                            graspedListener?.onGrasped(exerciseReportDetailVo!!.index - 1)
                            Toast.makeText(context, R.string.mark_success, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, R.string.network_request_error, Toast.LENGTH_SHORT).show()
                        }
                    }
                }

            }
        )
        // The context must be a LifecycleOwner, such as an activity, or this cast throws.
        errorReasonViewModel.errorReason.observe(context as LifecycleOwner, object: Observer<ErrorReason> {
            override fun onChanged(errorReason: ErrorReason?) {
                errorReason?.let {
                    // Only a successfully posted reason for the question currently shown is
                    // applied. Updates for any other question are ignored.
                    if (null != exerciseReportDetailVo && it.questionId == exerciseReportDetailVo!!.questionId && it.successPost) {
                        exerciseReportDetailVo!!.errorNote = it.errorNote
                        exerciseReportDetailVo!!.errorReason = it.errorReason
                        footerView.errorReason = it.errorReason
                        footerView.errorNote = it.errorNote
                    }
                }
            }
        })
    }

    /**
     * Opens the editor preloaded with the current reason and note. Nothing happens if no question
     * is bound.
     */
    override fun onClick(view: View?) {
        exerciseReportDetailVo?.let {
            ErrorReasonInputActivity.startWithWrongQuestion(context, it.errorReason, it.errorNote, it.questionId, questionIndex)
        }
    }

    fun updateFooterState(errored: Boolean) {
        footerView.setAnswerExhibit(errored)
    }

    /**
     * Each redo answer is run through FormulaUtils.fillFormulas with sysFormulaCaches. The third
     * flag is true only for types of 4 or more, so type 4 gives true and type 3 gives false.
     */
    fun bindData(voData: RedoErrorExerciseVo.RedoExerciseReportDetailVO, index: Int, sysFormulaCaches: List<BlankFormulaCache>?) {
        questionIndex = index
        updateData(voData.detailVo)
        footerView.setAnswerExhibit(voData.detailVo.exhibitAnswer)
        footerView.setResultContrastVisible(voData.grasped)
        footerView.showResultContrast(
            voData.firstAnswer,
            voData.redoAnswer.map { require -> FormulaUtils.fillFormulas(require, null, sysFormulaCaches) },
            voData.detailVo.type >= 4
        )
    }

    /**
     * The exhibitAnswer argument is ignored, and a new ReportItemAdapter is returned every time.
     */
    override fun createAdapter(exhibitAnswer: Int): BaseAdapter {
        return ReportItemAdapter()
    }

    /**
     * Declared as a fun interface so callers can assign graspedListener with a lambda.
     */
    fun interface IGraspedListener {
        fun onGrasped(index: Int)
    }

    var graspedListener: IGraspedListener? = null
}
