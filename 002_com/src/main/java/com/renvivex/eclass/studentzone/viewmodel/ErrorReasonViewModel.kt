/*
 * Holds the state for an error-reason screen: a LiveData that goes from loading to the list of
 * wrong-answer reason types, an in-memory map of draft notes keyed by id, and two submit methods.
 * Submission results are delivered on the Android main thread, and only through the caller's
 * success or failure callback, never through LiveData.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.repository.QuestionRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.model.ErrorReason
import com.renvivex.eclass.studentzone.repository.model.ErrorReasonWithWrongQuestionId
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason

import io.reactivex.android.schedulers.AndroidSchedulers

class ErrorReasonViewModel : BaseViewModel() {
    /**
     * The same instance is reused and returned by every getWrongType call, so observers also see
     * later reloads.
     */
    var wrongAnswerReasonLiveData: MutableLiveData<RepositoryData<List<WrongAnswerReason>>> = MutableLiveData()

    private val questionRepository = QuestionRepository()

    /**
     * Drafts last only as long as this ViewModel. Putting an existing id replaces the earlier
     * text, and getDraft returns null for an id that was never stored.
     */
    private val draftNoteMap: MutableMap<String, String> = mutableMapOf()

    val errorReason = MutableLiveData<ErrorReason>()

    init {
        // Seeded with a no-argument ErrorReason so observers get a non-null value from the start.
        errorReason.value = ErrorReason()
    }

    fun putDraft(id : String, draft : String) {
        draftNoteMap[id] = draft
    }

    fun getDraft(id : String) = draftNoteMap[id]

    fun clearDraft() {
        draftNoteMap.clear()
    }

    fun getWrongType(): LiveData<RepositoryData<List<WrongAnswerReason>>> {
        // The loading state is set synchronously before the request starts, so an observer of the
        // returned LiveData sees it first; requestData is then handed this same instance.
        wrongAnswerReasonLiveData.value = RepositoryData.loading()
        val result = wrongAnswerReasonLiveData
        val singleSource = questionRepository.getWrongQuestionsTypes()
        requestData(result, singleSource)
        return result
    }

    fun commitErrorReason(type : Int, errorQuestionId: String, errorNote: String,
                          callback: () -> Unit, errorCallback: () -> Unit) {
        // The constructor order is type, then note, then question id, which differs from this
        // method's parameter order.
        val errorReason = ErrorReason(type, errorNote, errorQuestionId)
        questionRepository
                .commitErrorReason(errorReason)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<Void>() {
                    override fun onError(t: Throwable?) {
                        Logger.i(ExerciseReportDetailViewModel.TAG, "Post answers error")
                        errorCallback()
                    }

                    override fun onComplete() {
                        Logger.i(ExerciseReportDetailViewModel.TAG, "Post answers successfully")
                        callback()
                    }
                })
    }

    fun commitErrorReasonWithWrongQuestionId(type : Int, errorQuestionId: String, errorNote: String,
                          callback: () -> Unit, errorCallback: () -> Unit) {
        // Same flow as commitErrorReason, but it sends an ErrorReasonWithWrongQuestionId, built
        // with the same argument order.
        val errorReason = ErrorReasonWithWrongQuestionId(type, errorNote, errorQuestionId)
        questionRepository
                .commitErrorReason(errorReason)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<Void>() {
                    override fun onError(t: Throwable?) {
                        Logger.i(ExerciseReportDetailViewModel.TAG, "Post answers error")
                        errorCallback()
                    }

                    override fun onComplete() {
                        Logger.i(ExerciseReportDetailViewModel.TAG, "Post answers successfully")
                        callback()
                    }
                })
    }
}
