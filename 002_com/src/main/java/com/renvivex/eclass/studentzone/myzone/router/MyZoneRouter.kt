/*
 * Gives the My Zone module's entry points: it builds the zone fragment, starts its activities, and
 * passes collection requests to a CollectionViewModel that it gets from the caller's activity.
 * Results come back through callbacks fed by LiveData observers tied to that activity's lifecycle.
 * Any state shared between calls, such as selectedUid, lives only in whatever view model
 * getActivityViewModel returns for that activity. Each call that observes adds a new observer, and
 * that observer stays active until the activity is destroyed.
 */
package com.renvivex.eclass.studentzone.myzone.router

import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.FeedbackActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.RecentCourseWareActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.StudentProfileActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.WeekStudyStatusActivity
import com.renvivex.eclass.studentzone.myzone.ui.activity.zone.collection.CollectionActivity
import com.renvivex.eclass.studentzone.myzone.ui.fragment.NewZoneFragment
import com.renvivex.eclass.studentzone.myzone.viewmodel.CollectionViewModel
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.router.BaseRouter
import com.renvivex.eclass.studentzone.router.IMyZone

class MyZoneRouter : BaseRouter(), IMyZone {

    override fun getFragment(): Fragment {
        return NewZoneFragment()
    }

    /**
     * 获取收藏资料的下载链接，失败时回调空字符串
     */
    override fun requestData(fragmentActivity: FragmentActivity, uid: String, callback: (String) -> Unit) {
        // LOADING does nothing, so the callback runs only on a final state: SUCCESS gives the
        // download URL, and every other status, including a null value, gives an empty string.
        getCollectionViewModel(fragmentActivity).getMaterialLink(uid).observe(fragmentActivity, Observer {
            when (it?.status) {
                RepositoryData.Status.SUCCESS -> {
                    // A successful response with null data or a null downloadUrl still reports "",
                    // the same as a failure, so callers cannot tell the two apart.
                    callback.invoke(it.data?.downloadUrl ?: "")
                }
                RepositoryData.Status.LOADING -> {

                }
                else -> {
                    callback.invoke("")
                }
            }
        })
    }

    /**
     * 打开本周学习情况页面
     */
    override fun openMyZone(context: Context) {
        // Passes 0 as the second start argument.
        WeekStudyStatusActivity.start(context, 0)
    }

    /**
     * 打开最近课件页面
     */
    override fun openHomework(context: Context) {
        RecentCourseWareActivity.start(context)
    }

    /**
     * 打开收藏页面
     */
    override fun openCollection(context: Context) {
        CollectionActivity.start(context)
    }

    /**
     * 设置当前选中的收藏 id
     */
    override fun openWithTitle(fragmentActivity: FragmentActivity, newCollectId:String) {
        // Writes the id into the view model, where getCurrentUserName reads it back.
        getCollectionViewModel(fragmentActivity).selectedUid = newCollectId
    }

    /**
     * 获取当前选中的 uid
     */
    override fun getCurrentUserName(fragmentActivity: FragmentActivity) = getCollectionViewModel(fragmentActivity).selectedUid

    /**
     * 监听收藏状态
     */
    override fun checkPermission(fragmentActivity: FragmentActivity, callback: (isCollect: Boolean, collectId: String, isQuery: Boolean) -> Unit) {
        getCollectionViewModel(fragmentActivity).statusLiveData.observe(fragmentActivity, Observer {
            // Errors and null data are dropped here without calling back, unlike requestData, so
            // the callback only ever sees successful status values.
            if (it != null && it.isSuccess()) {
                val data = it.data
                data?.let { data ->
                    callback.invoke(data.collected, data.collectId, data.isQuery)
                }
            }
        })
    }

    /**
     * 查询收藏状态
     */
    override fun openWithTitleAndUrl(fragmentActivity: FragmentActivity, taskId:String, resourceId:String) {
        getCollectionViewModel(fragmentActivity).queryCollectStatus(taskId,resourceId)
    }

    /**
     * 提交收藏
     */
    override fun openDetail(
            fragmentActivity: FragmentActivity,
            taskId: String,
            resourceId: String,
            publisherId: String,
            resourceType: Int,
            subjectCode: String?,
            isSend: Boolean,
            collectRecordId: String,
            courseWareId: String,
            originId: String
    ) {
        // A null subjectCode is sent as an empty string, because submitCollection takes a non-null
        // value.
        getCollectionViewModel(fragmentActivity).submitCollection(taskId,resourceId,publisherId,resourceType,subjectCode ?: "",isSend,collectRecordId,courseWareId,originId)
    }

    /**
     * 打开反馈页面
     */
    override fun openErrorBook(context: Context) {
        FeedbackActivity.start(context)
    }

    /**
     * 打开学生资料页面
     */
    override fun openSettings(context: Context) = StudentProfileActivity.start(context)

    /**
     * Every method above goes through this lookup, so they all reach the view model that
     * getActivityViewModel returns for the given activity.
     */
    private fun getCollectionViewModel(activity: FragmentActivity) = getActivityViewModel(activity, CollectionViewModel::class.java)
}
