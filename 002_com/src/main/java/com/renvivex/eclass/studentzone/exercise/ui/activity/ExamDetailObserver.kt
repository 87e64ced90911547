/*
 * Drives AnswerQuestionActivity's content frame from exam-detail load states. Every update first
 * removes any loading view. On success it shows the commit button, seeds blank answers, builds the
 * questions and starts a timer. On error it hides the commit button and shows either a retry view
 * or a special handler. Any other status, including a null resource, shows the loading view, and
 * the retry views call reloadExamFor on the activity.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.arch.lifecycle.Observer
import android.view.View
import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.common.addLoadErrorView
import com.renvivex.eclass.studentzone.common.addLoadingView
import com.renvivex.eclass.studentzone.common.addNetworkErrorView
import com.renvivex.eclass.studentzone.common.removeLoadingView
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExamDetailActivityVO
import com.renvivex.eclass.studentzone.repository.RepositoryData

class ExamDetailObserver(private val activity: AnswerQuestionActivity) : Observer<RepositoryData<ExamDetailActivityVO>> {

    override fun onChanged(resource: RepositoryData<ExamDetailActivityVO>?) {
        val contentRoot = activity.findViewById<FrameLayout>(R.id.answer_question_content_view)
        // Cleared first so a loading view from an earlier update never stays over the success or
        // error content.
        contentRoot.removeLoadingView()
        when (resource?.status) {
            RepositoryData.Status.SUCCESS -> {
                activity.getCommitButton()?.visibility = View.VISIBLE
                activity.getExerciseViewModelFor().initBlankAnswers(resource?.data?.examDetailVOList)
                activity.setupQuestionsFor(resource?.data?.examDetailVOList, resource?.data?.indexTitleList)
                // startExercise runs only on a first attempt; later entries skip it.
                val isFirstTime = activity.isFirstTime()
                if (isFirstTime) {
                    activity.getExerciseViewModelFor().startExercise(activity.getTaskId2())
                }
                // A missing timeLimited value counts as false.
                activity.setTimeLimitedFor(resource?.data?.timeLimited ?: false)
                if (activity.isTimeLimited()) {
                    // Counts down from timeout, or from 0 if it is missing.
                    activity.getTimerView()?.startCountdown(resource?.data?.timeout ?: 0)
                } else {
                    // Without a time limit, the timer starts from the time saved for this task id.
                    activity.getTimerView()
                            ?.start(activity.getExerciseViewModelFor().getSavedExerciseTime(activity.getTaskId2()))
                }
            }
            RepositoryData.Status.ERROR -> {
                activity.getCommitButton()?.visibility = View.GONE
                // Only the exact message network_error gets the network error view; any other
                // message falls through to the status-code check.
                when (resource?.message) {
                    "network_error" -> {
                        activity.findViewById<FrameLayout>(R.id.answer_question_content_view)
                                .addNetworkErrorView {
                                    activity.reloadExamFor()
                                }
                    }
                    else -> {
                        // Status code 6473 is handed to handleLessQuestionError with no retry
                        // view; every other error gets the generic load-error view.
                        if (resource?.statusCode == 6473) {
                            activity.handleLessQuestionError()
                        } else {
                            activity.findViewById<FrameLayout>(R.id.answer_question_content_view)
                                    .addLoadErrorView {
                                        activity.reloadExamFor()
                                    }
                        }
                    }
                }
            }
            else -> {
                activity.findViewById<FrameLayout>(R.id.answer_question_content_view)
                        .addLoadingView()
            }
        }
    }
}
