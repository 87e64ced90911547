/*
 * Loads a chapter's wrong questions page by page and publishes each result through resultLiveData.
 * Each load combines three streams: the requested page, a one-item query with keyword "1,2,3,4"
 * whose totalElements supplies the overall count, and the wrong-answer reasons, which are cached
 * on the application. The combiner rebuilds typeList, advances the page counter only for
 * load-more, and maps the page to a ChapterRedoQuestionVo. Every entry point sets loadMode before
 * calling loadPage, because the combiner and the error handler read it when results arrive.
 */
package com.renvivex.eclass.studentzone.wrongset.viewmodel

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.CommonApplication
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.exercise.ui.activity.ReDoErrorQuestionsActivity
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.model.ErrorExerciseFilter
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import com.renvivex.eclass.studentzone.wrongset.InitContentProvider
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.repository.QuestionRepository
import com.renvivex.eclass.studentzone.wrongset.vo.questions.ChapterRedoQuestionVo
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsTransformer
import com.renvivex.eclass.studentzone.wrongset.vo.questions.QuestionsVO
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function3

class ChapterWrongQuestionViewModel : BaseViewModel() {
    companion object {
        /**
         * These modes are copied into errorState of error results; refresh() uses
         * LOAD_MODE_NORMAL, while loadWrongQuestions() uses LOAD_MODE_REFRESH.
         */
        private const val LOAD_MODE_NORMAL = 0
        private const val LOAD_MODE_REFRESH = 1
        private const val LOAD_MODE_LOADMORE = 2
    }
    private val questionRepository: QuestionRepository = QuestionRepository()
    private var bookId: String? = null
    private var chapterId: String? = null
    private val typeList = mutableListOf<QuestionsVO.Type>()
    private var loadMode = LOAD_MODE_NORMAL

    /**
     * This is the zero-based index of the last page shown; a failed load-more leaves it unchanged,
     * so the next loadNextPage requests the same page again.
     */
    private var currentPage = 0

    /**
     * Set from each page response in toRedoQuestionVo.
     */
    private var totalElements = 0;

    val resultLiveData: MutableLiveData<RepositoryData<ChapterRedoQuestionVo>> = MutableLiveData()

    /**
     * The ids stored here are used by every later load and by both redo launches; until this runs
     * they are null.
     */
    fun loadChapter(bookId: String, chapterId: String) {
        loadMode = LOAD_MODE_NORMAL

        this.bookId = bookId
        this.chapterId = chapterId
        currentPage = 0

        loadPage(0)
    }

    fun refresh() {
        loadMode = LOAD_MODE_NORMAL

        currentPage = 0

        loadPage(0)
    }

    fun loadWrongQuestions() {
        loadMode = LOAD_MODE_REFRESH
        currentPage = 0
        loadPage(0)
    }

    fun loadNextPage() {
        loadMode = LOAD_MODE_LOADMORE
        // Requests currentPage + 1 without changing currentPage; the increment happens in the
        // combiner once data arrives.
        loadPage(currentPage + 1)
    }

    fun loadPage(page: Int) {
        // combineLatest emits once all three sources have emitted, and again whenever any of them
        // emits later.
        val observable = Flowable.combineLatest(
            questionRepository.getWrongQuestions(page, bookId, chapterId),
            questionRepository.getWrongQuestions(page, bookId, chapterId, keyword = "1,2,3,4", pageSize = 1),
            getWrongTypeList(),
            Function3 { questions, allQuestions, wrongTypeList ->
                typeList.clear()
                // The uid of -1 marks the first entry as "all types".
                typeList.add(QuestionsVO.Type(-1, InitContentProvider.getAppContext().getString(R.string.all_wrong_type)))
                // Reads the list cached on the application, which getWrongTypeList fills before
                // this combiner can run, instead of the combiner's third argument.
                val wrongTypeList = (InitContentProvider.getAppContext() as CommonApplication).wrongTypes
                wrongTypeList.forEach { type ->
                    typeList.add(QuestionsVO.Type(type.uid, type.typeName))
                }

                // the page counter only advances once the next page has actually arrived
                if (loadMode == LOAD_MODE_LOADMORE) {
                    currentPage ++
                }

                // toRedoQuestionVo sets count to the page size; the next line replaces it with the
                // total across all pages.
                val questionVo = toRedoQuestionVo(questions)
                questionVo.count = allQuestions.totalElements
                questionVo
            }
        )
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())

        // Only ApiException produces an error result; any other error posts nothing, so observers
        // keep the previous value.
        observable.subscribeBy(onNext = {
            resultLiveData.postValue(RepositoryData.success(it))
        }, onError = {
            if (it is ApiException) {
                resultLiveData.postValue(
                    RepositoryData.error(
                        if (it.code == -17) {
                            "network_error"
                        } else {
                            "server_error"
                        }, ChapterRedoQuestionVo().apply {
                            errorState = loadMode
                        }))
            }
        })
    }

    /**
     * The server is queried only while the application cache is null or empty.
     */
    private fun getWrongTypeList(): Flowable<List<WrongAnswerReason>> {
        val wrongAnswerReasonList = (InitContentProvider.getAppContext() as CommonApplication).wrongTypes
        return if (wrongAnswerReasonList.isNullOrEmpty()) {
            // kept in the application, where the next load and the transformer read them
            questionRepository.getErrorQuestionTypes()
                .doOnNext { (InitContentProvider.getAppContext() as CommonApplication).wrongTypes = it }
        } else {
            // Emits the cached list once and completes, so this source always has a value for
            // combineLatest.
            Flowable.create(FlowableOnSubscribe {
                it.onNext(wrongAnswerReasonList)
                it.onComplete()
            }, BackpressureStrategy.BUFFER)
        }
    }

    fun startRedoAll(context: Activity, requestCode: Int = -1) {
        // Uses the last posted result, so the !! throws if nothing has been posted yet or its
        // count is null.
        val count = resultLiveData.value?.data?.count
        ReDoErrorQuestionsActivity.start(context,
            requestCode,
            count!!,
            ErrorExerciseFilter(bookId, chapterId, 0, -1))
    }

    fun startRedoSingle(context: Activity, requestCode: Int) {
        ReDoErrorQuestionsActivity.start(context,
            requestCode,
            1, ErrorExerciseFilter(bookId, chapterId, 0, -1))
    }

    /**
     * After the server update completes, this reloads the page holding the updated question,
     * assuming 10 questions per page; for example, index 23 gives 23 / 10 = page 2.
     */
    fun updateQuestionStatus(questionId: String, index: Int) {
        val observable = questionRepository.updateQuestionStatus(questionId).toObservable()

        // reload the page of 10 that contains the updated question
        observable.subscribeBy(onComplete = {
            loadMode = LOAD_MODE_NORMAL
            currentPage = index / 10
            loadPage(currentPage)
        })
    }

    /**
     * Also records the page's totalElements, and transforms the questions using the typeList built
     * just before this call.
     */
    private fun toRedoQuestionVo(questions: WrongQuestions): ChapterRedoQuestionVo {
        totalElements = questions.totalElements
        return ChapterRedoQuestionVo().apply {
            count = questions.size
            entry = QuestionsTransformer.transformToWrongQuestions(questions, typeList)
        }
    }
}
