/*
 * Sits between the do-homework view and HomeworkEModel. Every getter and setter only forwards to
 * the model, so the timer, question index, pause flag, cost times and history live in the model
 * and are seen by anything that holds it. Each of the three network methods first returns silently
 * when the view reference is empty or NetworkUtil reports no connection. It then calls the model
 * with an anonymous BaseSubscriber, which adds its Disposable to mSubscription and turns the
 * reply's code into view calls.
 */
package com.lantara.xizhi_homework.business.dohomework.exercisemodel;

import android.content.Context;
import android.util.Log;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkIndex;
import com.lantara.xizhi_homework.data.bean.DoHomeworkBean;
import com.lantara.xizhi_homework.data.bean.QuestionHistoryBean;
import com.lantara.xizhi_homework.data.dto.AnswerSheetData;
import com.lantara.xizhi_homework.data.dto.AnswerSheetRequestData;
import com.lantara.xizhi_homework.data.model.HomeworkEModel;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DoHomeworkEModelPresenter<V extends IDoHomeworkEModelView> extends BasePresenter<V> {

    /**
     * Passed in by the constructor; this presenter never creates or replaces it.
     */
    private HomeworkEModel homeworkEModel;

    public DoHomeworkEModelPresenter(HomeworkEModel homeworkEModel) {
        this.homeworkEModel = homeworkEModel;
    }

    /**
     * The DoHomeworkBean taken from the intent is held by the model, not by this presenter.
     */
    public DoHomeworkBean getIntentHomeworkBean() {
        return homeworkEModel.getIntentDoHomeworkBean();
    }

    public void setIntentHomeworkBean(DoHomeworkBean doHomeworkBean) {
        homeworkEModel.setIntentDoHomeworkBean(doHomeworkBean);
    }

    public boolean isResumeHomework() {
        return homeworkEModel.isResumeHomework();
    }

    public void setResumeHomework(boolean resumeHomework) {
        homeworkEModel.setResumeHomework(resumeHomework);
    }

    public boolean isStopTimer() {
        return homeworkEModel.isStopTimer();
    }

    public void setStopTimer(boolean stopTimer) {
        homeworkEModel.setStopTimer(stopTimer);
    }

    public int getCurTimerTime() {
        return homeworkEModel.getCurTimerTime();
    }

    public void setCurTimerTime(int curTimerTime) {
        homeworkEModel.setCurTimerTime(curTimerTime);
    }

    public int getCurQuestionIndex() {
        return homeworkEModel.getCurQuestionIndex();
    }

    public void setCurQuestionIndex(int curQuestionIndex) {
        homeworkEModel.setCurQuestionIndex(curQuestionIndex);
    }

    public int[] getInTimeList() {
        return homeworkEModel.getInTimeList();
    }

    public void setInTimeList(int[] inTimeList) {
        homeworkEModel.setInTimeList(inTimeList);
    }

    public ArrayList<QuestionHistoryBean> getQuestionHistoryBeans() {
        return homeworkEModel.getQuestionHistoryBeans();
    }

    public void setQuestionHistoryBeans(ArrayList<QuestionHistoryBean> questionHistoryBeans) {
        homeworkEModel.setQuestionHistoryBeans(questionHistoryBeans);
    }

    public UserHomeworkIndex getIndex() {
        return homeworkEModel.getIndex();
    }

    public void setIndex(UserHomeworkIndex index) {
        homeworkEModel.setIndex(index);
    }

    public String getTimeStr() {
        return homeworkEModel.getTimeStr();
    }

    public void setTimeStr(String timeStr) {
        homeworkEModel.setTimeStr(timeStr);
    }

    public long getCostTime() {
        return homeworkEModel.getCostTime();
    }

    public void setCostTime(long costTime) {
        homeworkEModel.setCostTime(costTime);
    }

    public boolean isPaused() {
        return homeworkEModel.isPaused();
    }

    public void setPaused(boolean paused) {
        homeworkEModel.setPaused(paused);
    }

    public List<Long> getCostTimes() {
        return homeworkEModel.getCostTimes();
    }

    public void setCostTimes(List<Long> costTimes) {
        homeworkEModel.setCostTimes(costTimes);
    }

    /**
     * Returns silently if the view is gone or there is no network, so the user sees nothing.
     * An error is shown as a message. Only a 200 reply makes the view reload.
     */
    public void startHomework(Context context, String paperId) {
        if (mViewRef.get() == null) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        // The subscriber is passed first and paperId after it. Only a 200 code reaches loadData;
        // any other code ends with nothing shown to the user.
        homeworkEModel.startHomework(new BaseSubscriber<ResultData>() {

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Every request in this class adds its Disposable here, so mSubscription collects
                // each request started through this presenter.
                mSubscription.add(d);
            }

            @Override
            protected void onError(ErrorData e) {
                if (mViewRef.get() != null) {
                    mViewRef.get().showToast(e.getMsg());
                }
            }

            @Override
            public void onNext(ResultData result) {
                if (result.getCode() == 200 && mViewRef.get() != null) {
                    mViewRef.get().loadData();
                }
            }
        }, paperId);
    }

    /**
     * Saves the answers for paperId. isClickBack chooses the view step that follows a 200 reply:
     * onBackClick when true, onBtnSubmitClick when false. Any other code calls showCommitFailed,
     * and a transport error shows its message as a toast.
     */
    public void submitAnswers(Context context, String paperId, AnswerSheetRequestData answerSheetRequestData, boolean isClickBack) {

        if (mViewRef.get() == null) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        homeworkEModel.submitAnswers(new BaseSubscriber<ResultData>() {

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                mSubscription.add(d);
            }

            // This callback and the others in this method call mViewRef.get() with no null check,
            // so the view must still be attached when the reply arrives.
            @Override
            protected void onError(ErrorData e) {
                Log.e("暂时提交题目错误", e.getMsg());
                mViewRef.get().showToast(e.getMsg());
            }

            @Override
            public void onNext(ResultData resultData) {
                if (resultData.getCode() == 200) {
                    if (isClickBack) {
                        mViewRef.get().onBackClick();
                    } else {
                        mViewRef.get().onBtnSubmitClick();
                    }
                } else {
                    mViewRef.get().showCommitFailed();
                }
            }
        }, paperId, answerSheetRequestData);
    }

    /**
     * The loading indicator is shown before the request goes out. hideLoading is called from
     * onComplete and from onError.
     */
    public void submitAnswerSheet(Context context, String paperId, AnswerSheetRequestData data) {

        if (mViewRef.get() == null) {
            return;
        }

        if (!NetworkUtil.isNetworkConnected(context)) {
            return;
        }

        // Loading is shown only after both early checks pass, so a missing view or missing network
        // never leaves the indicator on screen.
        mViewRef.get().showLoading();
        homeworkEModel.submitAnswerSheet(new BaseSubscriber<ResultData<AnswerSheetData>>() {

            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                mSubscription.add(d);
            }

            @Override
            protected void onError(ErrorData e) {
                Log.e("提交答题卡错误", e.getMsg());
                mViewRef.get().hideLoading();
                mViewRef.get().showToast("提交答题卡失败");
            }

            @Override
            public void onComplete() {
                mViewRef.get().hideLoading();
            }

            // The early returns for 4000 and for other non-200 codes do not hide the indicator
            // themselves; hiding it is left to onComplete.
            @Override
            public void onNext(ResultData<AnswerSheetData> result) {
                // 4000 means the membership has expired. The toast is shown and the success
                // callback is skipped. Any other code but 200 is a failed submit, told as onError
                // tells it; 200 goes on to showSubmitAnswerSheetSuccessfully.
                if (result.getCode() == 4000) {
                    mViewRef.get().showToast("会员过期");
                    return;
                }
                if (result.getCode() != 200) {
                    mViewRef.get().showToast("提交答题卡失败");
                    return;
                }

                mViewRef.get().showSubmitAnswerSheetSuccessfully();

            }
        }, paperId, data);
    }
}
