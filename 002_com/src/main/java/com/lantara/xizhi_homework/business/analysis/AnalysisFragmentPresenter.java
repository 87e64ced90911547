/*
 * Loads content for one question page and drives an IAnalysisFragmentView with the results: full
 * analysis, wrong-question analysis, method explanation, knowledge-topic details and AI course
 * creation. Each call checks connectivity first, then passes an RxJava subscriber to
 * HomeworkBaseModel. Every subscription is added to the inherited mSubscription. Callbacks reach
 * the view through a WeakReference and are skipped once the view is gone. A response code of 4000
 * shows an expired-membership toast in place of the data. getErrorQuestionAnalysis stores the
 * returned question history id, and questionCourseCreate later sends it, so a successful
 * wrong-question load must come before creating a course.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.content.Context;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_homework.data.bean.TopicBean;
import com.lantara.xizhi_homework.data.dto.AnalysisData;
import com.lantara.xizhi_homework.data.dto.MethodDto;
import com.lantara.xizhi_homework.data.dto.TopicDto;
import com.lantara.xizhi_homework.net.HomeworkBaseModel;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

public class AnalysisFragmentPresenter extends BasePresenter<Object> {
    /**
     * Held weakly so the presenter does not keep the fragment alive; each callback re-checks get()
     * before touching the view.
     */
    private final WeakReference<IAnalysisFragmentView> view;
    private final HomeworkBaseModel homeworkModel;

    /**
     * Set only by a successful getErrorQuestionAnalysis; questionCourseCreate sends whatever value
     * is held here, null if that load never succeeded.
     */
    public String mQuestionHistoryId; // 题目id

    public AnalysisFragmentPresenter(IAnalysisFragmentView view, HomeworkBaseModel homeworkModel) {
        this.homeworkModel = homeworkModel;
        this.view = new WeakReference<IAnalysisFragmentView>(view);
        // Registers itself on the view, so constructing the presenter is enough to wire it, and
        // the caller need not keep a reference.
        view.setPresenter(this);
    }

    /**
     * 加载解析
     *
     * @param context
     * @param questionHistoryId 试题id
     */
    public void getAnalysis(Context context, final String questionHistoryId) {
        if (NetworkUtil.isNetworkConnected(context)) {
            if(view.get() != null) {
                // The loading indicator is cleared in onError, in onComplete, or after a
                // successful onNext; on the 4000 path onNext returns early and leaves hiding to
                // onComplete.
                view.get().showLoading(-1);
            }
            homeworkModel.getAnalysis(new BaseSubscriber<ResultData<AnalysisData>>() {
                @Override
                public void onSubscribe(Disposable s) {
                    super.onSubscribe(s);
                    // Added to the shared mSubscription alongside every other request this
                    // presenter makes.
                    mSubscription.add(s);
                }

                @Override
                protected void onError(ErrorData error) {
                    if(view.get() != null) {
                        view.get().showToast(error.getMsg());

                        view.get().hideLoading();
                    }
                }

                @Override
                public void onComplete() {
                    if(view.get() != null) {
                        view.get().hideLoading();
                    }
                }

                @Override
                public void onNext(ResultData<AnalysisData> result) {
                    if (view.get() != null) {
                        // Code 4000 short-circuits before any data is read, so the page content is
                        // not replaced.
                        if (result.getCode() == 4000) {
                            // 会员过期
                            view.get().showToast("会员过期");
                            return;
                        }

                        // 获取到解析数据成功
                        view.get().convertDataToBeanAndViewBean(result.getData());

                        view.get().showContent();

                        // hideLoading is also called again from onComplete; hiding twice is
                        // expected here.
                        view.get().hideLoading();
                    }
                }

            }, questionHistoryId);
        } else {
            // Offline path only toasts; no loading indicator was shown, so there is nothing to
            // hide.
            if(view.get() != null) {
                view.get().showToast("当前网络不给力！");
            }
        }
    }

    /**
     * 加载错题解析
     *
     * @param questionHistoryId 试题id
     */
    public void getErrorQuestionAnalysis(Context context, final String questionHistoryId) {
        // Same flow as getAnalysis, but it calls the wrong-question endpoint and also records the
        // question history id.
        if (NetworkUtil.isNetworkConnected(context)) {
            if(view.get() != null) {
                view.get().showLoading(-1);
            }
            homeworkModel.getErrorQuestionAnalysis(new BaseSubscriber<ResultData<AnalysisData>>() {
                @Override
                public void onSubscribe(Disposable s) {
                    super.onSubscribe(s);
                    mSubscription.add(s);
                }

                @Override
                protected void onError(ErrorData error) {
                    if(view.get() != null) {
                        view.get().showToast(error.getMsg());

                        view.get().hideLoading();
                    }
                }

                @Override
                public void onComplete() {
                    if(view.get() != null) {
                        view.get().hideLoading();
                    }
                }

                @Override
                public void onNext(ResultData<AnalysisData> result) {
                    if (view.get() != null) {
                        if (result.getCode() == 4000) {
                            // 会员过期
                            view.get().showToast("会员过期");
                            return;
                        }

                        // 获取到解析数据成功
                        view.get().convertDataToBeanAndViewBean(result.getData());

                        view.get().showContent();

                        view.get().hideLoading();

                        // Recorded after the view is updated; getAnalysis does not set this field.
                        mQuestionHistoryId = result.getData().getQuestion_history_id();
                    }
                }

            }, questionHistoryId);
        } else {
            if(view.get() != null) {
                view.get().showToast("当前网络不给力！");
            }
        }
    }

    /**
     * 加载方法讲解
     *
     * @param context
     * @param id 方法id
     */
    public void getMethod(Context context, final String id) {
        // Unlike the analysis loads, this shows no loading indicator and no offline message.
        if (NetworkUtil.isNetworkConnected(context)) {
            homeworkModel.getMethod(new BaseSubscriber<ResultData<MethodDto>>() {
                @Override
                public void onSubscribe(Disposable s) {
                    super.onSubscribe(s);
                    mSubscription.add(s);
                }

                @Override
                protected void onError(ErrorData error) {
                }

                @Override
                public void onNext(ResultData<MethodDto> result) {
                    if (view.get() != null) {
                        if(result.getCode() == 4000) {
                            // 会员过期
                            view.get().showToast("会员过期");
                            return;
                        }

                        // 获取到method成功
                        view.get().showMethodPopupWindow(result.getData());
                    }
                }
            }, id);
        }
    }

    /**
     * 加载知识点
     *
     * @param context
     * @param id 知识点id
     */
    public void getTopic(Context context, final String id) {
        if (NetworkUtil.isNetworkConnected(context)) {
            homeworkModel.getTopic(new BaseSubscriber<ResultData<TopicDto>>() {
                @Override
                public void onSubscribe(Disposable s) {
                    super.onSubscribe(s);
                    mSubscription.add(s);
                }

                @Override
                protected void onError(ErrorData error) {
                }

                @Override
                public void onNext(ResultData<TopicDto> result) {
                    if (view.get() != null) {
                        if(result.getCode() == 4000) {
                            // 会员过期
                            view.get().showToast("会员过期");
                            return;
                        }

                        // 获取到topic成功
                        TopicBean topicBean = getTopicBeanFrom(result.getData());
                        view.get().showTopicPopupWindow(topicBean);
                    }
                }
            }, id);
        }
    }

    /**
     * 将TopicDto转换为TopicBean
     *
     * @param topicDto
     */
    private TopicBean getTopicBeanFrom(TopicDto topicDto) {
        // Copies five fields one to one; is_important maps to the bean's important flag.
        TopicBean topicBean = new TopicBean();
        topicBean.setId(topicDto.getId());
        topicBean.setName(topicDto.getName());
        topicBean.setImportant(topicDto.getIs_important());
        topicBean.setExplanation(topicDto.getExplanation());
        topicBean.setVideo(topicDto.getVideo());
        return topicBean;
    }

    /**
     * 进入ai课程页面
     */
    public void questionCourseCreate(Context context) {
        if (NetworkUtil.isNetworkConnected(context)) {
            // The raw ResultData has no code check, so any onNext, including a 4000 response,
            // opens the AI course.
            homeworkModel.questionCourseCreate(new BaseSubscriber<ResultData>() {
                @Override
                public void onSubscribe(Disposable s) {
                    super.onSubscribe(s);
                    mSubscription.add(s);
                }

                @Override
                protected void onError(ErrorData error) {
                    if(view.get() != null) {
                        // Shows error.toString() where the other calls show error.getMsg().
                        view.get().showToast(error.toString());
                    }
                }

                @Override
                public void onNext(ResultData result) {
                    if (view.get() != null) {
                        // 课程创建成功，进入ai课程
                        view.get().toAICourse(mQuestionHistoryId);
                    }
                }

            }, mQuestionHistoryId);
        }
    }
}
