/*
 * Handles praise and read marks on recommended answers, and reports whether a task's questions are
 * done. Requests go through QuestionRepository; only getTaskDoneStatus reports back, through a
 * fresh LiveData.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.repository.QuestionRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.AnswerPraise
import com.renvivex.eclass.studentzone.vo.exercise.RecommendAnswerVO

import io.reactivex.android.schedulers.AndroidSchedulers

class RecommendAnswerViewModel : BaseViewModel() {

    private val questionRepository: QuestionRepository = QuestionRepository()

    var recommendAnswerLiveData: MutableLiveData<String> = MutableLiveData()

    /**
     * The answer's record is the event and its student the receiver. The current user is added as
     * praiser only when liked, so an unlike sends an empty list; a missing user id becomes an
     * empty string.
     */
    fun updateRecommendAnswer(taskId: String, isLike: Boolean, vo: RecommendAnswerVO) {
        val answerPraise = AnswerPraise()
        answerPraise.eventId = vo.recordId
        val praise = answerPraise.PraiseParam()
        praise.receiver = vo.studentId
        if (isLike) {
            praise.praisers.add(UserRepository.currentUserId ?: "")
        }
        answerPraise.praiseParam.add(praise)
        // Fire-and-forget: errors are swallowed and the result is ignored.
        questionRepository.updateLikeStatus(taskId, answerPraise).subscribe({ }, { })
    }

    /**
     * Each call returns a new LiveData that starts in loading; success carries true exactly when
     * questionStatus equals 2.
     */
    fun getTaskDoneStatus(taskId: String): LiveData<RepositoryData<Boolean>> {
        val liveData = MutableLiveData<RepositoryData<Boolean>>()
        liveData.value = RepositoryData.loading()
        subscribes(questionRepository.getExerciseReportBaseInfo(taskId).observeOn(AndroidSchedulers.mainThread()).toObservable(), {
            liveData.value = RepositoryData.success(it.questionStatus == 2)
        }, {
            liveData.value = RepositoryData.error("error")
        })
        return liveData
    }


    fun markRecommendAnswerRead(taskId: String, vo: RecommendAnswerVO) {
        // Fire-and-forget; the result is not observed.
        questionRepository.markRecommendAnswerRead(taskId, vo.recordId).subscribe()
    }

    fun clearData() {
        // Replaces the instance, so observers of the old LiveData get no further values.
        recommendAnswerLiveData = MutableLiveData()
    }

}
