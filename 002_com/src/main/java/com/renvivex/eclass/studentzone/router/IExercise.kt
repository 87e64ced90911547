/*
 * Declares the exercise feature's entry points: init with the application and host activity,
 * openers for an exercise, its result, report and question screens, and queries whose results
 * arrive through callbacks. Router holds one implementation in its nullable exercise field, so
 * callers must handle it being absent.
 */
package com.renvivex.eclass.studentzone.router

import android.app.Application
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity

interface IExercise {
    fun init(application: Application, activity: FragmentActivity)
    fun openExercise(context: Context, exerciseId: String)

    fun openExerciseResult(context: Context, exerciseId: String, title: String, subjectCode: String)
    fun openExerciseReport(
        context: Context,
        exerciseId: String,
        ifFinish: Boolean,
        isOnLine: Boolean,
        title: String,
        subjectCode: String,
        enWareId: String
    )

    /**
     * Defaults here differ from startAnswerQuestionActivity: isWrongSet defaults to false and
     * questionIndex to -1, while there isWrongSet is required and questionIndex defaults to 0.
     */
    fun startQuestionDetailActivity(
        context: Context,
        exerciseId: String,
        isWrongSet: Boolean = false,
        questionIndex: Int = -1,
        isOnLine: Boolean = false,
        title: String? = null,
        subjectCode: String? = null
    )
    fun startAnswerQuestionActivity(
        context: Context,
        exerciseId: String,
        isWrongSet: Boolean,
        questionIndex: Int = 0,
        isOnLine: Boolean = false,
        title: String? = null,
        subjectCode: String? = null,
        enWareId: String? = null,
        isFromAnswer: Boolean = false
    )

    /**
     * Nothing is returned; the status reaches the caller only through func.
     */
    fun loadExerciseStatus(fragment: Fragment, exerciseId: String, func: (state: Boolean) -> Unit)
    /**
     * The result reaches the caller only as a Pair of two strings passed to func.
     */
    fun pickExercise(
        activity: FragmentActivity,
        exerciseId: String,
        statuId: Int,
        title: String,
        isOnLine: Boolean,
        enWareId: String,
        func: (Pair<String, String>) -> Unit
    )
    fun setExerciseMode(activity: FragmentActivity, isOnline: Boolean, showTopbar: Boolean)
    /**
     * The count is delivered to func as a String, not an Int.
     */
    fun queryExerciseCount(activity: FragmentActivity, func: (count: String) -> Unit)
}
