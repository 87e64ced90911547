package com.lantara.xizhi_course

import android.app.Application
import android.support.annotation.Keep

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.lantara.xizhi_course.business.constants.CourseType
import com.alibaba.android.arouter.launcher.ARouter
import com.lantara.xizhi_course.business.courselist.CourseListActivity
import com.lantara.xizhi_course.dto.ResultBean
import com.lantara.xizhi_course.net.CourseHttpServiceManager
import com.lantara.xizhi_course.router.RouterActivity
import com.lorvora.xizhi_net.base.BaseSubscriber
import com.lorvora.xizhi_net.dto.ErrorData
import com.lorvora.xizhi_net.dto.NullData
import com.lorvora.xizhi_net.dto.ResultData

/**
 * Public entry point for the course module; init must run before anything reads mApplication.
 */
@Keep
object XiZhiCourse {
    /**
     * Returns this so other calls can be chained on init.
     */
    fun init(application: Application): XiZhiCourse {
        mApplication = application
        return this
    }

    fun launchCourseListPage() {
        ActivityUtils.startActivity(CourseListActivity::class.java)
    }

    fun launchCoursePage(courseId: String) {
        // The goals page opens only in onNext, after the server has created the course; on error
        // only the message is toasted and nothing opens.
        CourseHttpServiceManager.getInstance().createCourseByCourseId(courseId, object : BaseSubscriber<ResultData<ResultBean<NullData?>?>?>() {
            override fun onError(e: ErrorData) {
                ToastUtils.showShort(e.msg)
            }

            override fun onNext(s: ResultData<ResultBean<NullData?>?>) {
                ARouter.getInstance().build("/xizhitopiclib/CourseGoalsActivity").navigation()
            }
        })
    }

    fun recoverCourseAndLaunch(courseId: String, activity: String) {
        // activity is handed unchanged to RouterActivity.launchActivity with a null first
        // argument, and only after recovery succeeds.
        CourseHttpServiceManager.getInstance().recoverCourse(courseId, object : BaseSubscriber<ResultData<Any?>?>() {
            override fun onError(e: ErrorData) {
                ToastUtils.showShort(e.msg)
            }

            override fun onNext(s: ResultData<Any?>) {
                RouterActivity.launchActivity(null, activity)
            }
        })
    }

    fun launchQuestionCoursePage(questionId: String) {
        CourseHttpServiceManager.getInstance().createCourseByQuestionId(questionId, object : BaseSubscriber<ResultData<ResultBean<NullData?>?>?>() {
            override fun onError(e: ErrorData) {
                ToastUtils.showShort(e.msg)
            }

            override fun onNext(s: ResultData<ResultBean<NullData?>?>) {
                // A course made from a question opens the problems page with TYPE_QUESTION instead
                // of the goals page.
                val bundle = RouterActivity.getLaunchBundle(null, "course_error_show_answer")
                bundle.putString(CourseType.Course_TYPE, CourseType.TYPE_QUESTION)
                RouterActivity.launchActivity(null, bundle)
            }
        })
    }

    /**
     * Null until init is called.
     */
    var mApplication: Application? = null
}
