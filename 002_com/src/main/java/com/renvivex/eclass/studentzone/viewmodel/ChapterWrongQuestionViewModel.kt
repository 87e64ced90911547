/*
 * Loads a chapter's wrong questions page by page for one book and chapter and publishes each
 * result, or a failure, through wrongQuestionData. Each load combines three streams: a page of
 * wrong questions, a second query for the same page with a status list and mastered = 1, and the
 * wrong-reason types. The second query's totalElements becomes the view object's count. loadState
 * records whether a request is a first load, refresh or load-more; failures carry it as
 * errorState, and a load-more advances currentPage only when its data arrives. getWrongQuestions
 * must run first, because it sets the bookId and chapterId that the reload, refresh and redo calls
 * reuse.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.app.Activity
import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.repository.QuestionRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ErrorExerciseFilter
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.ui.activity.ReDoErrorQuestionsActivity
import com.renvivex.eclass.studentzone.vo.questions.ChapterRedoQuestionVo
import com.renvivex.eclass.studentzone.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3

class ChapterWrongQuestionViewModel : BaseViewModel() {
    private val questionRepository = QuestionRepository()
    // 0: first load, 1: refresh, 2: load more
    private var loadState: Int = 0
    val wrongQuestionData = MutableLiveData<RepositoryData<ChapterRedoQuestionVo>>()
    private var currentPage: Int = 0
    private var bookId: String? = null
    private var chapterId: String? = null
    private var count = 0
    private val wrongTypes = mutableListOf<QuestionsVO.Type>()

    /**
     * Stores the book and chapter for every later call and starts again from page 0.
     */
    fun getWrongQuestions(bookId: String, chapterId: String) {
        this.loadState = 0
        this.bookId = bookId
        this.chapterId = chapterId
        currentPage = 0
        loadPage(currentPage)
    }

    fun reloadWrongQuestions() {
        loadState = 0
        currentPage = 0
        loadPage(0)
    }

    fun refreshWrongQuestions() {
        loadState = 1
        currentPage = 0
        loadPage(0)
    }

    /**
     * Requests currentPage + 1 but leaves currentPage unchanged here; the combiner in loadPage
     * increments it once the page arrives, so a failed load-more keeps the old page number.
     */
    fun loadMore() {
        loadState = 2
        loadPage(currentPage + 1)
    }

    fun loadPage(page: Int) {
        Flowable.combineLatest(
            questionRepository.getWrongQuestions(page, bookId, chapterId),
            questionRepository.getWrongQuestions(page, bookId, chapterId, status = "1,2,3,4", mastered = 1),
            getWrongTypeList(),
            Function3 { t1, t2, _ ->
                wrongTypes.clear()
                // The entry with id -1, labelled with the all_wrong_type string, always comes
                // first, followed by one entry for each reason cached on the application.
                wrongTypes.add(QuestionsVO.Type(-1, StudentApplication.application.getString(R.string.all_wrong_type)))
                StudentApplication.application.wrongTypes.forEach {
                    wrongTypes.add(QuestionsVO.Type(it.uid,it.typeName))
                }
                // Only a load-more moves currentPage; first loads, refreshes and reloads after a
                // status update set it before calling loadPage.
                if (loadState == 2) {
                    currentPage++
                }
                val vo = getVoData(t1)
                // Replaces the count set in getVoData (the page's size) with the total from the
                // mastered query.
                vo.count = t2.totalElements
                vo
            }).toObservable().observeOn(AndroidSchedulers.mainThread()).subscribes({ vo ->
            wrongQuestionData.value = RepositoryData.success(vo)
        }, { t ->
            if(t is ApiException) {
                // ApiException code -17 maps to "network_error" and any other code to
                // "server_error"; errors that are not ApiException leave wrongQuestionData
                // unchanged.
                val msg = if(t.code == -17) {
                    "network_error"
                } else {
                    "server_error"
                }
                wrongQuestionData.value = RepositoryData.error(msg, ChapterRedoQuestionVo().apply {
                    errorState = loadState
                })
            }
        })
    }

    private fun getWrongTypeList(): Flowable<MutableList<WrongAnswerReason>> {
        // When the application already holds reason types, they are emitted once and the stream
        // completes, so no request is made; otherwise the repository fetches them.
        return if (StudentApplication.application.wrongTypes.isNullOrEmpty()){
            questionRepository.wrongQuestionsTypes
        }else {
            Flowable.create(FlowableOnSubscribe<MutableList<WrongAnswerReason>> {
                it.onNext(StudentApplication.application.wrongTypes)
                it.onComplete()
            },BackpressureStrategy.BUFFER)
        }
    }

    private fun getVoData(wrongQuestions: WrongQuestions): ChapterRedoQuestionVo {
        // Keeps the unfiltered total in the count field, separate from the count on the returned
        // view object.
        count = wrongQuestions.totalElements
        return ChapterRedoQuestionVo().apply {
            this.count = wrongQuestions.size
            this.entry = QuestionsTransformer.transformToWrongQuestions(wrongQuestions, wrongTypes)
        }
    }

    fun startRedo(context: Activity, position: Int = -1) {
            // Throws if wrongQuestionData has no value or no data yet, so call this only after a
            // load has been published.
            val totalElements = wrongQuestionData.value?.data?.count!!
            ReDoErrorQuestionsActivity.startMeForResult(context, position, totalElements, ErrorExerciseFilter(bookId, chapterId, mastered = 0, practiceWay = -1))
    }

    fun startSingleRedo(context: Activity, position: Int) {
        // A single redo passes 1 as the total instead of the loaded count.
        ReDoErrorQuestionsActivity.startMeForResult(context, position, 1, ErrorExerciseFilter(bookId, chapterId, mastered = 0, practiceWay = -1))
    }

    fun updateQuestionStatus(questionId: String, index: Int) {
        questionRepository.updateQuestionStatus(questionId).toObservable().subscribes {
            loadState = 0
            // Treats pages as ten items, so index 23 reloads page 23 / 10 = 2 and index 7 reloads
            // page 0; loadState 0 keeps the combiner from incrementing the page again.
            currentPage = index / 10
            loadPage(currentPage)
        }
    }
}
