/*
 * Holds the state behind the study task screens: a paged task list, the filter choices, material
 * download links, question threads and a few background reports. Each load goes through
 * TaskRepository and its result lands in a MutableLiveData. The list and filter data are handed
 * out as lifecycle-bound Rx Observables that screens subscribe to. The page counter and
 * selectedFilters are shared by every list load: each response updates the page and starts a
 * filter refresh. That refresh merges the old selections into the new filter list.
 */
package com.renvivex.eclass.studentzone.studytask.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.util.Log
import com.google.gson.Gson
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.observableNotNull
import com.renvivex.eclass.studentzone.repository.AbstractBaseRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.repository.model.MaterialSaveTime
import com.renvivex.eclass.studentzone.repository.model.SubjectData
import com.renvivex.eclass.studentzone.studytask.repository.TaskRepository
import com.renvivex.eclass.studentzone.studytask.vo.task.LimitedTaskVO
import com.renvivex.eclass.studentzone.studytask.vo.task.QueryVO
import com.renvivex.eclass.studentzone.studytask.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskFilterVO
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskTransformer
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO
import com.renvivex.eclass.studentzone.studytask.vo.task.selectedCompletes
import com.renvivex.eclass.studentzone.studytask.vo.task.selectedQueryStatus
import com.renvivex.eclass.studentzone.studytask.vo.task.selectedSubjects
import com.renvivex.eclass.studentzone.studytask.vo.task.selectedTypes
import com.renvivex.eclass.studentzone.utils.SubjectHelper
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class StudyTaskViewModel : BaseViewModel() {
    private val taskRepository = TaskRepository()
    /**
     * The one working list of filter items: queries read their selections from it, and
     * replaceFilters and mergeSelectedFilters refill it in place.
     */
    private var selectedFilters: ArrayList<StudyTaskFilterVO> = arrayListOf()
    private val filtersLiveData = MutableLiveData<ArrayList<StudyTaskFilterVO>>()

    /**
     * -1 means no page has been loaded yet, because every request asks for page + 1. After each
     * response it holds that response's page number, which the first-page and more-pages streams
     * test.
     */
    private var page = -1

    //task list
    private val noMoreStudyTasksLiveData = MutableLiveData<Boolean>() //没有更多的数据
    /**
     * Carries loading, success and error states of the latest list request; the status, error and
     * data streams below are all derived from it.
     */
    private val studyTasksLiveData = MutableLiveData<RepositoryData<List<StudyTaskVO>>>()
    private val loadingLiveData = MutableLiveData<Boolean>()
    private val taskCountLiveData = MutableLiveData<Int>()

    //query question
    val queryQuestionLiveData = MutableLiveData<RepositoryData<QuestionVO>>()
    val updateQuestionLiveData = MutableLiveData<RepositoryData<QuestionVO>>()

    private val questionCache = mutableMapOf<String, QuestionVO>()

    /**
     * Reused buffer for getSelectCondition, cleared at the start of every call.
     */
    private var allSelectCondition: StringBuilder = StringBuilder()

    //region observe study task list
    fun observeFirstPageStudyTasks(lifecycleOwner: LifecycleOwner): Observable<List<StudyTaskVO>> {
        // The check reads page when a success arrives; page is set from the response before the
        // result is delivered, so page 0 results go here and later pages go to
        // observeMoreStudyTasks.
        return getStudyTasksObservable(lifecycleOwner)
                .filter { page == 0 }
    }

    fun observeMoreStudyTasks(lifecycleOwner: LifecycleOwner): Observable<List<StudyTaskVO>> {
        return getStudyTasksObservable(lifecycleOwner)
                .filter { page > 0 }
    }

    /**
     * Repeated equal flags are dropped, so observers react only when the end-of-list state flips.
     */
    fun observeNoMoreStudyTasks(lifecycleOwner: LifecycleOwner): Observable<Boolean> {
        return noMoreStudyTasksLiveData
                .observableNotNull(lifecycleOwner)
                .distinctUntilChanged()
    }

    fun observeStudyTasksStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return studyTasksLiveData
                .observableNotNull(lifecycleOwner)
                .map { it.status }
                .distinctUntilChanged()
    }

    /**
     * A null message becomes an empty string, and the same message twice in a row is emitted once.
     */
    fun observeStudyTasksError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return studyTasksLiveData
                .observableNotNull(lifecycleOwner)
                .filter { it.isError() }
                .map { it.message.orEmpty() }
                .distinctUntilChanged()
    }

    /**
     * Only successful results pass; data is assumed non-null on success, and a null would throw
     * inside the stream.
     */
    private fun getStudyTasksObservable(lifecycleOwner: LifecycleOwner): Observable<List<StudyTaskVO>> {
        return studyTasksLiveData
                .observableNotNull(lifecycleOwner)
                .filter { it.isSuccess() }
                .map { it.data!! }
    }

    fun reloadStudyTasks() {
        // Resetting to -1 makes the next request ask for page 0, which routes the result to
        // observeFirstPageStudyTasks.
        page = -1
        loadMoreStudyTasks()
    }
    //endregion

    fun getSelectCondition(): String {
        // Joins the names of selected filters with commas, e.g. selected "Math" and "English" give
        // "Math,English". With none selected the buffer is empty, index is -1 and an empty string
        // is returned.
        allSelectCondition.setLength(0)

        selectedFilters.filter { it.selected }.forEach {
            allSelectCondition.append(it.name)
            allSelectCondition.append(",")
        }
        val index = allSelectCondition.length - 1
        if (index >= 0) {
            allSelectCondition.deleteCharAt(index)
        }
        return allSelectCondition.toString()
    }

    fun loadMoreStudyTasks() {
        // Loading is published at once. The request is built from the current selections, and each
        // response is held back 400 ms before it is handled.
        studyTasksLiveData.value = RepositoryData.loading()

        // Shallow copy of the list; the filter items themselves are still the shared objects.
        val filters = ArrayList(selectedFilters)
        //重新获取第一页数据时，把page设置为-1
        taskRepository.queryTaskList(page + 1,
                filters.selectedSubjects(),
                filters.selectedCompletes(),
                filters.selectedTypes(),
                filters.selectedQueryStatus())
                .delay(400L, TimeUnit.MILLISECONDS)
                .doOnNext {
                    //每次加载任务后刷新筛选项
                    loadFilters()
                    // The next call requests this number + 1, e.g. a response numbered 2 makes the
                    // following load ask for page 3.
                    page = it.number
                    // The response's last flag drives observeNoMoreStudyTasks; posted because this
                    // may run off the main thread.
                    noMoreStudyTasksLiveData.postValue(it.last)
                }
                .subscribeFlowable(studyTasksLiveData) { it?.let { data -> StudyTaskTransformer.transform(data) } }
    }

    //region observe filter
    fun observeFilters(lifecycleOwner: LifecycleOwner): Observable<ArrayList<StudyTaskFilterVO>> {
        // Emits the merged filter list produced by loadFilters after each task page response.
        return filtersLiveData.observableNotNull(lifecycleOwner)
    }
    //endregion

    fun hasSelectedFilter() = selectedFilters.any { it.selected }

    /**
     * Refills the existing list object rather than replacing it, so a reference obtained from
     * getSelectedFilters keeps seeing the current filters.
     */
    fun replaceFilters(filterVOList: ArrayList<StudyTaskFilterVO>) {
        selectedFilters.clear()
        selectedFilters.addAll(filterVOList)
    }

    /**
     * Returns the working list itself, not a copy; changes made by the caller affect the next
     * query.
     */
    fun getSelectedFilters(): ArrayList<StudyTaskFilterVO> {
        return selectedFilters
    }

    //region download material file
    /**
     * 获取资源下载地址
     */
    fun getMaterialLink(uid: String, isDownload: Boolean = false): LiveData<RepositoryData<MaterialLink>> {
        // A fresh LiveData per call, already in the loading state when returned.
        var liveData = MutableLiveData<RepositoryData<MaterialLink>>().also {
            it.value = RepositoryData.loading()
        }

        taskRepository.getMaterialLink(uid, isDownload)
                .doOnNext {
                    if (isDownload) {
                        //记录下载地址
                        Log.i("SchoolBased","getMaterialLink: ${it.downloadUrl}")
                    }
                }
                .onErrorResumeNext { t: Throwable ->
                    if (isDownload) {
                        // A failed download lookup falls back to the capsule URL, with a null
                        // showUrl giving an empty downloadUrl. For non-download lookups the error
                        // is passed on unchanged.
                        taskRepository.getCapsuleUrl(uid, 0).map { ens -> MaterialLink().apply { downloadUrl = ens.showUrl.orEmpty() } }
                    } else {
                        Flowable.error(t)
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<MaterialLink>() {
                    override fun onNext(t: MaterialLink) {
                        liveData.value = RepositoryData.success(t)
                    }

                    override fun onError(throwable: Throwable?) {
                        // Any failure, including a failed fallback, ends as a generic error.
                        liveData.value = RepositoryData.error("Error")
                    }
                })

        return liveData
    }
    //endregion

    //region fetch filters
    private fun loadFilters() {
        // Fetches the filter definitions after every task page response. It converts them to
        // filter items and carries over the user's current selections before publishing.
        taskRepository.getTaskFilter()
                .map {
                    mergeSelectedFilters(StudyTaskTransformer.transformToFilterVO(it))
                }
                .subscribeSuccess(filtersLiveData) { it?.apply { selectedFilters = this } }
    }

    /**
     * A new non-header item becomes selected when any old selected item is sameAs it. Example: old
     * "Math" selected, new "Math" unselected, so the new one becomes selected. Selections with no
     * match in the new list are dropped. The working list is then refilled with the new items and
     * returned.
     */
    private fun mergeSelectedFilters(list: List<StudyTaskFilterVO>): ArrayList<StudyTaskFilterVO> {
        list.forEach {vo ->
            selectedFilters.forEach {
                if (!vo.isHeader && vo.sameAs(it) && it.selected) {
                    vo.selected = true
                }
            }
        }
        selectedFilters.clear()
        selectedFilters.addAll(list)
        return selectedFilters
    }

    //endregion

    //region check limited task
    fun checkLimitedTask(): LiveData<LimitedTaskVO> {
        // A new LiveData per call. On error it receives an empty LimitedTaskVO, so observers still
        // get a value.
        val data = MutableLiveData<LimitedTaskVO>()
        taskRepository.checkLimitedTask().toObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        data.value = StudyTaskTransformer.transform(it)
                    },
                    onError = {
                        data.value = LimitedTaskVO()
                    }
                )
        return data
    }
    //endregion

    fun getSubjectData() {
        // The subject list is only stored through SubjectHelper; nothing is published to
        // observers.
        taskRepository.getSubjectData()
                .subscribe(object : RepositorySubscriber<List<SubjectData.Item>>() {
                    override fun onNext(t: List<SubjectData.Item>) {
                        SubjectHelper.saveSubjects(t)
                    }
                })
    }

    @SuppressLint("CheckResult")
    fun updateResViewTime(time: MaterialSaveTime) {
        // Without a task id nothing is sent.
        if (time.taskId.isNullOrBlank()) {
            return
        }
        // The whole MaterialSaveTime is serialized with Gson into a JSON request body using the
        // repository's media type.
        val toJson: RequestBody = AbstractBaseRepository.jsonMediaType.
            let { mediaType ->
                Gson().toJson(time).let { content -> content.toRequestBody(mediaType) }
            }
        // The result and any error are ignored.
        taskRepository.setMaterialUsedTime(toJson)
            .subscribe(
                { },
                { }
            )
    }

    fun toggleSolved(questionVO: QuestionVO) {
        // The current state picks the call: a solved question is marked unsolved and vice versa.
        val isSolved = questionVO.isSolved
        updateQuestionLiveData.value = RepositoryData.loading()
        val result = if (isSolved) {
            taskRepository.markQueryUnSolved(questionVO.uid)
        } else {
            taskRepository.markQuerySolved(questionVO.uid)
        }

        result.observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<Void>() {
                    override fun onComplete() {
                        // The local flag flips only after the server completes, so on error the
                        // question object keeps its old state.
                        questionVO.isSolved = !questionVO.isSolved
                        updateQuestionLiveData.value = RepositoryData.success(questionVO)
                    }

                    override fun onError(throwable: Throwable?) {
                        updateQuestionLiveData.value = RepositoryData.error("")
                    }
                })
    }

    fun getQueryQuestion(uid: String, page: Int) {
        queryQuestionLiveData.value = RepositoryData.loading()
        // Questions are queried for the given uid as a file comment, scoped to the cached user id.
        val queryVO = QueryVO(targetId = uid, commentType = QueryVO.getTYPE_FILE(), userId = UserRepository.getCachedUserId())
        taskRepository.queryQuestions(queryVO)
            .observeOn(AndroidSchedulers.mainThread())
            .map { list -> StudyTaskTransformer.transform(list) }
            .subscribe(
                { data ->
                    queryQuestionLiveData.value = RepositoryData.success(data)
                },
                {
                    // The conversion runs on the main thread after observeOn, and its failures
                    // also end here as an error.
                    queryQuestionLiveData.value = RepositoryData.error("error")
                }
            )
    }

    @SuppressLint("CheckResult")
    fun getTaskSummary(taskId: String) {
        // The converted summary is only logged; errors are swallowed.
        taskRepository.getTaskSummary(taskId)
            .observeOn(AndroidSchedulers.mainThread())
            .map { data -> StudyTaskTransformer.transform(data) }
            .subscribe(
                { data ->
                    Log.i("StudyTaskViewModel", "update summary: ${data.taskId}  ${data.unsolvedProblemNum}")
                },
                {}
            )
    }

    fun clearQuestionData() {
        // Resets the question results to null so a later screen does not start from the previous
        // question's data.
        queryQuestionLiveData.value = null
        updateQuestionLiveData.value = null
        updateQuestionLiveData.value = null
        taskCountLiveData.value = null
    }

}
