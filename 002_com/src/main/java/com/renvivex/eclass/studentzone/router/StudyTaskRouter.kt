/*
 * Maps study-task actions to concrete screens and view models. Each start method forwards its
 * arguments to one activity's launcher, using the Context held from construction. Each query
 * method gets a view model for the given fragment through BaseRouter's getViewModel and observes
 * the returned LiveData with that fragment as lifecycle owner. Results therefore reach callers
 * through the callback rather than as a return value. They may arrive more than once, and only
 * while the fragment's lifecycle lets LiveData deliver.
 */
package com.renvivex.eclass.studentzone.router

import android.content.Context
import android.support.v4.app.Fragment

import com.renvivex.eclass.studentzone.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.ui.activity.StudyTaskDetailActivity
import com.renvivex.eclass.studentzone.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.ui.activity.task.paper.TaskPaperReportActivity
import com.renvivex.eclass.studentzone.viewmodel.RecommendAnswerViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.viewmodel.StudyTaskViewModel

class StudyTaskRouter(private val context: Context) : BaseRouter(), IStudyTask {

    override fun startTaskDetailActivity(taskId: String, paper: Boolean, subjectName: String) {
        StudyTaskDetailActivity.startMe(context, taskId, paper = paper, subjectName = subjectName)
    }

    override fun startTaskPaperReportActivity(taskId: String) {
        TaskPaperReportActivity.start(context, taskId)
    }

    override fun startTaskReportActivity(taskId: String, recommendId: String?, subjectName: String?) {
        QuestionDetailActivity.startMe(context, taskId = taskId, recommendId = recommendId, subjectName = subjectName)
    }

    /**
     * The material type is converted to an integer code before launch, and uid is passed on as the
     * activity's qid argument.
     */
    override fun startTaskResourcesActivity(resUrl: String, materialType: IStudyTask.MaterialType, taskId: String, resName: String?, uid: String, isSupportQuery: Boolean) {
        TaskResShowActivity.start(context, resUrl, getResourceType(materialType), taskId, qid = uid, showTitle = resName, supportQuery = isSupportQuery)
    }

    /**
     * Writes the flag into the detail view model tied to this fragment, so other code using that
     * same view model sees the new value.
     */
    override fun setCurrentTaskSupportQuery(fragment: Fragment, supportQuery: Boolean) {
        getStudyTaskDetailViewModel(fragment).apply {
            setCurrentTaskSupportQuery(supportQuery)
        }
    }

    /**
     * The callback fires for each emission that carries non-null data; a null response or null
     * data is dropped silently, so the caller may never hear back.
     */
    override fun getTaskDoneStatusSync(fragment: Fragment, queryTaskId: String, callback: TaskDoneStatusCallback) {
        getRecommendAnswerViewModel(fragment).getTaskDoneStatus(queryTaskId).observe(fragment) {
            it?.data?.let {
                callback(it)
            }
        }
    }

    /**
     * Unlike the other lookups, this forwards null to the callback when the response, its data or
     * the download URL is missing, so callers must handle a null URL.
     */
    override fun getTaskMaterialUrlSync(fragment: Fragment, uid: String, callback: TaskUrlCallback) {
        getStudyTaskViewModel(fragment).getMaterialLink(uid).observe(fragment) {
            callback(it?.data?.downloadUrl)
        }
    }

    /**
     * Only a non-null showUrl reaches the callback; missing responses are ignored.
     */
    override fun getTaskENUrlSync(fragment: Fragment, enUid: String, callback: TaskUrlCallback) {
        getStudyTaskDetailViewModel(fragment).getEnsUrl(enUid).observe(fragment) {
            it?.data?.showUrl?.let {
                callback(it)
            }
        }
    }

    private fun getStudyTaskViewModel(fragment: Fragment) =
            getViewModel(fragment, StudyTaskViewModel::class.java)

    private fun getStudyTaskDetailViewModel(fragment: Fragment) =
            getViewModel(fragment, StudyTaskDetailViewModel::class.java)

    private fun getRecommendAnswerViewModel(fragment: Fragment) =
            getViewModel(fragment, RecommendAnswerViewModel::class.java)

    // Resource type codes passed on to TaskResShowActivity
    private fun getResourceType(materialType: IStudyTask.MaterialType): Int {
        // Example: AUDIO yields 4 and JUDAO yields 7, while any type not listed here falls through
        // to 2.
        return when (materialType) {
            IStudyTask.MaterialType.VIDEO -> 1
            IStudyTask.MaterialType.AUDIO -> 4
            IStudyTask.MaterialType.PICTURE -> 3
            IStudyTask.MaterialType.ENOW -> 5
            IStudyTask.MaterialType.CAPSULE -> 6
            IStudyTask.MaterialType.JUDAO -> 7
            else -> 2
        }
    }
}
