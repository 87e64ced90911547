/*
 * Drives a course-summary screen by asking the course service for the next teaching step and
 * handing each part of the reply to the attached view. displayViews builds its request from the
 * action and hash saved from the previous reply, so each successful reply sets the inputs of the
 * next call; setHash can seed the hash beforehand. homeworkCourseHistoryIdReport sends a score for
 * a history id and renders its reply the same way, but leaves action, hash and stage unchanged.
 * Both requests first check the view reference and connectivity, show a progress dialog, and keep
 * their disposable in mSubscription.
 */
package com.lantara.xizhi_course.business.coursesummarises;

import android.content.Context;
import com.lantara.xizhi_course.base.CourseCommonPresenter;
import com.lantara.xizhi_course.common.utils.LinksUtil;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.SummaryQuestionHistoriesBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.net.CourseHttpServiceManager;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lantara.xizhi_homework.utils.NetworkUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class TopicSummarisesPresenter<V extends ICourseSummarisesView> extends CourseCommonPresenter<V> {

    /**
     * Last successful reply from either request; null until the first success, replaced on each
     * later one.
     */
    private ResultBean<CourseQuestionTeachData> topicSummarisesResultBean;

    /**
     * Set only from a courseQuestionTeach reply and sent back as current_action by the next
     * displayViews call; null before the first reply.
     */
    private String nextAction;
    private String nextHash;

    /**
     * Ordered keys that summary walks; both reply handlers assign it before calling summary.
     */
    public ArrayList<String> uiActions;

    /**
     * Stage from the last courseQuestionTeach reply, also pushed into the LinksUtil singleton.
     */
    private String currentStage;

    @Override
    protected void init() {
        super.init();
    }

    public ResultBean<CourseQuestionTeachData> getTopicSummarisesResultBean() {
        return this.topicSummarisesResultBean;
    }

    /**
     * Overrides the hash the next displayViews call sends; a later successful courseQuestionTeach
     * reply replaces it.
     */
    public void setHash(String hash) {
        this.nextHash = hash;
    }

    public void displayViews() {
        // Type 1 and activity "course_summary" are fixed, so only hash and action vary between
        // calls.
        CourseQuestionTeach bodyParams = new CourseQuestionTeach();
        bodyParams.setType(1);
        bodyParams.setCurrent_activity("course_summary");
        bodyParams.setHash(nextHash);
        bodyParams.setCurrent_action(nextAction);
        courseQuestionTeach(bodyParams);
    }

    private void courseQuestionTeach(CourseQuestionTeach bodyParams) {
        // Nothing happens once the view is gone; the view is cast to Context, so it must also be a
        // Context for this cast to succeed.
        if (null != mViewRef.get()) {
            if (NetworkUtil.isNetworkConnected((Context) mViewRef.get())) {
                mViewRef.get().showProDialog();

                BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>> baseSubscriber = new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Collects the request's disposable alongside the presenter's other
                        // subscriptions.
                        mSubscription.add(d);
                    }

                    @Override
                    protected void onError(ErrorData rxError) {
                        mViewRef.get().closeProDialog();
                        mViewRef.get().showToast(rxError.getMsg());
                    }

                    @Override
                    public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> data) {
                        // Closed before validation so every reply dismisses the dialog; the
                        // failure paths call onError, which closes it again and shows a toast.
                        mViewRef.get().closeProDialog();
                        // A missing outer, result or data layer, or any code other than 200, is
                        // routed to the subscriber's error handling with the server message or a
                        // fixed message instead of updating state.
                        if (null != data && null != data.getData() && null != data.getData().getData()) {
                            if (data.getCode() == 200) {
                                topicSummarisesResultBean = data.getData();

                                CourseQuestionTeachData teachData = topicSummarisesResultBean.getData();

                                nextAction = topicSummarisesResultBean.getAction();
                                nextHash = topicSummarisesResultBean.getHash();

                                currentStage = topicSummarisesResultBean.getCurrent_stage();
                                // Publishes the current stage through the shared LinksUtil
                                // instance.
                                LinksUtil.getInstance().setLink(currentStage);

                                uiActions = topicSummarisesResultBean.getUI_actions();

                                summary(teachData);

                            } else {
                                onError(new Exception(data.getMsg()));
                            }
                        } else {
                            onError(new Exception("获取数据异常！"));
                        }
                    }
                };
                CourseHttpServiceManager.getInstance().courseQuestionTeach(baseSubscriber, bodyParams);
            } else {
                // Offline: only a toast is shown, with no dialog and no request.
                mViewRef.get().showToast("当前网络不给力！");
            }
        }
    }

    public void homeworkCourseHistoryIdReport(String historyId, int score) {
        if (null != mViewRef.get()) {
            if (NetworkUtil.isNetworkConnected((Context) mViewRef.get())) {
                mViewRef.get().showProDialog();

                BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>> baseSubscriber = new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        mSubscription.add(d);
                    }

                    @Override
                    protected void onError(ErrorData rxError) {
                        mViewRef.get().closeProDialog();
                        mViewRef.get().showToast(rxError.getMsg());
                    }

                    @Override
                    public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> data) {
                        // Unlike courseQuestionTeach, the dialog is closed only after summary has
                        // run; on failure onError closes it.
                        if (null != data && null != data.getData() && null != data.getData().getData()) {
                            if (data.getCode() == 200) {
                                topicSummarisesResultBean = data.getData();

                                CourseQuestionTeachData teachData = topicSummarisesResultBean.getData();

                                // Action, hash and stage are not read here, so the next
                                // displayViews continues from the step saved by the last
                                // courseQuestionTeach reply.
                                uiActions = topicSummarisesResultBean.getUI_actions();

                                summary(teachData);

                                mViewRef.get().closeProDialog();
                            } else {
                                onError(new Exception(data.getMsg()));
                            }
                        } else {
                            onError(new Exception("获取数据异常！"));
                        }
                    }
                };

                CourseHttpServiceManager.getInstance().homeworkCourseHistoryIdReport(baseSubscriber, historyId, score);
            } else {
                mViewRef.get().showToast("当前网络不给力！");
            }
        }
    }

    // Shows each part of the summary on the view, in the order given by the UI actions.
    private void summary(CourseQuestionTeachData teachData) {
        // Views are called in list order: for ["summary_topic", "score"], showSummaryTopic runs
        // before showScoreAnimation. Unknown keys are skipped and a repeated key repeats its call.
        // Only the question histories are null-checked; the other branches read their parts of
        // teachData directly.
        for (String str : uiActions) {
            switch (str) {
                case "summary_pattern": {
                    mViewRef.get().showSummaryPattern(teachData.summary_pattern);
                    break;
                }
                case "summary_topic": {
                    mViewRef.get().showSummaryTopic(teachData.summary_topic.getTopic());
                    break;
                }
                case "summary_question_histories": {
                    SummaryQuestionHistoriesBean summaryQuestionHistoriesBean = teachData.getSummary_question_histories();
                    if (null != summaryQuestionHistoriesBean) {
                        mViewRef.get().showSummaryQuestionHistories(summaryQuestionHistoriesBean.getQuestion_histories());
                    }
                    break;
                }
                case "score": {
                    mViewRef.get().showScoreAnimation(teachData.getScore().getTag());
                    break;
                }

                case "corpus": {
                    mViewRef.get().loadCorpus(teachData.getCorpus());
                    break;
                }

                case "buttons": {
                    mViewRef.get().showButtons(teachData.getButtons());
                    break;
                }

            }

        }
    }
}
