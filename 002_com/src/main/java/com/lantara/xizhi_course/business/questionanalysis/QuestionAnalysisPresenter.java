/*
 * Connects the analysis view to QuestionAnalysisModel. courseQuestionTeach first checks that the
 * view is present and the network is up, then has the model send the request. Its listener shows
 * the progress dialog on start, shows a toast and closes the dialog on error, and on completion
 * pushes to the view each part the reply's UI actions name. loadData is the entry point for the
 * first request; the remaining methods delegate straight to the model, so they share its cursors
 * and state.
 */
package com.lantara.xizhi_course.business.questionanalysis;

import cc.ibooker.richtext.bean.RichBean;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_course.base.CourseCommonPresenter;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.dto.data.TopicAnalysisAdapterAnimData;
import com.lantara.xizhi_course.dto.data.TopicAnalysisData;
import com.lantara.xizhi_course.dto.data.TopicCopusOperData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeachEntity;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.NullData;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_problems.beans.ProblemsLibCourseQuestionBeanData;

import java.util.ArrayList;

public class QuestionAnalysisPresenter<V extends IAnalysisView> extends CourseCommonPresenter<V> {

    private QuestionAnalysisModel questionAnalysisModel;

    /**
     * The model is built here, so every delegate below depends on init having run.
     */
    @Override
    protected void init() {
        super.init();
        questionAnalysisModel = new QuestionAnalysisModel(this);
    }

    /**
     * Starts the exchange with a type-1 request carrying an empty entity, sent through
     * courseQuestionTeach.
     */
    public void loadData() {
        CourseQuestionTeach courseQuestionTeach = new CourseQuestionTeach();
        courseQuestionTeach.setType(1);
        courseQuestionTeach.setData(new CourseQuestionTeachEntity());
        courseQuestionTeach(courseQuestionTeach);
    }

    public boolean isCanPlayCorpus() {
        return questionAnalysisModel.isCanPlayCorpus();
    }

    public TopicAnalysisAdapterAnimData getPlayAdapterAnim() {
        return questionAnalysisModel.getPlayAdapterAnim();
    }

    public TopicCopusOperData getOperCopus() {
        return questionAnalysisModel.getOperCopus();
    }

    public String getCurrentActivity() {
        return questionAnalysisModel.getCurrentActivityCode();
    }

    public void setNextHash(final String mHash) {
        questionAnalysisModel.setNextHash(mHash);
    }

    public String getNextHash() {
        return questionAnalysisModel.getNextHash();
    }

    public String getNextAction() {
        return questionAnalysisModel.getNextAction();
    }

    public ArrayList<CQTButtonBean> getButtons() {
        return questionAnalysisModel.getButtons();
    }

    public ProblemsLibCourseQuestionBeanData getCQTQuestionData() {
        return questionAnalysisModel.getCQTQuestionData();
    }

    public ArrayList<RichBean> getRichBeans() {
        return questionAnalysisModel.getRichBeans();
    }

    public ArrayList<TopicAnalysisData> getTopicAnalysisList() {
        return questionAnalysisModel.getTopicAnalysisList();
    }
    

    public void courseQuestionTeach(CourseQuestionTeach mCourseQuestionTeach) {
        if (mViewRef.get() != null) {
            // The view is cast to a Context for the network check, so the view implementation must
            // itself be a Context, such as an Activity.
            if (NetworkUtil.isNetworkConnected((android.content.Context) mViewRef.get())) {
                questionAnalysisModel.courseQuestionTeach(new BaseModel.OnModelListener<NullData>() {
                    @Override
                    public void onStart() {
                        mViewRef.get().showProDialog();
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        if (errorData != null) {
                            mViewRef.get().showToast(errorData.getMsg());
                        }
                        mViewRef.get().closeProDialog();
                    }

                    @Override
                    public void onLogin(ErrorData errorData) {
                        if (errorData != null) {
                            mViewRef.get().showToast(errorData.getMsg());
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // UI updates wait for completion and follow the reply's action list in a
                        // fixed order: question text, first corpus step, feature list with its
                        // first animation step, then utils.
                        ArrayList<String> uiActions = questionAnalysisModel.getUiActions();
                        if (uiActions != null) {
                            if (uiActions.contains("question")) {
                                mViewRef.get().setQuestionRtvData(getRichBeans());
                            }
                            if (uiActions.contains("corpus")) {
                                // Only the first corpus step is played here, and only when the
                                // cursor has entries left.
                                if (isCanPlayCorpus()) {
                                    mViewRef.get().playCorpus(getOperCopus());
                                }
                            }

                            if (uiActions.contains("analysis_feature")) {
                                // The adapter list is set before the animation step so the step's
                                // position refers to the rows just shown.
                                mViewRef.get().setQuestionAnalysisAdapter(questionAnalysisModel.getTopicAnalysisList());
                                mViewRef.get().playTopicAnalysisAdapterAnim(getPlayAdapterAnim());
                            }

                            if (uiActions.contains("utils")) {
                                CQTUtilsBean cqtUtilsBean = questionAnalysisModel.getcQTUtilsBean();
                                if (cqtUtilsBean != null) {
                                    mViewRef.get().updateUtilsView(cqtUtilsBean);

                                }
                            }
                        }

                        // The dialog is closed on every completion, whatever actions the reply
                        // named.
                        mViewRef.get().closeProDialog();
                    }

                    // Per-action notifications are ignored; all view work happens in onCompleted.
                    @Override
                    public void onNext(NullData d) {


                    }
                }, mCourseQuestionTeach);
            } else {
                // When offline, only a toast is shown and no request is made.
                mViewRef.get().showToast("当前网络不给力！");
            }
        }
    }
}
