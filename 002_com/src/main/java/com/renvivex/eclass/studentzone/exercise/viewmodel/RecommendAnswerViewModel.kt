/*
 * Sends praise and read marks for recommended answers through ExerciseRepository and reports
 * whether a task is done. Requests from praiseAnswer and cancelPraise are subscribed with no
 * handlers, so their results are not observed, while getTaskDoneStatus returns a fresh LiveData
 * for each call.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.exercise.repository.ExerciseRepository
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.AnswerPraise
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

class RecommendAnswerViewModel : BaseViewModel() {
    private val questionRepository = ExerciseRepository()

    /**
     * The setter is private; resetResultLiveData swaps in a new instance, so observers must read
     * the property again to see later values.
     */
    var resultLiveData = MutableLiveData<String>()
        private set

    fun praiseAnswer(taskId: String, shouldPraise: Boolean, item: RecommendAnswerVO) {
        // Builds one praise request per call: eventId is the answer's record id, and a single
        // param names the answer's student as receiver.
        AnswerPraise().apply {
            eventId = item.recordId
            praiseParam.add(PraiseParam().apply {
                receiver = item.studentId
                if (shouldPraise) {
                    // The praiser is the signed-in student (the report marks an answer liked when
                    // its praisers hold the user's id); none signed in gives an empty string. When
                    // shouldPraise is false, the praise param is sent with no praisers.
                    praisers.add(UserRepository.getCurrentUserInfo()?.userId.orEmpty())
                }
            })
        }.let {
            questionRepository.updateRecommendStatus(taskId, it).subscribe()
        }
    }

    fun getTaskDoneStatus(taskId: String): LiveData<RepositoryData<Boolean>> {
        val liveData = MutableLiveData<RepositoryData<Boolean>>()
        liveData.value = RepositoryData.loading()
        // Starts as loading, then on the main thread becomes success, true only when
        // questionStatus equals 2, or error on failure.
        questionRepository.getExerciseReportBaseInfo(taskId).observeOn(AndroidSchedulers.mainThread()).toObservable().subscribeBy({
            liveData.value = RepositoryData.success(it.questionStatus == 2)
        }, {
            liveData.value = RepositoryData.error("error")
        })
        return liveData
    }

    fun cancelPraise(taskId: String, item: RecommendAnswerVO) {
        // Sends the task id and the answer's record id to markReadRecommendAnswer; no praise param
        // is built here.
        questionRepository.markReadRecommendAnswer(taskId, item.recordId).subscribe()
    }

    fun resetResultLiveData() {
        resultLiveData = MutableLiveData()
    }
}
