/*
 * Opens homework pages through ARouter paths. init stores the Application that detail-page
 * navigation uses as its context, so it should run before any detail page is launched. The
 * id-based launchHomeworkPage fetches the homework from HomeworkModel and, on success, calls the
 * UserHomeworkData overload. That overload converts the data to a DoHomeworkBean and picks one of
 * three activities by the bean's type. Every detail page gets the bean as a Parcelable under the
 * key HOMEWORK.
 */
package com.lantara.xizhi_homework.base

import android.app.Application

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData
import com.lantara.xizhi_homework.data.bean.DoHomeworkBean
import com.lantara.xizhi_homework.data.model.HomeworkModel
import com.lorvora.xizhi_net.base.BaseSubscriber
import com.lorvora.xizhi_net.dto.ErrorData
import com.lorvora.xizhi_net.dto.ResultData

object XiZhiHomework {
    /**
     * Null until init runs; it is passed to navigation for every detail page, but not for the list
     * page.
     */
    var mApplication: Application? = null

    fun init(application: Application) {
        mApplication = application
    }

    /**
     * 作业列表页
     */
    fun launchHomeworkListPage() {
        ARouter.getInstance().build("/xizhiaihomework/HomeworkListActivity").navigation()
    }

    /**
     * 作业详情页
     * @param homeworkId
     */
    fun launchHomeworkPage(homeworkId: String) {
        // The page opens asynchronously, only when onNext delivers data. On error a short toast
        // shows the server's message and nothing is opened.
        HomeworkModel.getInstance().getHomeworkById(
            homeworkId,
            object : BaseSubscriber<ResultData<UserHomeworkData>>() {
                override fun onError(errorData: ErrorData) {
                    ToastUtils.showShort(errorData.msg)
                }

                override fun onNext(t: ResultData<UserHomeworkData>) {
                    val userHomeworkData = t.data
                    // 具体某个作业的详情页
                    launchHomeworkPage(userHomeworkData)
                }
            })
    }

    /**
     * 作业详情页
     * @param userHomeworkData
     */
    fun launchHomeworkPage(userHomeworkData: UserHomeworkData) {
        val doHomeworkBean =
            DoHomeworkBean.transferFrom(userHomeworkData)
        // Type 0 opens the H model page, 1 the T model page and 2 the E model page. Any other
        // value, such as 3 or -1, falls back to the H model page, so the route is the same as for
        // 0.
        when (doHomeworkBean.type) {
            0 -> {
                ARouter.getInstance().build("/xizhiaihomework/DoHomeworkHModelActivity")
                    .withParcelable("HOMEWORK", doHomeworkBean).navigation(mApplication)
            }
            1 -> {
                ARouter.getInstance().build("/xizhiaihomework/DoHomeworkTModelActivity")
                    .withParcelable("HOMEWORK", doHomeworkBean).navigation(mApplication)
            }
            2 -> {
                ARouter.getInstance().build("/xizhiaihomework/DoHomeworkEModelActivity")
                    .withParcelable("HOMEWORK", doHomeworkBean).navigation(mApplication)
            }
            else -> {
                ARouter.getInstance().build("/xizhiaihomework/DoHomeworkHModelActivity")
                    .withParcelable("HOMEWORK", doHomeworkBean).navigation(mApplication)
            }
        }
    }
}
