/*
 * Public entry point of the math SDK. Each call passes its arguments unchanged to
 * XizhiMathSdkImpl, which holds all the state. init must run first, because before it the other
 * calls only show a toast.
 */
package com.lantara.xizhi_math_sdk

import android.app.Application
import android.support.annotation.Keep

import com.lantara.xizhi_common.base.AsyncCallback

@Keep
object XizhiMathSdk {

    fun init(application: Application, autoReLogin: Boolean = false) {
        XizhiMathSdkImpl.init(application, autoReLogin)
    }

    fun login(channel: String, userId: String, callback: AsyncCallback<Any>) {
        XizhiMathSdkImpl.login(channel, userId, callback)
    }


    fun logout(callback: AsyncCallback<Any>) {
        XizhiMathSdkImpl.logout(callback)
    }

    fun launchCourseListPage() {
        XizhiMathSdkImpl.launchCourseListPage()
    }

    fun launchCoursePage(courseId: String) {
        XizhiMathSdkImpl.launchCoursePage(courseId)
    }

    fun launchQuestionCoursePage(questionId: String) {
        XizhiMathSdkImpl.launchQuestionCoursePage(questionId)
    }

    fun launchHomeworkListPage() {
        XizhiMathSdkImpl.launchHomeworkListPage()
    }

    fun launchHomeworkPage(homeworkId: String) {
        XizhiMathSdkImpl.launchHomeworkPage(homeworkId)
    }
}
