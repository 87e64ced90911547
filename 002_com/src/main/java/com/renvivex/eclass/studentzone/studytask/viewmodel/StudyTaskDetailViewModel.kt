/*
 * Exposes a study task's detail, its group report and a preview link for a group resource, each
 * fetched through TaskRepository into its own MutableLiveData of RepositoryData. The observe
 * methods turn that LiveData into RxJava streams: success values, status changes or error
 * messages. Loading the task detail both publishes the result and sets currentTaskSupportQuery.
 * The cached studyTaskVO is only set when a subscriber of observeStudyTaskDetailLoaded receives a
 * success, so updateQueryStatus has nothing to change until then. getEnsUrl and getCapsule instead
 * return a fresh LiveData on each call.
 */
package com.renvivex.eclass.studentzone.studytask.viewmodel

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.studentzone.common.observableNotNull
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.studytask.repository.TaskRepository
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.EnsModel
import com.renvivex.eclass.studentzone.repository.model.GroupReportModel
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.studytask.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskTransformer
import com.renvivex.eclass.studentzone.studytask.vo.task.StudyTaskVO
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URLEncoder

class StudyTaskDetailViewModel : BaseViewModel() {

    private val userRepository = UserRepository()

    private val taskRepository = TaskRepository()
    private val taskDetailLiveData =
        MutableLiveData<RepositoryData<StudyTaskVO>>()
    private val groupReportLiveData =
        MutableLiveData<RepositoryData<GroupReportModel>>()
    private val groupENLiveData = MutableLiveData<RepositoryData<String>>()

    /**
     * Reset on every detail load from the transformed task's supportQuery; it stays false when the
     * detail maps to null.
     */
    var currentTaskSupportQuery: Boolean = false

    var teacherId = ""
    var resourceId = ""
    var courseId = ""
    var subjectCode = ""
    var studyTaskVO: StudyTaskVO? = null

