/*
 * Wraps the task, material and query endpoints as Flowables, each handed to getNetworkBoundData
 * from BaseRepository. Only the task list pairs its remote stream with a local one. On the first
 * successful page-0 load, that local stream reads cached tasks from the database, and the server
 * result is written back to that table. The dbTaskRequired flag is the only state the calls share:
 * it decides whether a task-list request touches the cache, and one successful first page turns it
 * off for this repository instance.
 */
package com.renvivex.eclass.studentzone.repository

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.repository.db.StudentDBHelper
import com.renvivex.eclass.studentzone.repository.model.EnsModel
import com.renvivex.eclass.studentzone.repository.model.GroupEnResModel
import com.renvivex.eclass.studentzone.repository.model.GroupReportModel
import com.renvivex.eclass.studentzone.repository.model.LimitedTask
import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.repository.model.QueryModel
import com.renvivex.eclass.studentzone.repository.model.SubjectData
import com.renvivex.eclass.studentzone.repository.model.TaskDetail
import com.renvivex.eclass.studentzone.repository.model.TaskFilter
import com.renvivex.eclass.studentzone.repository.model.TaskInfo
import com.renvivex.eclass.studentzone.repository.model.TaskSummaryModel
import com.renvivex.eclass.studentzone.repository.model.TaskWrapData
import com.renvivex.eclass.studentzone.repository.remote.WebService
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.vo.task.QueryQuestionVO
import com.renvivex.eclass.studentzone.vo.task.QueryVO

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

import okhttp3.RequestBody

class TaskRepository : BaseRepository() {

    /**
     * Marked volatile because it is written inside the network callback and read by later calls,
     * possibly from other threads.
     */
    @Volatile
    private var dbTaskRequired = true

    fun getTaskList(
        page: Int = 0,
        subjectCodes: String? = null,
        completes: String? = null,
        types: String? = null,
        queryStatus: String? = null
    ): Flowable<TaskWrapData> {
        // Only the first page of the first request is served from and cached to the database
        val needDBOper = dbTaskRequired && page == 0
        // For later pages, or once the cache has been refreshed, the local side is an empty
        // stream, so only the server result is used.
        val local = if (needDBOper) {
            getDBTaskList()
        } else {
            localDataSource
        }
        // Blank filter strings become null, so "" and " " reach the web service the same way as an
        // omitted filter.
        val remote = WebServiceFactory.instance.getTask(
            page,
            subjectCodes?.takeIf { it.isNotBlank() },
            completes?.takeIf { it.isNotBlank() },
            types?.takeIf { it.isNotBlank() },
            queryStatus = queryStatus?.takeIf { it.isNotBlank() }
        ).doOnNext {
            // A failed response or a later page leaves the flag set, so the next page-0 request
            // reads and writes the cache again.
            if (!needDBOper || !it.isSuccessful) {
                return@doOnNext
            }
            // Cleared before the null check, so even a successful response with no data stops
            // later requests from using the database.
            dbTaskRequired = false
            val data = it.data
            if (data != null) {
                val dao = StudentDBHelper.getDb()?.taskDao()
                // A null or empty server list clears the table, so an empty task list is not
                // answered by stale cached tasks on the next first load.
                if (data.taskList.isNullOrEmpty()) {
                    dao?.clear()
                } else {
                    dao?.insertLatestData(data.taskList ?: return@doOnNext)
                }
            }
        }
        return getNetworkBoundData(remote, local)
    }

