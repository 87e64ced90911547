/*
 * Drives the redo-wrong-questions screen: it turns a page of wrong questions into a list of view
 * objects, lets the screen select one, and fetches each question's detail on demand. initData must
 * run first, because it sets the filter and the list that every other method reads. Selection also
 * times the user: seconds spent on each question add up in timeMap between selections, and
 * postRedoAnswer sends that total with the answer and then resets it. Results reach the screen
 * through two LiveData fields, one for the whole list and one for the selected item.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.friday.FridayConstants
import com.renvivex.eclass.studentzone.common.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.QuestionRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.db.dao.AnswerCacheDao
import com.renvivex.eclass.studentzone.repository.model.ErrorExerciseFilter
import com.renvivex.eclass.studentzone.vo.exercise.ReDoWrongQuestionTransformer
import com.renvivex.eclass.studentzone.vo.exercise.RedoErrorExerciseVo
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReDoErrorExerciseViewModel : AnswerExerciseBaseViewModel() {

    /**
     * Makes initData one-shot, so only its first call builds the list.
     */
    private var init = false
    private lateinit var filter: ErrorExerciseFilter
    private val transformer: ReDoWrongQuestionTransformer = ReDoWrongQuestionTransformer()
    private val questionRepository: QuestionRepository = QuestionRepository()
    /**
     * Backing list for selection and lookups; written once by initData's coroutine.
     */
    private var voList: List<RedoErrorExerciseVo> = emptyList()
    val exercisesLiveData: MutableLiveData<List<RedoErrorExerciseVo>> = MutableLiveData()
    val currentVoLiveData: MutableLiveData<RepositoryData<RedoErrorExerciseVo>> = MutableLiveData()
    // seconds already spent on each question, keyed by question uuid
    private val timeMap: MutableMap<String, Int> = mutableMapOf()
    /**
     * Uuid of the question being timed; empty means nothing is timed yet, so no time is added.
     */
    private var currentQuestion = ""
    /**
     * Wall-clock milliseconds at which the current question's timing started.
     */
    private var startTime = 0L

    fun initData(index: Int, wrongQuestions: QuestionsVO.Entity, totalCount: Int, filter: ErrorExerciseFilter) {
        if (init) return
        init = true
        this.filter = filter
        GlobalScope.launch {
            voList = transformer.transformWrongQuestionsToVoData(index, wrongQuestions, this@ReDoErrorExerciseViewModel, totalCount)
            exercisesLiveData.postValue(voList)
            // A negative index starts at the first item. Otherwise position 0 is shown while the
            // index is used as the query offset, e.g. index 7 calls updateSelection(0, 7, true).
            if (index < 0) {
                updateSelection(0)
            } else {
                updateSelection(0, index, true)
            }
        }

    }

    /**
     * Latest selected position, read by fetch callbacks to drop stale results.
     */
    private var currentIndex = 0

    fun updateSelection(index: Int, realIndex: Int = 0, fullSearch: Boolean = false) {
        // Rejects an index at or past the end of the list.
        if (voList.size <= index) return
        currentIndex = index
        if (currentQuestion.isNotEmpty()) {
            // Adds the whole seconds spent on the question being left, e.g. start 10000 ms and now
            // 13700 ms adds 3; integer division drops the rest.
            timeMap[currentQuestion] = (timeMap[currentQuestion]
                    ?: 0) + ((System.currentTimeMillis() - startTime) / 1000).toInt()
        }
        currentQuestion = voList[index].exerciseVo.uuid
        startTime = System.currentTimeMillis()
        // Items with a positive order are posted straight away; the rest show loading and are
        // fetched from the repository.
        if (voList[index].exerciseVo.order > 0) {
            currentVoLiveData.postValue(RepositoryData.success(voList[index]))
        } else {
            currentVoLiveData.postValue(RepositoryData.loading())
            // Without fullSearch the transformer maps the position to a query offset; with it, the
            // caller's realIndex is used as given. fullSearch also widens the status list passed
            // to the query.
            val result = if (!fullSearch) transformer.getNotGraspedIndexInList(index, voList) else realIndex
            requestData(currentVoLiveData, questionRepository.getWrongQuestions(result, filter.bookId,
                    filter.chapterId, filter.flagType, filter.graspType, if (fullSearch) "1,2,3,4,5" else "1,2,3,4", 1),
                    {
                        if (it.content.isNotEmpty()) {
                            transformer.transformContentToVoData(currentIndex + 1, it.content[0], voList[index])
                            // Publishes only if the user is still on this position, so a slow
                            // reply cannot replace a newer selection.
                            if (currentIndex == index) {
                                currentVoLiveData.value = RepositoryData.success(voList[index])
                            }
                        }
                        null
                    })
        }
    }


    /**
     * Out-of-range positions are ignored.
     */
    fun markExerciseAsGrasped(index: Int) {
        if (voList.size <= index) return
        val redoExerciseVo = voList[index].redoExerciseVo
        redoExerciseVo.setGrasped(true)
    }

    fun postRedoAnswer(index: Int, callback: () -> Unit) {
        // Must run after initData has published the list; the !! throws otherwise.
        val value = exercisesLiveData.value!!
        val exerciseVo = value[index].exerciseVo
        val uuid = exerciseVo.uuid
        val type = exerciseVo.type
        val answer = getAnswer(exerciseVo.uuid)
        val time = (System.currentTimeMillis() - startTime) / 1000
        // Sends the seconds since startTime plus any stored seconds, e.g. 15 now plus 40 stored
        // gives 55.
        questionRepository.commitRedoExamAnswer(transformer.transformCurrentAnswerToRedoAnswer(uuid, type, answer, time.toInt() + (timeMap[exerciseVo.uuid]
                ?: 0)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<Void>() {
                    override fun onError(t: Throwable?) {
                        Logger.e(ExerciseReportDetailViewModel.TAG, "post answers error")
                        callback.invoke()
                    }

                    override fun onComplete() {
                        // Updates the item currently shown, then reposts the same object so
                        // observers refresh.
                        currentVoLiveData.value?.data?.let {
                            transformer.updateVoDataWithCommitAnswer(it, getAnswer(it.exerciseVo.uuid))
                            currentVoLiveData.postValue(currentVoLiveData.value)
                            exercisesLiveData.value?.let { list ->
                                FridayUtil.onEvent("pad_click_wro_submit", mutableMapOf(
                                        FridayConstants.FridayEventProps.QUESTION_ID to list[index].redoExerciseVo.detailVo.questionId,
                                        FridayConstants.FridayEventProps.CHAPTER to list[index].exerciseVo.chapterName
                                ))
                            }

                        }
                    }
                })
        // Resets the counters as soon as the request is subscribed, so a later submit only counts
        // time after this one.
        timeMap[exerciseVo.uuid] = 0
        startTime = System.currentTimeMillis()
    }

    fun updateQuestionStatus(questionId: String, callback: (Boolean) -> Unit) {
        // Reports true on completion and false on error, on the main thread.
        questionRepository.updateQuestionStatus(questionId).observeOn(AndroidSchedulers.mainThread()).subscribe(object : RepositorySubscriber<Any>() {

            override fun onError(t: Throwable?) {
                callback.invoke(false)
            }

            override fun onComplete() {
                callback.invoke(true)
            }
        })
    }

    override fun onCleared() {
        super.onCleared()
        // Drops timing state so no time carries past the view model's life.
        timeMap.clear()
        currentQuestion = ""
    }

    /**
     * This view model gives the base class no answer-cache DAO.
     */
    override fun getDao(): AnswerCacheDao? {
        return null
    }
}
