/*
 * Holds the state behind choosing and submitting a reason for a wrong answer: a draft note per
 * question, the current ErrorReason and the list of selectable reasons. loadWrongAnswerReasons
 * passes the repository request to the base class's requestData along with the shared
 * wrongAnswerReasons LiveData. The two commit methods send a reason to ExerciseRepository and
 * report the outcome only through the caller's callbacks, on the main thread. Drafts live only in
 * memory for the life of this ViewModel.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.exercise.repository.ExerciseRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.model.ErrorReason
import com.renvivex.eclass.studentzone.repository.model.ErrorReasonWithWrongQuestionId
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

class ErrorReasonViewModel : BaseViewModel() {
    val wrongAnswerReasons = MutableLiveData<RepositoryData<List<WrongAnswerReason>>>()

    private val repository = ExerciseRepository()

    /**
     * Draft notes keyed by question id; saving again for the same id overwrites the earlier text,
     * and getDraft yields null for an id that was never saved or was cleared.
     */
    private val drafts = mutableMapOf<String, String>()

    val errorReason = MutableLiveData<ErrorReason>().apply {
        value = ErrorReason()
    }

    fun saveDraft(id :String,draft: String){
        drafts[id] = draft
    }

    fun getDraft(id: String): String? {
        return drafts[id]
    }

    fun clearDrafts() {
        drafts.clear()
    }

    fun loadWrongAnswerReasons(): LiveData<RepositoryData<List<WrongAnswerReason>>>{
        // Replaces any earlier list with a data-less success before the request starts; the same
        // LiveData is also returned, so callers can observe either the field or the result.
        wrongAnswerReasons.value = RepositoryData.success()
        repository.getWrongAnswerReasons().let {
            requestData(wrongAnswerReasons, it)
        }
        return wrongAnswerReasons
    }

    fun commitErrorReason(reasonId: Int,
                          errorQuestionId:String,
                          errorNote:String,
                          callback: () -> Unit,
                          errorCallback: () -> Unit){
        // The note is passed before the question id, following ErrorReason's constructor order;
        // the Throwable is dropped in onError, so errorCallback receives no detail about the
        // failure.
        repository.commitErrorReason(ErrorReason(reasonId, errorNote,errorQuestionId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<Void?>() {
                override fun onComplete() {
                    Logger.info(ExerciseReportDetailViewModel.TAG, "Post answers successfully")
                    callback()
                }

                override fun onError(e: Throwable) {
                    Logger.info(ExerciseReportDetailViewModel.TAG, "Post answers error")
                    errorCallback()
                }
            })
    }

    fun commitErrorReasonWithWrongQuestionId(reasonId: Int,
                                             errorQuestionId:String,
                                             errorNote:String,
                                             callback: () -> Unit,
                                             errorCallback: () -> Unit){
        // Same flow as commitErrorReason, differing only in wrapping the values in
        // ErrorReasonWithWrongQuestionId before handing them to the repository.
        repository.commitErrorReason(ErrorReasonWithWrongQuestionId(reasonId, errorNote,errorQuestionId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<Void?>() {
                override fun onComplete() {
                    Logger.info(ExerciseReportDetailViewModel.TAG, "Post answers successfully")
                    callback()
                }

                override fun onError(e: Throwable) {
                    Logger.info(ExerciseReportDetailViewModel.TAG, "Post answers error")
                    errorCallback()
                }
            })
    }

}
