/*
 * Keeps the state of one question-analysis teaching step and fills it from the server's reply.
 * courseQuestionTeach sends the request stamped with the inherited activity code, hash and action.
 * On a code-200 reply it stores the next stage, action, hash and UI action names, then rebuilds
 * only the state each action names: feature rows, corpus, buttons, question text or utils. The
 * presenter reads that state through getters and through two step cursors, getOperCopus and
 * getPlayAdapterAnim, each of which returns the current index and then advances it.
 */
package com.lantara.xizhi_course.business.questionanalysis;

import android.text.TextUtils;

import cc.ibooker.richtext.bean.RichBean;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_course.base.CourseBaseModel;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CQTAnalysisFeatureBean;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.data.TopicAnalysisAdapterAnimData;
import com.lantara.xizhi_course.dto.data.TopicAnalysisData;
import com.lantara.xizhi_course.dto.data.TopicCopusOperData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.net.CourseHttpServiceManager;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.NullData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionStemBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibCourseQuestionBeanData;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class QuestionAnalysisModel extends CourseBaseModel {
    /**
     * Rows for the feature list: index 0 is a single TYPE_ONE header row, followed by one TYPE_TWO
     * row per analysis feature, in reply order.
     */
    private ArrayList<TopicAnalysisData> topicAnalysisList;
    private ProblemsLibOptionsInfoBean problemsOptionsInfo;
    private ProblemsLibCourseQuestionBeanData problemsLibCourseQuestionBeanData;
    private ProblemsLibStemInfoBean stemInfo;
    private ArrayList<RichBean> richBeans;
    private ArrayList<CQTButtonBean> buttons;
    private CQTUtilsBean cQTUtilsBean;

    private ArrayList<CQTCorpusBean> corpus;
    /**
     * Index of the next corpus entry getOperCopus will hand out; reset to 0 whenever a reply
     * carries a new corpus.
     */
    private int corpusPosition;
    /**
     * Cursor for getPlayAdapterAnim; starts at 1 so the first step targets the first feature row
     * rather than the header at index 0.
     */
    private int currentPosition = 1;


    public QuestionAnalysisModel(final BasePresenter mPresenter) {
        super(mPresenter);
        currentActivityCode = "question_analysis_feature";
    }

    /**
     * Hands out the current corpus entry and advances the cursor, flagging the end once the cursor
     * reaches the size. With two entries, the first call gives entry 0, end false, cursor 1. The
     * second gives entry 1, end true, cursor 2. A third sets no data, reports position 2 and end
     * true. A null or empty corpus gives only end true.
     */
    public TopicCopusOperData getOperCopus() {
        TopicCopusOperData operCopus = new TopicCopusOperData();
        if (corpus != null && corpus.size() > 0) {
            if (corpusPosition >= 0 && corpusPosition < corpus.size()) {
                operCopus.setData(corpus.get(corpusPosition));
            }
            operCopus.setCurrentPosition(corpusPosition);
            corpusPosition++;
            operCopus.setCurrentEnd(false);
            if (corpusPosition >= corpus.size()) {
                operCopus.setCurrentEnd(true);
            }
        } else {
            operCopus.setCurrentEnd(true);
        }

        return operCopus;
    }

    /**
     * Uses <= so it stays true when the cursor equals the size, the case where getOperCopus
     * returns no data and end true.
     */
    public boolean isCanPlayCorpus() {
        return corpus != null && corpus.size() > 0 && corpusPosition <= corpus.size();
    }

    public ArrayList<TopicAnalysisData> getTopicAnalysisList() {
        return topicAnalysisList;
    }

    /**
     * Reports the current row position and advances; only the list size is read, not the rows.
     * With a header and two features (size 3), the first call gives position 1, end false, and the
     * second gives position 2, end true. A null list gives end true with no position set.
     */
    public TopicAnalysisAdapterAnimData getPlayAdapterAnim() {
        TopicAnalysisAdapterAnimData playBean = new TopicAnalysisAdapterAnimData();
        if (topicAnalysisList != null) {
            playBean.setCurrentPosition(currentPosition);
            currentPosition++;
            playBean.setCurrentEnd(false);
            if (currentPosition >= topicAnalysisList.size()) {
                playBean.setCurrentEnd(true);
            }
        } else {
            playBean.setCurrentEnd(true);
        }

        return playBean;
    }

    /**
     * Rebuilds the question's rich text into the same list instance, cleared first, so anyone
     * already holding the list from getRichBeans sees the new content. A null stem leaves the
     * previous text untouched.
     */
    public void setCQTQuestionBeanData(ProblemsLibCQTQuestionBean data) {
        if (data != null) {
            ProblemsLibCQTQuestionStemBean stemData = data.getStem();
            if (stemData != null) {
                if (richBeans == null) {
                    richBeans = new ArrayList<>();
                }
                richBeans.clear();

                // The source, when present, comes first, wrapped in full-width parentheses and
                // coloured "#2ABDB2"; the stem text follows with no colour set.
                if (!TextUtils.isEmpty(data.getSource())) {
                    RichBean richBean = new RichBean();
                    richBeans.add(richBean);
                    richBean.setType(0);
                    richBean.setText("（" + data.getSource() + "）");
                    richBean.setColor("#2ABDB2");
                }
                String stemText = stemData.getText();
                if (!TextUtils.isEmpty(stemText)) {
                    RichBean richBean = new RichBean();
                    richBeans.add(richBean);
                    richBean.setType(0);
                    richBean.setText(stemText);
                }
            }

            // Stem and option settings get defaults only when absent, so values already set
            // through setStemInfo or setProblemsOptionsInfo survive later questions.
            if (stemInfo == null) {
                stemInfo = new ProblemsLibStemInfoBean(true);
            }
            if (problemsOptionsInfo == null) {
                problemsOptionsInfo = new ProblemsLibOptionsInfoBean(-1, true, true);
            }
        }
    }

    public ProblemsLibCourseQuestionBeanData getCQTQuestionData() {
        return problemsLibCourseQuestionBeanData;
    }

    public void setProblemsOptionsInfo(final ProblemsLibOptionsInfoBean mProblemsOptionsInfo) {
        problemsOptionsInfo = mProblemsOptionsInfo;
    }

    public ProblemsLibOptionsInfoBean getProblemsOptionsInfo() {
        return problemsOptionsInfo;
    }

    public ProblemsLibStemInfoBean getStemInfo() {
        return stemInfo;
    }

    public void setStemInfo(final ProblemsLibStemInfoBean mStemInfo) {
        stemInfo = mStemInfo;
    }

    public ArrayList<RichBean> getRichBeans() {
        return richBeans;
    }

    public ArrayList<CQTButtonBean> getButtons() {
        return buttons;
    }

    public CQTUtilsBean getcQTUtilsBean() {
        return cQTUtilsBean;
    }

    public void courseQuestionTeach(BaseModel.OnModelListener<NullData> listener, CourseQuestionTeach mCourseQuestionTeach) {
        // Each request carries the hash and action saved from the previous reply, so consecutive
        // calls chain through the values the server returned.
        mCourseQuestionTeach.setCurrent_activity(currentActivityCode);
        mCourseQuestionTeach.setHash(nextHash);
        mCourseQuestionTeach.setCurrent_action(nextAction);
        BaseSubscriber subscriber = new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                mSubscription.add(disposable);
                if (null != listener) {
                    listener.onStart();
                }
            }

            @Override
            public void onComplete() {
                if (null != listener) {
                    listener.onCompleted();
                }
            }

            @Override
            protected void onError(ErrorData errorData) {
                if (null != listener) {
                    listener.onError(errorData);
                }
            }

            @Override
            public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> resultData) {
                // A missing reply, outer data or inner data is handed to onError as an exception,
                // and nothing else in the reply is processed.
                if (null == resultData || null == resultData.getData() || null == resultData.getData().getData()) {
                    onError(new Exception("获取数据异常！"));
                    return;
                }
                if (resultData.getCode() == 200) {
                    ResultBean<CourseQuestionTeachData> resultBean = resultData.getData();

                    CourseQuestionTeachData teachData = resultBean.getData();
                    // Stage, action, hash and UI actions are saved before the dispatch loop, so
                    // the presenter's onCompleted sees this reply's action list.
                    currentStage = resultBean.getCurrent_stage();
                    nextAction = resultBean.getAction();
                    nextHash = resultBean.getHash();
                    uiActions = resultBean.getUI_actions();
                    for (String string : uiActions) {
                        switch (string) {
                            case "analysis_feature":
                                ArrayList<CQTAnalysisFeatureBean> featureBeans = teachData.getAnalysis_feature();
                                if (featureBeans != null && featureBeans.size() > 0) {
                                    if (topicAnalysisList == null) {
                                        topicAnalysisList = new ArrayList<>();
                                    }
                                    // Rows are rebuilt only when the reply has at least one
                                    // feature; a null or empty feature list keeps the previous
                                    // rows.
                                    topicAnalysisList.clear();

                                    TopicAnalysisData one = new TopicAnalysisData();
                                    one.setType(QuestionAnalysisAdapter.TYPE_ONE);
                                    topicAnalysisList.add(one);
                                    for (CQTAnalysisFeatureBean featureBean : featureBeans) {
                                        TopicAnalysisData two = new TopicAnalysisData();
                                        two.setType(QuestionAnalysisAdapter.TYPE_TWO);
                                        two.setCqtAnalysisFeatureBean(featureBean);
                                        topicAnalysisList.add(two);
                                    }
                                }
                                break;
                            case "corpus":
                                // The corpus list is replaced, possibly by null, and the cursor
                                // restarts at the first entry.
                                corpus = teachData.getCorpus();
                                corpusPosition = 0;
                                break;
                            case "buttons":
                                buttons = teachData.getButtons();
                                break;
                            case "question":
                                ProblemsLibCQTQuestionBean questionBean = teachData.getQuestion();

                                // The question container is created once and reused, with its
                                // question replaced each time; the same question then feeds the
                                // rich text.
                                if (problemsLibCourseQuestionBeanData == null) {
                                    problemsLibCourseQuestionBeanData = new ProblemsLibCourseQuestionBeanData();
                                }
                                problemsLibCourseQuestionBeanData.setQuestion(questionBean);

                                setCQTQuestionBeanData(teachData.getQuestion());
                                break;
                            case "utils":
                                cQTUtilsBean = teachData.getUtils();
                                break;
                        }
                        // Fires once per UI action, after that action's state is stored; a reply
                        // with three actions gives three callbacks, including for names not
                        // matched above.
                        if (null != listener) {
                            listener.onNext(new NullData());
                        }
                    }
                } else {
                    // Any code other than 200 becomes an error carrying the reply's message.
                    onError(new Exception(resultData.getMsg()));
                }
            }
        };
        CourseHttpServiceManager.getInstance().courseQuestionTeach(subscriber, mCourseQuestionTeach);
    }


}
