/*
 * Loads a single question for the fragment view and drives the view's callbacks. It checks
 * connectivity and subscribes through HomeworkBaseModel. On a normal result it calls
 * convertDataToBean, showQuestion, hideLoading, onQuestionFirstLoad and onQuestionLoad, in that
 * order. The view is held weakly and every callback checks it first, so a result that arrives
 * after the view is gone is dropped.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.content.Context;
import android.util.Log;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_homework.data.dto.QuestionData;
import com.lantara.xizhi_homework.net.HomeworkBaseModel;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class DoHomeworkFragmentPresenter extends BasePresenter {
    /**
     * Weak reference, so the presenter does not keep the fragment alive. Each use calls get() and
     * checks for null.
     */
    private final WeakReference<IDoHomeworkFragmentView<DoHomeworkFragmentPresenter>> view;
    private final HomeworkBaseModel homeworkModel;

    public DoHomeworkFragmentPresenter(IDoHomeworkFragmentView<DoHomeworkFragmentPresenter> view,
                                       HomeworkBaseModel homeworkModel) {
        super();
        this.homeworkModel = homeworkModel;
        this.view = new WeakReference<>(view);
        // Registers itself on the view at once. The reference was just wrapped, so a null view
        // throws here.
        this.view.get().setPresenter(this);
    }

    public void getQuestionById(Context context, String homeworkId, String qustionId) {
        // 请求数据之前判断网络
        if (NetworkUtil.isNetworkConnected(context)) {
            homeworkModel.getQuestionById(new BaseSubscriber<ResultData<QuestionData>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // Each Disposable is kept in the inherited mSubscription collection.
                    mSubscription.add(d);
                }

                @Override
                protected void onError(ErrorData error) {
                    // A null error still hides the loading state; only the log and the toast are
                    // skipped.
                    if (error != null) {
                        Log.e("单道题目请求出错", error.toString());
                    }
                    if (view.get() != null) {
                        if (error != null) {
                            view.get().showToast(error.toString());
                        }
                        view.get().hideLoading();
                    }
                }

                @Override
                public void onComplete() {
                    if (view.get() != null) {
                        view.get().hideLoading();
                    }
                }

                @Override
                public void onNext(ResultData<QuestionData> questionData) {
                    if (view.get() != null) {
                        // Result code 4000 only shows a toast. The question is not converted or
                        // shown, and this branch does not hide the loading state itself.
                        if (questionData.getCode() == 4000) {
                            view.get().showToast("会员过期");
                        } else {
                            // The order matters: showQuestion reads the bean that
                            // convertDataToBean has just stored.
                            view.get().convertDataToBean(questionData.getData());
                            view.get().showQuestion();
                            view.get().hideLoading();
                            view.get().onQuestionFirstLoad();
                            view.get().onQuestionLoad();
                        }
                    }
                }
            }, homeworkId, qustionId);
        } else {
            // When offline no request is made and only a toast is shown, so the loading state set
            // by initView stays visible.
            if (view.get() != null) {
                view.get().showToast("当前网络不给力！");
            }
        }
    }
}
