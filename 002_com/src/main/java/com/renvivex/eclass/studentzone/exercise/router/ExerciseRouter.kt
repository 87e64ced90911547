/*
 * Implements the IExercise entry points by starting exercise screens and by turning view-model
 * LiveData into plain callbacks. Navigation methods only forward their arguments to each
 * activity's start method, sometimes renamed or reordered. The observing methods get a view model
 * scoped to the given activity or fragment through BaseRouter. They observe it with that same
 * lifecycle owner and call back only for non-null values. init loads wrong-answer reasons and
 * stores them on the application object.
 */
package com.renvivex.eclass.studentzone.exercise.router

import android.app.Application
import android.arch.lifecycle.Observer
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import com.renvivex.eclass.studentzone.CommonApplication
import com.renvivex.eclass.studentzone.exercise.ui.activity.AnswerQuestionActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.QueryInputActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.QuestionDetailActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.TakePhotoActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper.TaskPaperAnswerActivity
import com.renvivex.eclass.studentzone.exercise.ui.activity.task.paper.TaskPaperReportActivity
import com.renvivex.eclass.studentzone.exercise.viewmodel.ErrorReasonViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.ImagePickerViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.QueryQuestionViewModel
import com.renvivex.eclass.studentzone.exercise.viewmodel.RecommendAnswerViewModel
import com.renvivex.eclass.studentzone.router.BaseRouter
import com.renvivex.eclass.studentzone.router.IExercise

class ExerciseRouter : BaseRouter(), IExercise {
    /**
     * Each helper fixes one view-model class and its scope: the query, error-reason and
     * image-picker models are activity-scoped, and the recommend-answer model is fragment-scoped.
     */
    private fun getQueryQuestionViewModel(activity: FragmentActivity)
            = getActivityViewModel(activity, QueryQuestionViewModel::class.java)

    private fun getErrorReasonViewModel(activity: FragmentActivity)
            = getActivityViewModel(activity, ErrorReasonViewModel::class.java)

    private fun getRecommendAnswerViewModel(fragment: Fragment)
            = getFragmentViewModel(fragment, RecommendAnswerViewModel::class.java)

    private fun getImagePickerViewModel(activity: FragmentActivity)
            = getActivityViewModel(activity, ImagePickerViewModel::class.java)

    override fun startAnswerQuestionActivity(context: Context, taskId: String,
                                             isSmartReview: Boolean, index: Int,
                                             isTimeLimited: Boolean, subjectName: String?,
                                             releaseType: String?, sourceType: String?, isFirstTime: Boolean) {
        // The arguments are forwarded in a different order than they were received: subjectName
        // goes after releaseType and sourceType.
        AnswerQuestionActivity.start(context, taskId, isSmartReview, index, isTimeLimited, releaseType,
                sourceType, subjectName, isFirstTime)
    }

    override fun pickExercise(fragmentActivity: FragmentActivity, questionId: String, subject: Int,
                              taskId: String, canSkip: Boolean, subjectName: String,
                              callback: (Pair<String, String>) -> Unit) {
        QueryInputActivity.start(fragmentActivity, questionId, subject, taskId, canSkip, subjectName)
        // The observer lives as long as fragmentActivity. Each call adds one more observer, so
        // repeated calls invoke callback once per observer for each value. A null pair is dropped.
        getQueryQuestionViewModel(fragmentActivity).pair.observe(fragmentActivity,
                Observer {
                    it?.let(callback)
                })
    }

    override fun setExerciseMode(fragmentActivity: FragmentActivity, isBatchMode: Boolean, isBoardExercise: Boolean) {
        // Only the two mode flags reach the photo screen; no task or question id is passed.
        TakePhotoActivity.start(fragmentActivity, isBatchMode, isBoardExercise)
    }

    override fun openExercise(context: Context, taskId: String) {
        // Only the task id is forwarded to the paper report screen.
        TaskPaperReportActivity.start(context, taskId)
    }

    override fun openExerciseResult(context: Context, taskId: String, stuDoTaskId: String, uuid: String) {
        // The report screen reads these as its recommend id and subject name.
        QuestionDetailActivity.startWithExtras(context, taskId, recommendId = stuDoTaskId, subjectName = uuid)
    }

    override fun openExerciseReport(context: Context, taskId: String, isSmartReview: Boolean, isTask: Boolean,
                                    subjectName: String, subjectId: String, releaseType: String) {
        // The answering screen reads no subject id, and no difficulty comes this way.
        TaskPaperAnswerActivity.start(context, taskId, isSmartReview, isTask, subjectName,
                releaseType = releaseType, difficulty = null)
    }

    override fun startQuestionDetailActivity(context: Context, taskId: String, hasDetail: Boolean, position: Int,
                                             isTask: Boolean, title: String?, subjectCode: String?) {
        // The title is the subject's name (the callers pass it); the report reads no subject code.
        QuestionDetailActivity.startWithExtras(context, taskId, hasDetail, position, isTask, subjectName = title)
    }

    override fun loadExerciseStatus(fragment: Fragment, queryTaskId: String, callback: (Boolean) -> Unit) {
        // The callback runs for each non-null data value while the fragment's lifecycle allows, so
        // it can fire more than once. A null result or null data never reaches it.
        getRecommendAnswerViewModel(fragment).getTaskDoneStatus(queryTaskId)
                .observe(fragment, Observer {
                    it?.data?.let { done ->
                        callback.invoke(done)
                    }
                })
    }

    override fun queryExerciseCount(activity: FragmentActivity, callback: (String) -> Unit) {
        // Observed with the activity as owner; only a non-null backgroundPath is delivered to the
        // callback.
        getImagePickerViewModel(activity).backgroundImage.observe(activity, Observer {
            it?.backgroundPath?.let { url ->
                callback.invoke(url)
                // Posting null clears the held value so the same path is not delivered again, for
                // example when an observer is added later. That null emission reaches this
                // observer too and is dropped by the safe call.
                getImagePickerViewModel(activity).backgroundImage.postValue(null)
            }
        })
    }

    override fun init(application: Application, fragmentActivity: FragmentActivity) {
        // The cast throws if the application is not a CommonApplication. wrongTypes is replaced on
        // every emission whose data is non-null, and observation ends with the activity's
        // lifecycle.
        getErrorReasonViewModel(fragmentActivity).loadWrongAnswerReasons().observe(fragmentActivity, Observer { reasons ->
            reasons?.data?.let {
                (application as CommonApplication).wrongTypes = it
            }
        })
    }
}
