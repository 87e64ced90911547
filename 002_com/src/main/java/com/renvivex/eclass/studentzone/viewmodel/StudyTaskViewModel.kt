/*
 * Holds the state behind the study task list, its filter panel, material links and the query/solve
 * actions on questions. Task pages are requested through loadMoreStudyTasks using a copy of the
 * currently selected filters. Each response sets `page`, reloads the filters and publishes into
 * `studyTasksLiveData`, which the observe methods split into refresh, load-more, status and error
 * streams. Filter selection lives on the shared `filterVOs` items and is carried across reloads.
 * Query and solve calls report through public LiveData and refresh the task summary on success.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.util.Log
import com.google.gson.Gson
import com.renvivex.eclass.studentzone.common.observableNotNull
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.repository.AbstractBaseRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.TaskRepository
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.repository.model.MaterialSaveTime
import com.renvivex.eclass.studentzone.repository.model.SubjectData
import com.renvivex.eclass.studentzone.common.SubjectHelper
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.vo.task.LimitedTaskVO
import com.renvivex.eclass.studentzone.vo.task.QueryVO
import com.renvivex.eclass.studentzone.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.vo.task.StudyTaskFilterVO
import com.renvivex.eclass.studentzone.vo.task.StudyTaskTransformer
import com.renvivex.eclass.studentzone.vo.task.StudyTaskVO
import com.renvivex.eclass.studentzone.vo.task.selectedCompletes
import com.renvivex.eclass.studentzone.vo.task.selectedQueryStatus
import com.renvivex.eclass.studentzone.vo.task.selectedSubjects
import com.renvivex.eclass.studentzone.vo.task.selectedTypes
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.RequestBody
import java.util.concurrent.TimeUnit

class StudyTaskViewModel : BaseViewModel() {

    private val taskRepository = TaskRepository()

    /**
     * The current filter items, whose `selected` flags are the filter state; refreshFilterVOs
     * refills this list in place after every filter reload.
     */
    private var filterVOs = arrayListOf<StudyTaskFilterVO>()

    /**
     * Emits the index in `filterVOs` of an item whose `selected` flag just changed, so a view can
     * update that single row.
     */
    private val filterSelectedChangedLiveData = MutableLiveData<Int>()

    private val filtersLiveData = MutableLiveData<ArrayList<StudyTaskFilterVO>>()

    /**
     * Number of the last page loaded from the server; -1 means nothing is loaded, so the next
     * request asks for page 0.
     */
    private var page = -1

    private val noMoreStudyTasksLiveData = MutableLiveData<Boolean>()

    private val studyTasksLiveData = MutableLiveData<RepositoryData<List<StudyTaskVO>>>()

    /**
     * `querySubmitLiveData` is null while a post is pending, then true or false;
     * `queryPostStatusLiveData` carries the status code of a failed post when it is an
     * ApiException.
     */
    val querySubmitLiveData = MutableLiveData<Boolean>()
    val queryPostStatusLiveData = MutableLiveData<Int>()

    val currentQueryLiveData = MutableLiveData<RepositoryData<QuestionVO>>()

    val markSolvedLiveData = MutableLiveData<RepositoryData<QuestionVO>>()

    /**
     * Pairs a task id with its count of unsolved problems, taken from the latest task summary.
     */
    val solveStatusLiveData = MutableLiveData<Pair<String, Int>>()

    /**
     * Questions keyed by question id; postExamQuerySolved flips `isSolved` here locally and
     * clearExamReportData empties it.
     */
    val queryVOMap = mutableMapOf<String, QuestionVO>()

    // FilterView
    private var allSelectCondition = StringBuilder()

    ///////////////////////
    // STUDY TASKS
    ///////////////////////

    fun observeStudyTasksRefreshed(lifecycleOwner: LifecycleOwner): Observable<List<StudyTaskVO>> {
        // `page` is read when each result arrives, after doOnNext has already set it from the
        // response, so only a first page (number 0) passes here.
        return getStudyTasksObservable(lifecycleOwner).filter { page == 0 }
    }

    fun observeMoreStudyTasksLoaded(lifecycleOwner: LifecycleOwner): Observable<List<StudyTaskVO>> {
        return getStudyTasksObservable(lifecycleOwner).filter { page > 0 }
    }

    fun observeNoMoreStudyTasks(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        // distinctUntilChanged keeps a repeated `last` flag from notifying again on every page.
        return noMoreStudyTasksLiveData.observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    fun observeStudyTasksStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return studyTasksLiveData.observableNotNull(lifecycleOwner)
                .map { it.status }
                .distinctUntilChanged()
    }

    fun observeStudyTasksError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return studyTasksLiveData.observableNotNull(lifecycleOwner)
                .filter { it.isError() }
                .map { it.message ?: "" }
                .distinctUntilChanged()
    }

    private fun getStudyTasksObservable(lifecycleOwner: LifecycleOwner): Observable<List<StudyTaskVO>> {
        return studyTasksLiveData.observableNotNull(lifecycleOwner)
                .filter { it.isSuccess() }
                .map { it.data!! }
    }

    fun refreshStudyTasks() {
        // Resetting to -1 makes the following request ask for page 0 (-1 + 1).
        page = -1
        loadMoreStudyTasks()
    }

    /**
     * Joins the names of selected filters with commas, e.g. selected "A" and "B" give "A,B". With
     * nothing selected the builder stays empty, the trailing-comma removal is skipped and "" is
     * returned.
     */
    fun getAllSelectCondition(): String {
        this.allSelectCondition.clear()
        val list = arrayListOf<StudyTaskFilterVO>()
        list.addAll(filterVOs)
        list.filter { it.selected }.forEach {
            allSelectCondition.append(it.name)
            allSelectCondition.append(",")
        }

        val lastIndex = allSelectCondition.length - 1
        if (lastIndex >= 0) {
            allSelectCondition.deleteCharAt(lastIndex)
        }
        return allSelectCondition.toString()
    }

    fun loadMoreStudyTasks() {
        // Loading is published at once, before the request starts.
        studyTasksLiveData.value = RepositoryData.loading()
        // The copy fixes the filter parameters for this request even if loadFilters later refills
        // `filterVOs`.
        val curFilterVOs = arrayListOf<StudyTaskFilterVO>()
        curFilterVOs.addAll(filterVOs)
        // Asks for the page after the last loaded one: 0 after a refresh, 3 after page 2.
        taskRepository.getTaskList(page + 1,
                curFilterVOs.selectedSubjects(),
                curFilterVOs.selectedCompletes(),
                curFilterVOs.selectedTypes(),
                curFilterVOs.selectedQueryStatus())
                .distinctUntilChanged()
                .debounce(400, TimeUnit.MILLISECONDS)
                .doOnNext {
                    // Every page result also reloads the filters; `page` takes the server's page
                    // number and `last` drives the no-more-data stream.
                    loadFilters()
                    page = it.number
                    noMoreStudyTasksLiveData.postValue(it.last)
                }
                .subscribe(studyTasksLiveData, { StudyTaskTransformer.transform(it) })
    }

    ///////////////////////
    // FILTERS
    ///////////////////////

    fun observeFiltersRefreshed(lifecycleOwner: LifecycleOwner): Observable<ArrayList<StudyTaskFilterVO>> {
        return filtersLiveData.observableNotNull(lifecycleOwner)
    }

    fun observeFilterSelectedChanged(lifecycleOwner: LifecycleOwner): Observable<Int> {
        return filterSelectedChangedLiveData.observableNotNull(lifecycleOwner)
    }

    fun clearFiltersSelected() {
        // Emits one index for each item that was selected, so a single call can produce several
        // notifications.
        filterVOs.forEachIndexed { index, studyTaskFilterVO ->
            if (studyTaskFilterVO.selected) {
                studyTaskFilterVO.selected = false
                filterSelectedChangedLiveData.value = index
            }
        }
    }

    fun toggleFilterSelected(filterVO: StudyTaskFilterVO) {
        // Items are matched by comparing hashCode values, and every item whose hash matches is
        // toggled and reported.
        val hashCode = filterVO.hashCode()
        filterVOs.forEachIndexed { index, studyTaskFilterVO ->
            if (studyTaskFilterVO.hashCode() == hashCode) {
                studyTaskFilterVO.selected = !studyTaskFilterVO.selected
                filterSelectedChangedLiveData.value = index
            }
        }
    }

    private fun loadFilters() {
        // The fetched filters go through refreshFilterVOs to keep earlier selections; only
        // successful results are published to `filtersLiveData`.
        taskRepository.getTaskFilter()
                .map { refreshFilterVOs(StudyTaskTransformer.transformToFilterVO(it)) }
                .subscribeSuccess(filtersLiveData) { it.apply { filterVOs = this } }
    }

    // 根据新的 FilterVO 刷新当前选中状态 (选中的 Filter 保持选中状态)
    private fun refreshFilterVOs(newFilterVOs: List<StudyTaskFilterVO>): ArrayList<StudyTaskFilterVO> {
        // An item is marked selected when a selected old item is `sameAs` it; header items never
        // take over selection.
        newFilterVOs.forEach { newFilterVO ->
            filterVOs.forEach { oldFilterVO ->
                if (!newFilterVO.isHeader && newFilterVO.sameAs(oldFilterVO) && oldFilterVO.selected) {
                    newFilterVO.selected = true
                }
            }
        }
        // The list is cleared and refilled in place, so the same instance held in
        // `filtersLiveData` reflects the new items.
        filterVOs.clear()
        filterVOs.addAll(newFilterVOs)
        return filterVOs
    }

    /**
     * Each call returns its own LiveData; on error it still receives an empty LimitedTaskVO, so
     * observers always get a value.
     */
    fun checkLimitedTask(): LiveData<LimitedTaskVO> {
        val limitedTaskLiveData = MutableLiveData<LimitedTaskVO>()
        taskRepository.checkLimitedTask()
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribes({
                limitedTaskLiveData.value = StudyTaskTransformer.transform(it)
            }, {
                limitedTaskLiveData.value = LimitedTaskVO()
            })
        return limitedTaskLiveData
    }

    /**
     * The subject list is only cached in SubjectHelper; nothing is published to observers.
     */
    fun getSubjectData() {
        taskRepository.getSubjectData()
            .distinctUntilChanged()
            .subscribe(object : RepositorySubscriber<List<SubjectData.Item>>() {
                override fun onNext(t: List<SubjectData.Item>) {
                    SubjectHelper.cacheSubjectData(t)
                }
            })
    }

    fun getCollectionStatus(uid: String) {
    }

    /**
     * With `trySchoolBased` true, a failed lookup is retried once by calling the repository with
     * `uid` alone; a failure from that call, or any failure when the flag is false, ends as
     * `RepositoryData.error("Error", null)`.
     */
    fun getMaterialLink(uid: String, trySchoolBased: Boolean = false): LiveData<RepositoryData<MaterialLink>> {
        val liveData = MutableLiveData<RepositoryData<MaterialLink>>()
        liveData.value = RepositoryData.loading()

        taskRepository.getMaterialLink(uid, trySchoolBased)
                .doOnNext {
                    if (trySchoolBased) {
                        Log.i("SchoolBased", "getMaterialLink: ${it.downloadUrl}")
                    }
                }
                .onErrorResumeNext(io.reactivex.functions.Function {
                    if (trySchoolBased) {
                        taskRepository.getMaterialLink(uid)
                    } else {
                        // Rethrowing from the resume function passes the original error on to
                        // onError.
                        throw it
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<MaterialLink>() {
                    override fun onNext(t: MaterialLink) {
                        liveData.value = RepositoryData.success(t)
                    }

                    override fun onError(t: Throwable?) {
                        liveData.value = RepositoryData.error("Error", null)
                    }
                })
        return liveData
    }

    @SuppressLint("CheckResult")
    fun updateResViewTime(time: MaterialSaveTime) {
        // Requests without a task id are skipped; otherwise the result and any error are ignored.
        if (time.taskId.isNullOrBlank()) {
            return
        }
        val body = RequestBody.create(AbstractBaseRepository.JSON_MEDIA_TYPE, Gson().toJson(time))
        taskRepository.setMaterialUsedTime(body)
                .subscribe({}, {})
    }

    /**
     * post a query to question
     * @param content  query content
     */
    fun postQueryQuestion(uid: String, content: String, type: Int, taskId: String) {
        // Cleared first so observers can tell this submission's result from the previous one.
        querySubmitLiveData.value = null
        val queryVO = QueryVO(uid, content, type)
        taskRepository.postQuery(queryVO)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<Void>() {
                    override fun onComplete() {
                        // A successful post refreshes the summary so `solveStatusLiveData` shows
                        // the new unsolved count.
                        getTaskSummary(taskId)
                        querySubmitLiveData.value = true
                    }

                    override fun onError(t: Throwable?) {
                        querySubmitLiveData.value = false
                        if (t is ApiException) {
                            // postValue is used here, so the code may arrive after
                            // `querySubmitLiveData` has already been set to false.
                            queryPostStatusLiveData.postValue(t.statusCode)
                        }
                    }
                })
    }

    ///////////////////////
    // Material Query
    ///////////////////////

    fun postMaterialQuerySolved(questionVO: QuestionVO) {
        // The request is chosen from the current state: a solved question is marked unsolved and
        // vice versa. The local flag is flipped only after the server call completes.
        val currentSolved = questionVO.isSolved
        markSolvedLiveData.value = RepositoryData.loading()
        val observable = if (currentSolved) {
            taskRepository.markUnSolved(questionVO.uid)
        } else {
            taskRepository.markSolved(questionVO.uid)
        }
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(object : RepositorySubscriber<Void>() {
                    override fun onComplete() {
                        questionVO.isSolved = !questionVO.isSolved
                        markSolvedLiveData.value = RepositoryData.success(questionVO)
                    }

                    override fun onError(t: Throwable?) {
                        markSolvedLiveData.value = RepositoryData.error("")
                    }
                })
    }

    ///////////////////////
    // Homework Query
    ///////////////////////

    fun getQueryQuestion(uid: String, type: Int) {
        currentQueryLiveData.value = RepositoryData.loading()
        val userId = UserRepository.currentUserId
        if (userId != null) {
            val queryVO = QueryVO(uid, type = type, userId = userId)
            taskRepository.getQuery(queryVO)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map { StudyTaskTransformer.transform(it) }
                    .subscribe({
                        currentQueryLiveData.value = RepositoryData.success(it)
                    }, {
                        currentQueryLiveData.value = RepositoryData.error("error")
                    })
        }
    }

    /**
     * Here `solved` picks the request, but the cached question's flag is inverted on completion
     * whatever was sent. Success carries no data, and the summary is then reloaded.
     */
    fun postExamQuerySolved(commentId: String, questionId: String, solved: Boolean, taskId: String) {
        markSolvedLiveData.value = RepositoryData.loading()
        val observable = if (solved) {
            taskRepository.markSolved(commentId)
        } else {
            taskRepository.markUnSolved(commentId)
        }
        observable
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .subscribe(object : RepositorySubscriber<Void>() {
                    override fun onComplete() {
                        queryVOMap[questionId]?.let {
                            it.isSolved = !it.isSolved
                        }
                        markSolvedLiveData.value = RepositoryData.success(null)
                        getTaskSummary(taskId)
                    }

                    override fun onError(t: Throwable?) {
                        markSolvedLiveData.value = RepositoryData.error("")
                    }
                })
    }

    /**
     * Errors are ignored, so `solveStatusLiveData` keeps its last value when the summary request
     * fails.
     */
    fun getTaskSummary(taskId: String) {
        taskRepository.getTaskSummary(taskId).observeOn(AndroidSchedulers.mainThread())
                .map { StudyTaskTransformer.transform(it) }
                .subscribe({
                    Log.i("StudyTaskViewModel", "update summary: ${it.taskId}  ${it.unsolvedProblemNum}")
                    solveStatusLiveData.value = Pair(it.taskId, it.unsolvedProblemNum)
                }, {})
    }

    /**
     * Resets the query and solve results to null so a screen that observes again does not receive
     * an old result.
     */
    fun clearData() {
        currentQueryLiveData.value = null
        markSolvedLiveData.value = null
        markSolvedLiveData.value = null
        queryPostStatusLiveData.value = null
    }

    /**
     * Only the question map is cleared; the LiveData values stay as they are.
     */
    fun clearExamReportData() {
        queryVOMap.clear()
    }
}
