/*
 * Sends the homework requests for DoHomeworkActivity through HomeworkModel and turns each reply
 * into calls on the attached view. Each of the three requests runs only when the view reference is
 * set and the network is connected; otherwise nothing happens and no message is shown. The
 * Disposable of each subscription is added to mSubscription, which comes from BasePresenter.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.content.Context;
import android.util.Log;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_homework.data.dto.AnswerSheetData;
import com.lantara.xizhi_homework.data.dto.AnswerSheetRequestData;
import com.lantara.xizhi_homework.data.model.HomeworkModel;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

public class DoHomeworkActivityPresenter<V extends IDoHomeworkActivityView> extends BasePresenter<V> {
    /**
     * Source of the start, submit and answer sheet calls, supplied by the activity's
     * initPresenter.
     */
    private HomeworkModel homeworkModel;

    public DoHomeworkActivityPresenter(HomeworkModel homeworkModel) {
        this.homeworkModel = homeworkModel;
    }

    public void startHomework(Context context, String homeworkId) {
        // With no network this returns silently, and the activity gets no callback.
        if (mViewRef.get() != null && NetworkUtil.isNetworkConnected(context)) {
            homeworkModel.startHomework(new BaseSubscriber<ResultData>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // Kept in mSubscription together with the Disposables of the other requests.
                    mSubscription.add(d);
                }

                // A failure is shown as a message, and the question pages are not built.
                @Override
                protected void onError(ErrorData e) {
                    mViewRef.get().showToast(e.getMsg());
                }

                @Override
                public void onNext(ResultData resultData) {
                    // Pages are built only on code 200; any other code leaves the screen without
                    // questions and shows nothing.
                    if (resultData.getCode() == 200) {
                        mViewRef.get().initViewPager();
                    }
                }
            }, homeworkId);
        }
    }

    public void submitAnswers(Context context, String homeworkId, AnswerSheetRequestData requestData, boolean isClickBack) {
        if (mViewRef.get() != null && NetworkUtil.isNetworkConnected(context)) {
            homeworkModel.submitAnswers(new BaseSubscriber<ResultData>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    mSubscription.add(d);
                }

                @Override
                protected void onError(ErrorData e) {
                    Log.e("暂时提交题目错误", e.getMsg());
                    mViewRef.get().showToast(e.getMsg());
                }

                @Override
                public void onNext(ResultData resultData) {
                    if (resultData.getCode() == 200) {
                        // isClickBack picks the follow-up: true closes the screen, and false moves
                        // to the next question.
                        if (isClickBack) {
                            mViewRef.get().toHomeworkList();
                        } else {
                            mViewRef.get().toNextQuestion();
                        }
                    } else {
                        // Any reply code other than 200 asks the user to check the network.
                        mViewRef.get().showCommitFailed();
                    }
                }
            }, homeworkId, requestData);
        }
    }

    public void submitAnswerSheet(Context context, String homeworkId, AnswerSheetRequestData requestData) {
        if (mViewRef.get() != null && NetworkUtil.isNetworkConnected(context)) {
            // Loading is shown before the request and hidden in onComplete or onError.
            mViewRef.get().showLoading();
            homeworkModel.submitAnswerSheet(new BaseSubscriber<ResultData<AnswerSheetData>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    mSubscription.add(d);
                }

                @Override
                public void onComplete() {
                    // Runs on normal completion, so the dialog is hidden for every reply code.
                    mViewRef.get().hideLoading();
                }

                @Override
                protected void onError(ErrorData e) {
                    Log.e("提交答题卡错误", e.getMsg());
                    mViewRef.get().hideLoading();
                    mViewRef.get().showToast("提交答题卡失败");
                }

                @Override
                public void onNext(ResultData<AnswerSheetData> resultData) {
                    // Code 4000 shows the membership-expired message, any other code but 200 the
                    // failure that onError shows; 200 opens the result page.
                    if (resultData.getCode() == 4000) {
                        mViewRef.get().showToast("会员过期");
                    } else if (resultData.getCode() != 200) {
                        mViewRef.get().showToast("提交答题卡失败");
                    } else {
                        mViewRef.get().showSubmitAnswerSheetSuccessfully();
                    }
                }
            }, homeworkId, requestData);
        }
    }
}
