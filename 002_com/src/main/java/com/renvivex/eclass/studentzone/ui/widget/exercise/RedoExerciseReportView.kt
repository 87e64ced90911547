/*
 * Shows a redo report for one wrong question, with the answer and the comparison of first and redo
 * answers always on in the footer. Tapping "mark as grasped" posts the question status through the
 * redo view model. On success it updates the footer, marks the item in the view model, tells
 * graspedListener and shows a toast; on failure it shows a network-error toast. Error-reason
 * results from ErrorReasonViewModel are applied only to the question shown. Clicking the view
 * opens ErrorReasonInputActivity, so updateVoData should run first so the right question type is
 * passed.
 */
package com.renvivex.eclass.studentzone.ui.widget.exercise

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.BaseAdapter
import android.widget.Toast

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.viewModelDelegate
import com.renvivex.eclass.studentzone.repository.model.ErrorReason
import com.renvivex.eclass.studentzone.ui.activity.ErrorReasonInputActivity
import com.renvivex.eclass.studentzone.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.viewmodel.ReDoErrorExerciseViewModel
import com.renvivex.eclass.studentzone.vo.exercise.RedoErrorExerciseVo

class RedoExerciseReportView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : BaseQuestionReportView(context, attributeSet, style) {
    private val errorReasonViewModel by viewModelDelegate(ErrorReasonViewModel::class)
    private val redoExerciseViewModel by viewModelDelegate(ReDoErrorExerciseViewModel::class)

    /**
     * Set only by updateVoData and stays 0 until then; it is forwarded to the error-reason input
     * screen on click.
     */
    private var questionType: Int = 0
    var graspedListener: IGraspedListener? = null

    init {
        setExhibitAnswer(true)
        footerView.showResultContrast(true)
        footerView.exhibitData(true)
        footerView.setMarkAsGraspedListener(View.OnClickListener {
            // The callback's Boolean says whether the status update succeeded.
            // exerciseReportDetailVo must already be set by updateData, or the !! throws when the
            // button is tapped.
            redoExerciseViewModel.updateQuestionStatus(exerciseReportDetailVo!!.questionId) {
                if (it) {
                    footerView.updateAsGrasped(true)
                    // index is one-based, so the view model and listener get a zero-based
                    // position: index 3 gives position 2.
                    redoExerciseViewModel.markExerciseAsGrasped(exerciseReportDetailVo!!.index - 1)
                    graspedListener?.onGrasped(exerciseReportDetailVo!!.index - 1)
                    Toast.makeText(context, R.string.mark_success, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, R.string.network_request_error, Toast.LENGTH_SHORT).show()
                }
            }
        })

        // The cast needs the view to be hosted in a LifecycleOwner, or construction throws
        // ClassCastException; updates then arrive for as long as that owner is active.
        errorReasonViewModel.errorReason.observe(context as LifecycleOwner, Observer<ErrorReason> {
            if (exerciseReportDetailVo != null && it != null) {
                // The error-reason LiveData can carry results for any question, so only a matching
                // questionId whose post succeeded changes this view.
                if (it.questionId == exerciseReportDetailVo!!.questionId) {
                    if (it.successPost) {
                        exerciseReportDetailVo!!.errorNote = it.errorNote
                        exerciseReportDetailVo!!.errorReason = it.errorReason
                        footerView.setErrorReason(it.errorReason)
                        footerView.setErrorNote(it.errorNote)
                    }
                }
            }
        })
    }

    override fun onClick(v: View?) {
        exerciseReportDetailVo?.apply {
            ErrorReasonInputActivity.startMeWithWrongQuestionId(context, this.errorReason, this.errorNote, questionId, questionType)
        }

    }

    fun exhibitData(exhibitAnswer: Boolean) {
        footerView.exhibitData(exhibitAnswer)
    }

    fun updateVoData(voData: RedoErrorExerciseVo.RedoExerciseReportDetailVO, type: Int) {
        this.questionType = type
        updateData(voData.detailVo)
        footerView.exhibitData(voData.detailVo.exhibitAnswer)
        footerView.updateAsGrasped(voData.grasped)
        // The last argument is true only when the detail type is 4 or more: type 5 gives true,
        // type 3 gives false.
        footerView.setContrastData(voData.firstAnswer, voData.redoAnswer, voData.detailVo.type >= 4)
    }

    /**
     * The type argument is ignored; every question gets the same adapter.
     */
    override fun buildAdapter(type: Int): BaseAdapter {
        return ReportItemAdapter()
    }

    /**
     * onGrasped receives the zero-based position, not the one-based index.
     */
    interface IGraspedListener {
        fun onGrasped(index: Int)
    }
}
