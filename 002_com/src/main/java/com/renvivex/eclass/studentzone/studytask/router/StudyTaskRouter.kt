/*
 * Routes study-task requests from the IStudyTask interface to this module's view models and
 * screens. Requests that need state go to StudyTaskViewModel or StudyTaskDetailViewModel. Those
 * are fetched through BaseRouter helpers scoped to either a Fragment or a FragmentActivity,
 * depending on the overload the argument selects. Requests that open screens call static starters
 * on TaskResShowActivity and StudyTaskDetailActivity, with material types turned into integer
 * codes by getMaterialTypeCode. The currentTaskSupportQuery flag on the detail view model is the
 * one value both written and read here: setTaskFragmentVisible writes it through the fragment
 * scope, and isTaskEnabled reads it through the activity scope.
 */
package com.renvivex.eclass.studentzone.studytask.router

import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.renvivex.eclass.studentzone.router.BaseRouter
import com.renvivex.eclass.studentzone.router.IStudyTask
import com.renvivex.eclass.studentzone.studytask.ui.activity.StudyTaskDetailActivity
import com.renvivex.eclass.studentzone.studytask.ui.activity.TaskResShowActivity
import com.renvivex.eclass.studentzone.studytask.ui.fragment.StudyTaskFragment
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskDetailViewModel
import com.renvivex.eclass.studentzone.studytask.viewmodel.StudyTaskViewModel
import com.renvivex.eclass.studentzone.studytask.vo.task.MaterialVO

class StudyTaskRouter : BaseRouter(), IStudyTask {

    override fun setTaskFragmentVisible(fragment: Fragment, visible: Boolean) {
        // Stores the visibility on the fragment-scoped detail view model; the router itself keeps
        // no state.
        getTaskDetailViewModel(fragment).currentTaskSupportQuery = visible
    }

    override fun isTaskEnabled(context: Context): Boolean {
        // Precondition: context must be a FragmentActivity, otherwise the cast throws
        // ClassCastException; openTask has the same requirement.
        return getTaskDetailViewModel(context as FragmentActivity).currentTaskSupportQuery
    }

    override fun openTask(context: Context, taskId: String) {
        // Nothing is returned; loading the detail is left to the activity-scoped view model.
        getTaskDetailViewModel(context as FragmentActivity).loadStudyTaskDetail(taskId)
    }

    override fun getFragment(): Fragment {
        // Returns a new fragment on every call, so callers get no shared instance.
        return StudyTaskFragment()
    }

    /**
     * The callback runs on every non-loading value the LiveData emits while the fragment is alive,
     * not just once. It receives an empty text when no download URL is present.
     */
    override fun loadTasks(fragment: Fragment, uid: String, callback: (String) -> Unit) {
        getTaskViewModel(fragment).getMaterialLink(uid).observe(fragment, Observer { data ->
            data?.let {
                if (!data.isLoading()) {
                    callback(data.data?.downloadUrl ?: "")
                }
            }
        })
    }

    override fun queryTaskStatus(fragment: Fragment, enUid: String, callback: (String) -> Unit) {
        // Unlike loadTasks, the callback is skipped when data or showUrl is null; it runs on each
        // non-loading emission, and every call adds another observer tied to the fragment's
        // lifecycle.
        getTaskDetailViewModel(fragment).getEnsUrl(enUid).observe(fragment, Observer { data ->
            data?.let {
                if (!data.isLoading()) {
                    data.data?.showUrl?.let(callback)
                }
            }
        })
    }

    override fun openMaterial(context: Context, material: IStudyTask.Material) {
        TaskResShowActivity.startMaterial(context, toMaterialVO(material))
    }

    override fun openTaskList(fragmentActivity: FragmentActivity) {
        // Only triggers the subject load on the activity-scoped view model; no result comes back
        // here.
        getTaskViewModel(fragmentActivity).getSubjectData()
    }