    /**
     * Besides emitting the loaded task, the map step stores it in studyTaskVO as a side effect,
     * which is the only place that field is assigned here. The data!! assumes a success state
     * always carries data.
     */
    fun observeStudyTaskDetailLoaded(lifecycleOwner: LifecycleOwner): Observable<StudyTaskVO?> {
        return taskDetailLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isSuccess() }
            .map {
                studyTaskVO = it.data!!
                this.studyTaskVO
            }
    }

    /**
     * Consecutive equal states are dropped, so two loading values in a row reach the subscriber
     * once.
     */
    fun observeStudyTaskDetailStatus(lifecycleOwner: LifecycleOwner): Observable<RepositoryData.Status> {
        return taskDetailLiveData.observableNotNull(lifecycleOwner)
            .map { it.status }
            .distinctUntilChanged()
    }

    /**
     * A null message is turned into an empty string, and a repeat of the same message right after
     * the last one is not emitted again.
     */
    fun observeStudyTaskDetailError(lifecycleOwner: LifecycleOwner): Observable<String> {
        return taskDetailLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isError() }
            .map { it.message.orEmpty() }
            .distinctUntilChanged()
    }

    fun observeGroupReportDetail(lifecycleOwner: LifecycleOwner): Observable<GroupReportModel> {
        return groupReportLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isSuccess() }
            .map { it.data!! }
    }

    fun observeGroupReportEnRes(lifecycleOwner: LifecycleOwner): Observable<String> {
        return groupENLiveData.observableNotNull(lifecycleOwner)
            .filter { it.isSuccess() }
            .map { it.data!! }
    }


    fun loadStudyTaskDetail(taskId: String) {
        // Setting loading first means status observers see the loading state before any repository
        // result arrives.
        taskDetailLiveData.value = RepositoryData.loading()

        taskRepository.getTaskDetail(taskId)
            .distinctUntilChanged()
            .subscribeFlowable(taskDetailLiveData) {
                // A null detail yields a null task value rather than an error.
                val studyTaskVO = it?.let { detail -> StudyTaskTransformer.transform(detail) }
                currentTaskSupportQuery = studyTaskVO?.supportQuery ?: false
                studyTaskVO
            }
    }

    fun loadGroupReport(taskId: String) {
        groupReportLiveData.value = RepositoryData.loading()
        taskRepository.getGroupReport(taskId)
            .distinctUntilChanged()
            .subscribeFlowable(groupReportLiveData) { it }
    }

    /**
     * The repository result is not published as-is: its accessCode is folded into a preview URL
     * string, which is what observeGroupReportEnRes emits.
     */
    fun loadGroupEnResource(courseId: String) {
        // A new header map is built on each call and passed only to this request.
        val headers = HashMap<String, String>()
        headers["app-key"] = "easiclass-pad"
        headers["Connection"] = "keep-alive"
        headers["x-app-code"] = "easiclass-android"
        headers["x-app-version"] = "2338"
        groupENLiveData.value = RepositoryData.loading()
        taskRepository.getGroupEn(courseId, headers)
            .distinctUntilChanged()
            .subscribeFlowable(groupENLiveData) {

                val accessCode = it?.accessCode
                // Avoids a double or missing slash: a host "h/" gives
                // "h/easienow/editor?type=preview", and a host "h" gives the same path after an
                // added "/".
                val host: String = if (WebServiceFactory.getCurrentHost()
                        .endsWith("/")
                ) {
                    "${WebServiceFactory.getCurrentHost()}easienow/editor?type=preview"
                } else {
                    "${WebServiceFactory.getCurrentHost()}/easienow/editor?type=preview"
                }
                val currentUser = UserRepository.getCurrentUserInfo()
                val name = currentUser?.name
                // A null or blank name is kept as-is rather than encoded, so a null name becomes
                // the text "null" in the string template, as a null accessCode or userId also
                // does.
                val encode = if (name.isNullOrBlank()) {
                    name
                } else {
                    URLEncoder.encode(name, "utf-8")
                }
                // For example, courseId "c1", accessCode "a", userId "u" and name "Ann" give
                // host&cid=c1&accessCode=a&uid=u&username=Ann.
                val result =
                    "$host&cid=$courseId&accessCode=$accessCode&uid=${currentUser?.userId}&username=$encode"
                result

            }
    }

    /**
     * Each call creates and returns its own LiveData, starting in the loading state and moving to
     * success when the repository emits on the main thread.
     */
    fun getEnsUrl(ensUid: String, preview: Boolean = false): LiveData<RepositoryData<EnsModel>> {
        val result = MutableLiveData<RepositoryData<EnsModel>>()
        result.value = RepositoryData.loading()
        taskRepository.getEnsUrl(ensUid, preview)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<EnsModel>() {
                override fun onNext(t: EnsModel) {
                    result.value = RepositoryData.success(t)
                }
            })
        return result
    }

    /**
     * Works like getEnsUrl, but also maps failures into an error state on the returned LiveData.
     */
    fun getCapsule(
        capsuleUid: String,
        type: Int
    ): LiveData<RepositoryData<EnsModel>> {
        val result = MutableLiveData<RepositoryData<EnsModel>>()
        result.value = RepositoryData.loading()
        taskRepository.getCapsuleUrl(capsuleUid, type)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<EnsModel>() {
                override fun onNext(t: EnsModel) {
                    result.value = RepositoryData.success(t)
                }

                override fun onError(t: Throwable?) {
                    // An ApiException is turned into an error state by code; any other failure is
                    // reported with its own message. Code 6465 is reported as "business_defined", every
                    // other ApiException code as "server_error".
                    if (t != null && t is ApiException) {
                        result.value = RepositoryData.error(
                            if (t.code == 6465) "business_defined" else "server_error",
                            statusCode = t.statusCode
                        )
                    } else {
                        result.value = RepositoryData.error(t?.message.orEmpty())
                    }
                }
            })
        return result
    }

    fun refreshSchoolBasedIP() {
        // Subscribes without handlers and does nothing with the result here.
        userRepository.fetchSchoolBasedIP().subscribe()
    }

    /**
     * Searches materials first and falls back to ens, taking the first item whose uid equals
     * targetId. A match gets its counts set to exactly one solved or one unsolved problem. With no
     * cached task or no match, nothing changes.
     */
    fun updateQueryStatus(questionVO: QuestionVO) {
        studyTaskVO?.let { studyTask ->
            // 查找问答题中被更改的
            val mQuestion = studyTask.materials.find { it.uid == questionVO.targetId }
                ?: studyTask.ens.find { it.uid == questionVO.targetId }
            mQuestion?.let {
                if (questionVO.isSolved) {
                    it.solvedProblemNum = 1
                    it.unsolvedProblemNum = 0
                } else {
                    it.solvedProblemNum = 0
                    it.unsolvedProblemNum = 1
                }
            }
        }
    }
}
