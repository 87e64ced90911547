/*
 * Task-related data access for the student client. Each public method takes a remote call from
 * WebServiceFactory, passes it through getNetworkBoundData inherited from BaseRepository, and
 * returns the resulting Flowable. Only the task list also touches the local database. While
 * cacheFirst is true, a first-page request is paired with a Flowable read from the task DAO of
 * StudentDBHelper. The first successful first-page response then overwrites the stored tasks and
 * clears cacheFirst, so later first-page queries get an empty local source. Request bodies come
 * either from a Gson-serialized view object or from a caller-supplied JSON string.
 */
package com.renvivex.eclass.studentzone.studytask.repository

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.repository.AbstractBaseRepository
import com.renvivex.eclass.studentzone.repository.BaseRepository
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
import com.renvivex.eclass.studentzone.repository.model.TaskInteractionModel
import com.renvivex.eclass.studentzone.repository.model.TaskSummaryModel
import com.renvivex.eclass.studentzone.repository.model.TaskWrapData
import com.renvivex.eclass.studentzone.repository.model.task.UnReadMsgModel
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.studytask.vo.task.QueryQuestionVO
import com.renvivex.eclass.studentzone.studytask.vo.task.QueryVO
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class TaskRepository : BaseRepository() {
    /**
     * Shared across calls and threads. It stays true until a first-page request that read the
     * cache gets a successful response, and after that the database is no longer offered as the
     * local source.
     */
    @Volatile
    private var cacheFirst: Boolean = true

    /**
     * Local source that completes at once without emitting anything. It is used whenever the cache
     * should not be consulted.
     */
    private val localDataSource = Flowable.create<TaskWrapData>(
        { it.onComplete() }, BackpressureStrategy.ERROR
    )


    //region 任务信息
    /**
     * 作业列表数据
     */
    fun queryTaskList(page: Int, courseUId: String?, subjectUid: String?, classUid: String?, searchName: String?): Flowable<TaskWrapData> {
        // Only page 0 may use the cache. For example, page 1 always gets localDataSource, even
        // while cacheFirst is still true.
        val localFirst = cacheFirst && page == 0
        val localObservable = if (localFirst) getDBTaskList() else this.localDataSource

        // Blank filter ids are sent as empty strings. A blank searchName is instead passed as null
        // for soluteStatus.
        return getNetworkBoundData(
            WebServiceFactory.instance.getTask(
                page,
                if (courseUId.isNullOrBlank()) "" else courseUId,
                if (subjectUid.isNullOrBlank()) "" else subjectUid,
                if (classUid.isNullOrBlank()) "" else classUid,
                soluteStatus = if (searchName.isNullOrBlank()) null else searchName
            ).doOnNext {
                // The database is rewritten only by a request that also read from it, and only on
                // success. Failed responses and later-page responses leave the stored list
                // untouched.
                if (localFirst && it.isSuccessful) {
                    // Set before saving, so later calls on this repository no longer read the
                    // cache. A successful response with null data still clears the flag without
                    // writing anything.
                    cacheFirst = false
                    it.data?.let { taskWrapData ->
                        val database = StudentDBHelper.instance.getDatabase()
                        val taskDao = database?.taskDao()
                        val taskList = taskWrapData.taskList
                        // An empty or null server list deletes the stored tasks instead of saving
                        // nothing, so the cache matches the server.
                        if (taskList.isNullOrEmpty()) {
                            taskDao?.deleteTasks()
                        } else {
                            taskDao?.saveTasks(taskList)
                        }
                    }
                }
            }, localObservable
        )
    }

    private fun getDBTaskList(): Flowable<TaskWrapData> {
        return Flowable.create<TaskWrapData>({
            try {
                val database = StudentDBHelper.instance.getDatabase()
                val taskDao = database?.taskDao()
                val taskList = mutableListOf<TaskInfo>()
                // A null database or DAO yields an empty list rather than an error.
                if (taskDao != null) {
                    taskList.addAll(taskDao.queryTasks().orEmpty())
                }
                val taskWrapData = TaskWrapData()

                // number marks whether anything was cached: -1 for no stored tasks, 0 otherwise.
                // For example, three stored tasks give 0.
                taskWrapData.number = if (taskList.isEmpty()) -1 else 0
                taskWrapData.taskList = taskList
                it.onNext(taskWrapData)
            } catch (e: Exception) {
                // Any database exception ends the local stream without emitting or raising an
                // error.
                it.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }

    fun getTaskFilter(): Flowable<TaskFilter> {
        return getNetworkBoundData(WebServiceFactory.instance.getTaskFilter())
    }


    fun getTaskDetail(taskId: String): Flowable<TaskDetail> {
        return getNetworkBoundData(WebServiceFactory.instance.getTaskDetail(taskId))
    }

    fun getGroupReport(taskId: String): Flowable<GroupReportModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getGroupReport(taskId))
    }

    //endregion

    //region En白板
    fun getGroupEn(courseId: String, headers: Map<String, String>): Flowable<GroupEnResModel> {
        // The caller-supplied headers are forwarded unchanged to the En request.
        return getNetworkBoundData(WebServiceFactory.instance.getGroupEN(courseId, headers))
    }
    //endregion

    //region ens
    fun getEnsUrl(ensUid: String, preview: Boolean): Flowable<EnsModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getEnsUrl(ensUid, preview))
    }

    fun getCapsuleUrl(ensUid: String, preview: Int): Flowable<EnsModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getCapsuleUrl(ensUid, preview))
    }

    fun getMaterialLink(uid: String, isSchool: Boolean = false): Flowable<MaterialLink> {
        // School-based materials go through a separate, nullable service instance. When it is
        // absent, the flow fails with ApiException code -19 rather than throwing on null.
        val netDataFlowable = if (isSchool) {
            // 学校课堂
            val schoolBaseInstance = WebServiceFactory.schoolBaseInstance
            schoolBaseInstance?.getSchoolBasedMaterialLink(uid) ?: Flowable.error(
                ApiException(
                    code = -19
                )
            )
        } else {
            WebServiceFactory.instance.getMaterialLink(uid)
        }
        return getNetworkBoundData(netDataFlowable)
    }

    fun setMaterialUsedTime(requestBody: RequestBody): Flowable<Void>{
        return getNetworkBoundData(WebServiceFactory.instance.setMaterialUsedTime(requestBody))
    }
    //endregion

    //region 题库
    fun getSubjectData(): Flowable<List<SubjectData.Item>> {
        return getNetworkBoundData(WebServiceFactory.instance.getSubjectData())
    }

    /**
     * Solved and unsolved marks use separate endpoints keyed by the same resId, and neither
     * carries a response body.
     */
    fun markQuerySolved(resId: String): Flowable<Void> {
        return getNetworkBoundData(WebServiceFactory.instance.markQuerySolved(resId))
    }

    fun markQueryUnSolved(resId: String): Flowable<Void> {
        return getNetworkBoundData(WebServiceFactory.instance.markQueryUnSolved(resId))
    }

    fun queryQuestions(query: QueryVO): Flowable<List<QueryModel>> {
        // The endpoint expects a params list, so the single query is wrapped in a QueryQuestionVO
        // and serialized with Gson into a JSON body.
        val queryQuestionVO = QueryQuestionVO()
        queryQuestionVO.params.add(query)

        val json = Gson().toJson(queryQuestionVO)
        val body = json.toRequestBody(AbstractBaseRepository.jsonMediaType)
        return getNetworkBoundData(WebServiceFactory.instance.getQueryQuestion(body))
    }
    //endregion

    //region 任务小结
    fun getTaskSummary(taskId: String): Flowable<TaskSummaryModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getTaskSummery(taskId))
    }
    //endregion

    //region 限时发布任务
    fun checkLimitedTask(): Flowable<LimitedTask> {
        return getNetworkBoundData(WebServiceFactory.instance.checkLimitedTask())
    }
    //endregion

    fun putTaskRead(postBody : String) : Flowable<Void> {
        // postBody must already be JSON text. It is sent as-is with the shared JSON media type.
        val body = postBody.toRequestBody(AbstractBaseRepository.jsonMediaType)

        return getNetworkBoundData(WebServiceFactory.instance.putTaskRead(body))
    }

    fun getTaskInteractionInfo(taskId: String): Flowable<TaskInteractionModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getTaskInteractionInfo(taskId))
    }

    fun getUnreadMsg(taskId: String) : Flowable<UnReadMsgModel> {
        return getNetworkBoundData(WebServiceFactory.instance.getUnreadMsg(taskId))
    }
}