    override fun startTaskResourcesActivity(
        context: Context,
        resUrl: String,
        materialType: IStudyTask.MaterialType,
        taskId: String,
        order: Int,
        resName: String,
        playDirect: Boolean,
        uid: String,
        supportCollection: Boolean,
        subjectName: String,
        enWareId: String
    ) {
        // The material type becomes its integer code; all other arguments pass through unchanged
        // and in the same order.
        TaskResShowActivity.startTaskResources(
            context,
            resUrl,
            getMaterialTypeCode(materialType),
            taskId,
            order,
            resName,
            playDirect,
            uid,
            supportCollection,
            subjectName,
            enWareId
        )
    }

    override fun startTaskDetailActivity(
        context: Context,
        taskId: String,
        subjectCode: String,
        order: Int,
        isLimited: Boolean,
        taskName: String,
        courseId: String?,
        teacherId: String?,
        subjectName: String?,
        originId: String?
    ) {
        // A null subjectName is passed on as empty text.
        StudyTaskDetailActivity.startTaskDetail(context, taskId, taskName, subjectName ?: "", teacherId, subjectCode)
    }

    /**
     * The overloads choose the scope by the argument's static type: a Fragment uses
     * getFragmentViewModel, and a FragmentActivity uses getActivityViewModel.
     */
    private fun getTaskViewModel(fragment: Fragment): StudyTaskViewModel {
        return getFragmentViewModel(fragment, StudyTaskViewModel::class.java)
    }

    private fun getTaskViewModel(activity: FragmentActivity): StudyTaskViewModel {
        return getActivityViewModel(activity, StudyTaskViewModel::class.java)
    }

    private fun getTaskDetailViewModel(fragment: Fragment): StudyTaskDetailViewModel {
        return getFragmentViewModel(fragment, StudyTaskDetailViewModel::class.java)
    }

    private fun getTaskDetailViewModel(activity: FragmentActivity): StudyTaskDetailViewModel {
        return getActivityViewModel(activity, StudyTaskDetailViewModel::class.java)
    }

    private fun toMaterialVO(material: IStudyTask.Material): MaterialVO {
        return MaterialVO(
            resUrl = material.resUrl,
            type = getMaterialTypeCode(material.materialType),
            taskId = material.taskId,
            order = material.order,
            resName = material.resName,
            playDirect = material.playDirect,
            uid = material.uid,
            isSupportQuery = material.isSupportQuery,
            subjectName = material.subjectName,
            enWareId = material.enWareId
        ).apply {
            // Properties the MaterialVO constructor does not take are copied afterwards in apply,
            // so the returned object carries these fields too.
            this.originId = material.originId
            this.isFromCollection = material.isFromCollection
            this.isSupportCollection = material.isSupportCollection
            this.teacherId = material.teacherId
            this.subjectCode = material.subjectCode
            this.resourceId = material.resourceId
            this.originType = material.originType
            this.sourceType = material.sourceType
        }
    }

    /**
     * Because this when is an expression with no else branch, it must cover every MaterialType, so
     * a new constant will not compile until it gets a code; PDF and UNKNOWN both map to 2, and
     * VIDEO maps to 1.
     */
    private fun getMaterialTypeCode(type: IStudyTask.MaterialType): Int {
        return when (type) {
            IStudyTask.MaterialType.FILE, IStudyTask.MaterialType.DOC, IStudyTask.MaterialType.PPT,
            IStudyTask.MaterialType.XLSX, IStudyTask.MaterialType.PDF, IStudyTask.MaterialType.UNKNOWN -> 2
            IStudyTask.MaterialType.AUDIO -> 4
            IStudyTask.MaterialType.VIDEO -> 1
            IStudyTask.MaterialType.PICTURE -> 3
            IStudyTask.MaterialType.ENOW -> 5
            IStudyTask.MaterialType.CAPSULE -> 6
            IStudyTask.MaterialType.JUDAO -> 7
        }
    }
}