    /**
     * Runs the database query only when subscribed. number is -1 when nothing is cached and 0
     * otherwise. For example, three stored rows give number 0 and three tasks, while a null
     * database gives an empty list and -1. Any exception ends the stream without an item.
     */
    private fun getDBTaskList(): Flowable<TaskWrapData> {
        return Flowable.create({ emitter ->
            try {
                val dao = StudentDBHelper.getDb()?.taskDao()
                val list = mutableListOf<TaskInfo>()
                dao?.let {
                    list.addAll(it.getAllTask())
                }
                val wrapData = TaskWrapData()
                wrapData.number = if (list.isEmpty()) -1 else 0
                wrapData.taskList = list
                emitter.onNext(wrapData)
            } catch (e: Exception) {
                emitter.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }

    /**
     * Completes at once with no item, so its ERROR backpressure strategy never comes into play.
     */
    private val localDataSource =
        Flowable.create<TaskWrapData>({ emitter -> emitter.onComplete() }, BackpressureStrategy.ERROR)

    /**
     * These methods pass only a remote stream, so their results are never cached.
     */
    fun getTaskFilter(): Flowable<TaskFilter> {
        return getNetworkBoundData(
            remote = WebServiceFactory.instance.getTaskFilter()
        )
    }

    fun getTaskDetail(taskId: String): Flowable<TaskDetail> {
        return getNetworkBoundData(
            remote = WebServiceFactory.instance.getTaskDetail(taskId)
        )
    }

    fun getGroupReport(taskId: String): Flowable<GroupReportModel> {
        return getNetworkBoundData(
            remote = WebServiceFactory.instance.getGroupReport(taskId)
        )
    }

    fun getGroupEnResource(courseId: String, headers: Map<String, String>): Flowable<GroupEnResModel> {
        return getNetworkBoundData(
            remote = WebServiceFactory.instance.getGroupEN(courseId, headers)
        )
    }

    fun getEnsUrl(ensUid: String, preview: Boolean = false): Flowable<EnsModel> {
        return getNetworkBoundData(
            remote = WebServiceFactory.instance.getEnsUrl(ensUid, preview)
        )
    }


    fun getCapsuleUrl(ensUid: String, type: Int): Flowable<EnsModel> {
        return getNetworkBoundData(
            WebServiceFactory.instance.getCapsuleUrl(ensUid, type)
        )
    }

    /**
     * When the school-based instance is null, the stream fails with ApiException code -19 and no
     * request is made.
     */
    fun getMaterialLink(uid: String, fromSchoolBased: Boolean = false): Flowable<MaterialLink> {
        val remote = if (fromSchoolBased) {
            WebServiceFactory.getSchoolBaseInstance()?.getSchoolBasedMaterialLink(uid)
                ?: Flowable.error<WebService.Response<MaterialLink>>(ApiException(errCode = -19))
        } else {
            WebServiceFactory.instance.getMaterialLink(uid)
        }
        return getNetworkBoundData(
            remote
        )
    }

    fun setMaterialUsedTime(requestBody: RequestBody): Flowable<Void> {
        return getNetworkBoundData(
            WebServiceFactory.instance.setMaterialUsedTime(requestBody)
        )
    }

    fun getSubjectData(): Flowable<List<SubjectData.Item>> {
        return getNetworkBoundData(WebServiceFactory.instance.getSubjectData())
    }

    fun postQuery(query: QueryVO): Flowable<Void> {
        // The QueryVO is serialized to JSON with Gson and sent with the media type declared in
        // BaseRepository.
        val body = RequestBody.create(JSON_MEDIA_TYPE, Gson().toJson(query))
        return getNetworkBoundData(WebServiceFactory.instance.commitQueryQuestion(body))
    }

    fun markSolved(resId: String): Flowable<Void> {
        return getNetworkBoundData(WebServiceFactory.instance.markQuerySolved(resId))
    }

    fun markUnSolved(resId: String): Flowable<Void> {
        return getNetworkBoundData(WebServiceFactory.instance.markQueryUnSolved(resId))
    }

    fun getQuery(query: QueryVO): Flowable<List<QueryModel>> {
        // The single query is put into the params list of a QueryQuestionVO, so the server
        // receives the wrapper object rather than the bare query.
        val vo = QueryQuestionVO().apply {
            params.add(query)
        }
        val body = RequestBody.create(JSON_MEDIA_TYPE, Gson().toJson(vo))
        return getNetworkBoundData(WebServiceFactory.instance.getQueryQuestion(body))
    }

    fun getTaskSummary(taskId: String): Flowable<TaskSummaryModel> {
        // The service method is spelled getTaskSummery and is called as it stands.
        return getNetworkBoundData(WebServiceFactory.instance.getTaskSummery(taskId))
    }

    fun checkLimitedTask(): Flowable<LimitedTask> {
        return getNetworkBoundData(WebServiceFactory.instance.checkLimitedTask())
    }
}
