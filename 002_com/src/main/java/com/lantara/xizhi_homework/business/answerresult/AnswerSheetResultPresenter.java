/*
 * Loads the answer sheet through HomeworkModel and drives the view through the callbacks in
 * IAnswerSheetResultView. It can also start a course through either of two model calls, and both
 * end in toAICourse. Each request is skipped silently when NetworkUtil reports no connection,
 * shows loading before it starts, and keeps its Disposable in mSubscription from BasePresenter.
 * Results reach the view through mViewRef, which only getAnswerSheetResult checks for null before
 * starting.
 */
package com.lantara.xizhi_homework.business.answerresult;

import android.content.Context;
import android.util.Log;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_homework.data.dto.AnswerSheetData;
import com.lantara.xizhi_homework.data.model.HomeworkModel;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

public class AnswerSheetResultPresenter<V extends IAnswerSheetResultView> extends BasePresenter<V> {
    private final HomeworkModel homeworkModel;

    public AnswerSheetResultPresenter(HomeworkModel homeworkModel) {
        this.homeworkModel = homeworkModel;
    }

    /**
     * On success the view first converts the data, then draws the sheet, then fills the bottom
     * views. The drawing step reads the fields that the conversion step sets, so this order is
     * required.
     */
    public void getAnswerSheetResult(Context context, String homeworkId) {
        // A detached view means there is nothing to show, so no request is made.
        if (mViewRef.get() == null) {
            return;
        }
        if (NetworkUtil.isNetworkConnected(context)) {
            mViewRef.get().showLoading();
            homeworkModel.getAnswerSheetResult(new BaseSubscriber<ResultData<AnswerSheetData>>() {
                @Override
                public void onSubscribe(Disposable s) {
                    super.onSubscribe(s);
                    mSubscription.add(s);
                }

                @Override
                protected void onError(ErrorData errorData) {
                    String msg = errorData.getMsg();
                    Log.e("获取答题卡结果失败", msg);
                    // The toast shows the whole errorData text, while the log records only its
                    // message.
                    mViewRef.get().showToast(errorData.toString());
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onComplete() {
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onNext(ResultData<AnswerSheetData> result) {
                    // Code 4000 shows the expired-membership toast and returns before hideLoading
                    // and before any rendering.
                    if (result.getCode() == 4000) {
                        mViewRef.get().showToast("会员过期");
                        return;
                    }
                    mViewRef.get().hideLoading();
                    AnswerSheetData data = result.getData();
                    // A response with null data leaves the screen unchanged except that the
                    // loading view is hidden.
                    if (data != null) {
                        mViewRef.get().convertDataToBeanAndViewBean(data);
                        mViewRef.get().showAnswerSheetResult();
                        mViewRef.get().showBottomViews(data);
                    }
                }
            }, homeworkId);
        }
    }

    /**
     * Same flow as courseCreate but calls the model's createCourse. On success the view moves to
     * the course screen and then hides loading.
     */
    public void createCourse(Context context, String homeworkId) {
        if (NetworkUtil.isNetworkConnected(context)) {
            mViewRef.get().showLoading();
            homeworkModel.createCourse(new BaseSubscriber<ResultData>() {
                @Override
                public void onSubscribe(Disposable s) {
                    super.onSubscribe(s);
                    mSubscription.add(s);
                }

                @Override
                protected void onError(ErrorData errorData) {
                    mViewRef.get().showToast(errorData.toString());
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onComplete() {
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onNext(ResultData result) {
                    mViewRef.get().toAICourse();
                    mViewRef.get().hideLoading();
                }
            }, homeworkId);
        }
    }
    /**
     * Same callbacks as createCourse, but the request goes through the model's courseCreate
     * method.
     */
    public void courseCreate(Context context, String homeworkId) {
        if (NetworkUtil.isNetworkConnected(context)) {
            mViewRef.get().showLoading();
            homeworkModel.courseCreate(new BaseSubscriber<ResultData>() {
                @Override
                public void onSubscribe(Disposable s) {
                    super.onSubscribe(s);
                    mSubscription.add(s);
                }

                @Override
                protected void onError(ErrorData errorData) {
                    mViewRef.get().showToast(errorData.toString());
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onComplete() {
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onNext(ResultData result) {
                    mViewRef.get().toAICourse();
                    mViewRef.get().hideLoading();
                }
            }, homeworkId);
        }
    }

    /**
     * Passes the model's answer sheet data through unchanged.
     */
    public AnswerSheetData getAnswerSheetData() {
        return homeworkModel.getAnswerSheetData();
    }

}
