/*
 * Drives the question-and-answer thread around an exercise item: it loads a query question for the
 * signed-in user, posts an answer, and marks a comment solved or unsolved. Each action writes its
 * outcome into its own LiveData (queryResult, submitStatus with submitErrorCode, solvedState) on
 * the main thread rather than returning it. questionCache is a public map that callers fill. This
 * class only flips a cached question's solved flag after a successful toggle and empties the map
 * in clearQuestionCache.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.exercise.repository.ExerciseRepository
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseQuestionTransformer
import com.renvivex.eclass.studentzone.exercise.vo.task.QueryVO
import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

class ExerciseQuestionViewModel : BaseViewModel() {

    private val repository = ExerciseRepository()

    val questionCache = mutableMapOf<String,QuestionVO>()
    val submitStatus: MutableLiveData<Boolean> = MutableLiveData()
    val submitErrorCode: MutableLiveData<Int> = MutableLiveData()
    val solvedState = MutableLiveData<RepositoryData<QuestionVO>>()

    val queryResult = MutableLiveData<RepositoryData<QuestionVO>>()

    fun getQueryQuestion(uid: String, type: Int) {
        queryResult.value = RepositoryData.success()
        // With no signed-in user this returns early, leaving queryResult at the data-less success
        // with no error emitted.
        val buid = UserRepository.getCurrentUserInfo()?.userId ?: return

        val vo = QueryVO(targetId = uid, userId = buid, commentType = type)
        // Because observeOn comes before map, ExerciseQuestionTransformer.transform runs on the
        // main thread; a failure in either the request or the transform ends as error("error").
        repository.getQueryQuestion(vo).observeOn(AndroidSchedulers.mainThread())
            .map {
                ExerciseQuestionTransformer.transform(it)
            }
            .subscribe({ vo ->
                queryResult.value = RepositoryData.success(vo)
            }, {
                queryResult.value = RepositoryData.error("error")
            })

    }

    fun submitAnswers(uid:String,content: String, questionType: Int, taskId: String) {

        // Set to null while the request runs; it becomes true on completion or false on any error.
        submitStatus.value = null

        val vo = QueryVO(targetId = uid, content = content, commentType = questionType)

        repository.commitQueryQuestion(vo)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<Void?>() {
                override fun onComplete() {
                    submitStatus.value = true
                }

                override fun onError(e: Throwable) {
                    submitStatus.value = false
                    if (e is ApiException) {
                        // Only ApiException carries a status code; other errors set submitStatus
                        // to false without touching submitErrorCode, which may still hold a code
                        // from an earlier failure.
                        submitErrorCode.postValue(e.statusCode)
                    }
                }
            })
    }

    fun toggleSolved(commentId: String, questionId: String, solved: Boolean) {
        solvedState.value = RepositoryData.success()
        // solved=true calls markQuerySolved and solved=false calls markQueryUnSolved, both on the
        // same comment id.
        val observable =
            if (!solved) repository.markQueryUnSolved(commentId) else repository.markQuerySolved(
                commentId
            )
        observable
            .observeOn(AndroidSchedulers.mainThread())
            .onBackpressureBuffer()
            .subscribe(object : RepositorySubscriber<Void?>() {
                override fun onComplete() {
                    questionCache[questionId]?.let {
                        // Inverts the cached flag rather than copying solved; an id absent from
                        // the cache is left alone, and solvedState is still set to success.
                        it.isSolved=!it.isSolved
                    }
                    solvedState.value = RepositoryData.success()
                }

                override fun onError(e: Throwable) {
                    solvedState.value = RepositoryData.error("")
                }
            })
    }


    fun clearQuestionCache() {
        questionCache.clear()
    }


}
