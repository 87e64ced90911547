/*
 * Drives a screen for redoing wrong questions. initData turns the wrong-question entity into a
 * list of items once, publishes it through itemsLiveData and selects position 0. selectQuestion
 * publishes an item at once when its content is already filled; otherwise it publishes loading,
 * fetches the content from ExerciseRepository and fills the item in place. Seconds spent on each
 * question are kept per uuid between selections and sent with submitAnswer, which then restarts
 * the count. refreshIndex tells the list which row to redraw after a submission or a grasp mark,
 * and blankFormulaCaches collects formula answers sent with every submission.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.exercise.repository.ExerciseRepository
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ReDoWrongQuestionTransformer
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RedoErrorExerciseVo
import com.renvivex.eclass.studentzone.exercise.vo.questions.QuestionsVO
import com.renvivex.eclass.studentzone.friday.FridayConstants
import com.renvivex.eclass.studentzone.friday.FridayUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.db.dao.AnswerCacheDao
import com.renvivex.eclass.studentzone.repository.model.ErrorExerciseFilter
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ReDoErrorExerciseViewModel : AnswerExerciseBaseViewModel() {
    private val transformer = ReDoWrongQuestionTransformer()

    private val repository = ExerciseRepository()

    val itemsLiveData = MutableLiveData<List<RedoErrorExerciseVo>>()

    /**
     * Backing list for selection and titles; only initData replaces it, from a coroutine running
     * off the main thread.
     */
    private var redoItems: List<RedoErrorExerciseVo> = emptyList()

    val selectedLiveData = MutableLiveData<RepositoryData<RedoErrorExerciseVo>>()

    /**
     * Latest selected position; the fetch callback compares against it so a late response does not
     * publish over a newer selection.
     */
    private var selectedPosition: Int = 0

    /**
     * Accumulated whole seconds per question uuid; currentUuid and lastSelectTime mark the
     * question being timed and when timing started, and an empty uuid means nothing is timed yet.
     */
    private val elapsedTimes = mutableMapOf<String, Int>()
    private var lastSelectTime: Long = 0L
    private var currentUuid: String = ""

    /**
     * Makes initData run only once per view model, so later calls keep the existing list and
     * timings.
     */
    private var dataInitialized = false

    /**
     * Set in initData; selectQuestion reads it when it fetches an unfilled item.
     */
    private lateinit var filter: ErrorExerciseFilter

    val blankFormulaCaches = mutableListOf<BlankFormulaCache>()

    /** The position in the question list whose state changed (answered or grasped), for the list to redraw. */
    private val refreshIndex = MutableLiveData<Int>()

    fun getRefreshIndexLiveData(): LiveData<Int> = refreshIndex

    /** The question list's titles: the position's number, from 1. */
    fun getQuestionTitles(): Map<Int, String> = redoItems.indices.associateWith { (it + 1).toString() }

    fun initData(index: Int, wrongQuestions: QuestionsVO.Entity, totalCount: Int, filter: ErrorExerciseFilter) {
        if (dataInitialized) {
            return
        }
        dataInitialized = true
        this.filter = filter
        // Runs on GlobalScope, not on the main thread, so values are posted rather than set.
        GlobalScope.launch {
            redoItems = transformer.transformWrongQuestionsToVoData(index, wrongQuestions, this@ReDoErrorExerciseViewModel, totalCount)
            itemsLiveData.postValue(redoItems)
            // A negative index selects position 0 with defaults; otherwise position 0 is fetched
            // at that index with mastered questions included.
            if (index < 0) {
                selectQuestion(0)
            } else {
                selectQuestion(0, index, true)
            }
        }
    }

    fun selectQuestion(position: Int, fallbackIndex: Int = 0, includeMastered: Boolean = false) {
        // Out-of-range positions are ignored, including every position while the list is still
        // empty.
        if (redoItems.size <= position) {
            return
        }
        selectedPosition = position
        // 记录做上一题的时间
        if (currentUuid.isNotEmpty()) {
            // Adds whole seconds since the last selection, truncated: selected at 10000 ms and
            // left at 25500 ms adds 15.
            elapsedTimes[currentUuid] = (elapsedTimes[currentUuid]
                    ?: 0) + ((System.currentTimeMillis() - lastSelectTime) / 1000).toInt()
        }
        currentUuid = redoItems[position].exerciseVo.uuid
        lastSelectTime = System.currentTimeMillis()

        // An order above 0 marks an item whose content is already filled, so no request is made.
        if (redoItems[position].exerciseVo.order > 0) {
            selectedLiveData.postValue(RepositoryData.success(redoItems[position]))
        } else {
            selectedLiveData.postValue(RepositoryData.loading())
            // Without includeMastered, the server index comes from the transformer's lookup over
            // the list; with it, fallbackIndex is used and 5 is added to the flag list.
            val queryIndex = if (!includeMastered) transformer.getNotGraspedIndexInList(position, redoItems) else fallbackIndex
            val flags = if (includeMastered) "1,2,3,4,5" else "1,2,3,4"
            requestData(selectedLiveData, repository.getWrongQuestions(queryIndex, filter.bookId, filter.chapterId, filter.flagType, filter.graspType, flags, 1)) {
                if (it.content.isNotEmpty()) {
                    transformer.transformContentToVoData(selectedPosition + 1, it.content[0], redoItems[position])
                    // Publishes only if the user is still on this position; the item is filled
                    // either way, so revisiting it is served from memory.
                    if (selectedPosition == position) {
                        selectedLiveData.value = RepositoryData.success(redoItems[position])
                    }
                }
                null
            }
        }

    }

    fun flagsToStatusText(position: Int) {
        if (redoItems.size <= position) {
            return
        }
        // Marks the item grasped locally and asks the list to redraw that row; no request is sent.
        redoItems[position].redoExerciseVo.grasped = true
        refreshIndex.postValue(position)
    }

    fun submitAnswer(position: Int, callback: () -> Unit) {

        val exercise = itemsLiveData.value!![position].exerciseVo
        // The time sent is the stored seconds plus those since the last selection or submission.
        repository.commitRedoAnswer(
                transformer.transformCurrentAnswerToRedoAnswer(
                        exercise.uuid,
                        exercise.type,
                        getAnswer(exercise.uuid),
                        (elapsedTimes[exercise.uuid] ?: 0) + (((System.currentTimeMillis() - lastSelectTime) / 1000).toInt()),
                        blankFormulaCaches)).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<Void>() {
                    override fun onError(e: Throwable?) {
                        // Only this error path invokes callback.
                        Logger.e(ExerciseReportDetailViewModel.TAG, "post answers error")
                        callback()
                    }

                    override fun onComplete() {
                        // Updates the item selected when the commit completes, reposts it so
                        // observers redraw, then records a tracking event for the submitted
                        // position.
                        selectedLiveData.value?.data?.let {
                            transformer.updateVoDataWithCommitAnswer(it, getAnswer(it.exerciseVo.uuid))
                            selectedLiveData.postValue(selectedLiveData.value)
                            refreshIndex.postValue(position)
                            itemsLiveData.value?.apply {
                                FridayUtil.trackEventWithProps("pad_click_wro_submit",
                                        mapOf(FridayConstants.FridayEventProps.questionId to this[position].redoExerciseVo.detailVo.questionId,
                                                FridayConstants.FridayEventProps.chapter to this[position].exerciseVo.chapterName))
                            }
                        }
                    }
                })
        // Runs right after subscribing, without waiting for the response, so the next submission
        // of this question counts from now.
        elapsedTimes[exercise.uuid] = 0
        lastSelectTime = System.currentTimeMillis()
    }

    /**
     * 更新该题状态
     */
    fun updateQuestionStatus(questionId: String, callback: (success: Boolean) -> Unit) {
        // Callback runs on the main thread with true on completion and false on error.
        repository.updateQuestionStatus(questionId).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<Any>() {
                    override fun onError(e: Throwable?) {
                        callback(false)
                    }

                    override fun onComplete() {
                        callback(true)
                    }
                })
    }

    override fun onCleared() {
        super.onCleared()
        // Drops the timing state when the view model is cleared.
        elapsedTimes.clear()
        currentUuid = ""
    }

    /**
     * Appends without checking formulaId; replaceBlankFormulaCache keeps one entry per formulaId.
     */
    fun addBlankFormulaCache(cache: BlankFormulaCache) {
        blankFormulaCaches.add(cache)
    }

    fun replaceBlankFormulaCache(cache: BlankFormulaCache) {
        // Removes every cache with the same formulaId, then re-adds only a non-blank formula, so a
        // blank one just deletes the entry.
        blankFormulaCaches.removeAll { it.formulaId == cache.formulaId }
        if (cache.formula.isNotBlank()) {
            blankFormulaCaches.add(cache)
        }
    }

    override fun createAnswerCacheDao(): AnswerCacheDao? {
        return null
    }
}
