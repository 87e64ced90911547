/*
 * Drives the exam-answering screen from repository updates by switching its content frame between
 * loading, content and error states. It reads and writes the AnswerQuestionActivity it was given
 * directly (commit button, view model, timer view, taskId, timeLimited, firstTimeToAnswer), so
 * these must be ready before updates arrive. On success it renders the exam and starts a timer; on
 * error it hides the commit button and offers a reload or a finished dialog.
 */
package com.renvivex.eclass.studentzone.ui.activity

import android.arch.lifecycle.Observer
import android.view.View
import android.widget.FrameLayout

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.hideNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.showNetworkErrorView
import com.renvivex.eclass.studentzone.common.showNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.showServerErrorView
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.vo.exercise.ExamDetailActivityVO

internal class ExamDetailObserver(private val activity: AnswerQuestionActivity) :
    Observer<RepositoryData<ExamDetailActivityVO>> {


    override fun onChanged(repositoryData: RepositoryData<ExamDetailActivityVO>?) {
        // The loading view is hidden before every branch, so only the fallback branch leaves it
        // showing.
        activity.findViewById<FrameLayout>(R.id.answer_question_content_view).hideNetworkRequestLoadingView()
        // A null update or any status other than SUCCESS or ERROR ends up in the loading branch.
        when (repositoryData?.status) {
            RepositoryData.Status.SUCCESS -> {
                activity.commitButton?.visibility = View.VISIBLE

                // Default answers are filled in from the same list before the activity renders it.
                activity.viewModel.initDefaultAnswerIfNeeded(repositoryData.data?.examDetailVOList)
                activity.updateData(
                        repositoryData.data?.examDetailVOList,
                        repositoryData.data?.indexTitleList)

                if (activity.firstTimeToAnswer) {
                    activity.viewModel.updateExamStatus(activity.taskId)
                }

                // Missing data counts as not time-limited.
                activity.timeLimited = repositoryData.data?.timeLimited ?: false
                if (activity.timeLimited) {
                    // A missing timeout starts the countdown from 0.
                    activity.textView?.startCountdown(repositoryData.data?.timeout ?: 0)
                } else {
                    // Untimed exams count up, resuming from the time already recorded for this
                    // task.
                    activity.textView?.start(activity.viewModel.getCostTime(activity.taskId))
                }
            }
            RepositoryData.Status.ERROR -> {
                activity.commitButton?.visibility = View.GONE
                // Only the exact message "network_error" gets the network error view; every other
                // message goes on to the status-code check.
                when (repositoryData.message) {
                    "network_error" -> {
                        activity.findViewById<FrameLayout>(R.id.answer_question_content_view).showNetworkErrorView {
                            activity.reload()
                        }
                    }
                    else -> {
                        // 6473: the exam has already been finished
                        if (repositoryData.statusCode == 6473) {
                            // A finished exam gets a dialog and no reload button, unlike the other
                            // errors.
                            activity.showHasFinishedDialog()
                        } else {
                            activity.findViewById<FrameLayout>(R.id.answer_question_content_view).showServerErrorView {
                                activity.reload()
                            }
                        }
                    }
                }
            }
            else -> {
                activity.findViewById<FrameLayout>(R.id.answer_question_content_view).showNetworkRequestLoadingView()
            }
        }
    }
}
