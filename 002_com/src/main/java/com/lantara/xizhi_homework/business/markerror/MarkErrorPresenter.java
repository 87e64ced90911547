/*
 * Fetches the error-tag list and submits a chosen error reason through HomeworkModel, reporting
 * progress and results to the attached view. Both calls first check connectivity and do nothing
 * when offline. Each subscription's Disposable is added to the base presenter's mSubscription. The
 * error and completion callbacks hide the loading panel, while onNext treats a result code of 4000
 * with a fixed toast instead of the normal path.
 */
package com.lantara.xizhi_homework.business.markerror;

import android.content.Context;
import android.util.Log;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_homework.data.dto.MarkErrorData;
import com.lantara.xizhi_homework.data.dto.NoteDto;
import com.lantara.xizhi_homework.data.model.HomeworkModel;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

import java.util.List;

class MarkErrorPresenter<V extends IMarkErrorView> extends BasePresenter<V> {
    private final HomeworkModel homeworkModel;

    public MarkErrorPresenter(HomeworkModel homeworkModel) {
        this.homeworkModel = homeworkModel;
    }

    public void getErrorTags(Context context) {
        if (NetworkUtil.isNetworkConnected(context)) {
            mViewRef.get().showLoading();

            homeworkModel.getErrorTags(new BaseSubscriber<ResultData<List<MarkErrorData>>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // Registers the subscription with the base presenter's mSubscription.
                    mSubscription.add(d);
                }

                @Override
                protected void onError(ErrorData errorData) {
                    // A null ErrorData skips the log and toast, but the loading panel is still
                    // hidden.
                    if (errorData != null) {
                        Log.e("获取错因列表出错", errorData.getMsg());
                        mViewRef.get().showToast(errorData.getMsg());
                    }
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onComplete() {
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onNext(ResultData<List<MarkErrorData>> resultData) {
                    // Code 4000 shows a fixed toast and returns before hideLoading and
                    // showContent, so no tag list is rendered.
                    if (resultData.getCode() == 4000) {
                        mViewRef.get().showToast("会员过期");
                        return;
                    }
                    List<MarkErrorData> errorTags = resultData.getData();
                    // Content is shown as soon as the data arrives rather than waiting for
                    // onComplete.
                    mViewRef.get().hideLoading();
                    mViewRef.get().showContent(errorTags);
                }
            });
        }
    }

    public void commitErrorReason(Context context, String questionHistoryId, String stepId, String[] errorIds, String customTag) {
        if (NetworkUtil.isNetworkConnected(context)) {
            mViewRef.get().showLoading();
            // Builds the request body: the step id goes into id, the selected tag ids into tags
            // and the custom text into text.
            NoteDto noteDto = new NoteDto();
            noteDto.setQuestion_history_id(questionHistoryId);
            noteDto.setTags(errorIds);
            noteDto.setText(customTag);
            noteDto.setId(stepId);

            homeworkModel.submitErrorReason(new BaseSubscriber<ResultData>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    mSubscription.add(d);
                }

                @Override
                protected void onError(ErrorData errorData) {
                    if (errorData != null) {
                        mViewRef.get().showToast(errorData.getMsg());
                    }
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onComplete() {
                    mViewRef.get().hideLoading();
                }

                @Override
                public void onNext(ResultData resultData) {
                    if (resultData.getCode() == 4000) {
                        mViewRef.get().showToast("会员过期");
                        return;
                    }
                    // Success reaches the view only when the code is not 4000; the view then
                    // toasts and finishes the activity.
                    mViewRef.get().showCommitSuccessfully();
                }
            }, noteDto);
        }
    }
}
