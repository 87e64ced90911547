/*
 * Presenter for the feedback screen, with two network calls: loading feedback tags and submitting
 * feedback. Each call first checks connectivity through the given Context; when offline it returns
 * at once, without showing loading or any message. Otherwise it shows the loading dialog and
 * subscribes to FeedbackModel. The Disposable is added to mSubscription, and every callback
 * reaches the view through mViewRef. A result code of 4000 shows a membership-expired toast
 * instead of delivering the result, and errors show their message when one is present.
 */
package com.lantara.xizhi_homework.business.feedback;

import android.content.Context;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_homework.data.dto.FeedbackData;
import com.lantara.xizhi_homework.data.dto.RequestFeedbackData;
import com.lantara.xizhi_homework.data.model.FeedbackModel;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

import java.util.List;

class FeedbackPresenter<V extends IFeedbackView> extends BasePresenter<V> {
    private FeedbackModel feedbackModel;

    public FeedbackPresenter(FeedbackModel feedbackModel) {
        this.feedbackModel = feedbackModel;
    }

    public void getFeedbackTags(Context context) {
        if (NetworkUtil.isNetworkConnected(context)) {
            // The loading dialog is shown only after the connectivity check passes, so the offline
            // early return never leaves it visible.
            mViewRef.get().showLoading();
        } else {
            return;
        }
        feedbackModel.getFeedbackTags(new BaseSubscriber<ResultData<List<FeedbackData>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // The subscription is tracked in mSubscription, shared with the base presenter.
                mSubscription.add(d);
            }

            @Override
            protected void onError(ErrorData error) {

                // A null error skips the toast but still hides the loading dialog.
                if (error != null) {
                    mViewRef.get().showToast(error.getMsg());
                }
                mViewRef.get().hideLoading();
            }

            @Override
            public void onComplete() {
                mViewRef.get().hideLoading();
            }

            @Override
            public void onNext(ResultData<List<FeedbackData>> result) {
                int code = result.getCode();
                // Code 4000 is handled before the data is read. It shows the toast and returns
                // without calling showFeedbackTags or the hideLoading call below.
                if(4000 == code){
                    mViewRef.get().showToast("会员过期");
                    return;
                }
                // Other codes are treated as success, and result.getData() is passed on as it is.
                mViewRef.get().showFeedbackTags(result.getData());
                mViewRef.get().hideLoading();
            }
        });
    }

    public void submitFeedback(Context context, RequestFeedbackData requestData) {
        if (NetworkUtil.isNetworkConnected(context)) {
            mViewRef.get().showLoading();
        } else {
            return;
        }
        feedbackModel.submitFeedback(new BaseSubscriber<ResultData>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                mSubscription.add(d);
            }

            @Override
            protected void onError(ErrorData error) {
                if (error != null) {
                    mViewRef.get().showToast(error.getMsg());
                }
                mViewRef.get().hideLoading();
            }

            @Override
            public void onComplete() {
                mViewRef.get().hideLoading();
            }

            @Override
            public void onNext(ResultData result) {
                int code = result.getCode();
                // Code 4000 shows the toast and returns without reporting success or hiding the
                // loading dialog here.
                if(4000 == code){
                    mViewRef.get().showToast("会员过期");
                    return;
                }
                // The success callback closes the activity, and hideLoading is still called on the
                // view afterwards.
                mViewRef.get().showSubmitSuccessfully();
                mViewRef.get().hideLoading();
            }
        }, requestData);
    }
}
