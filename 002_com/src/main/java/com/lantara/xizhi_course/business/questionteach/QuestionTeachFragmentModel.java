/*
 * Keeps the state of a stepwise question-teaching flow driven by the server. Each
 * courseQuestionTeach response carries a list of UI action keys, and dealResultData copies into
 * fields only the blocks those keys name, so blocks from earlier responses stay until a later
 * response replaces them. The hash, action and stage from each response are stored in inherited
 * fields and sent back on the next request, which chains the calls. Most blocks are overwritten,
 * but pattern thoughts and analysis entries build up across responses. The presenter reads the
 * results through getters, and the corpus is handed out one item per getOperCopus call.
 */
package com.lantara.xizhi_course.business.questionteach;

import android.text.TextUtils;

import cc.ibooker.richtext.bean.RichBean;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_course.base.CourseBaseModel;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CQQaHistoryData;
import com.lantara.xizhi_course.dto.bean.CQTAnalysisBean;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CQTPatternFeatureData;
import com.lantara.xizhi_course.dto.bean.CQTPatternNameBean;
import com.lantara.xizhi_course.dto.bean.CQTPatternParallelThoughtData;
import com.lantara.xizhi_course.dto.bean.CQTPatternThoughtData;
import com.lantara.xizhi_course.dto.bean.CQTPatternTopicData;
import com.lantara.xizhi_course.dto.bean.CQTPostOptionBean;
import com.lantara.xizhi_course.dto.bean.CQTQaBean;
import com.lantara.xizhi_course.dto.bean.CQTQaHintBean;
import com.lantara.xizhi_course.dto.bean.CQTQaResponseData;
import com.lantara.xizhi_course.dto.bean.CQTReviewNameBean;
import com.lantara.xizhi_course.dto.bean.CQTReviewThoughtData;
import com.lantara.xizhi_course.dto.bean.CQTThoughtGuideData;
import com.lantara.xizhi_course.dto.bean.CQTTopicBean;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.data.ThoughtGuideTopicData;
import com.lantara.xizhi_course.dto.data.TopicCopusOperData;
import com.lantara.xizhi_course.dto.data.TopicLeftData;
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
import java.util.Objects;

public class QuestionTeachFragmentModel extends CourseBaseModel {
    /**
     * Raw payload of the latest successful response, replaced on every dealResultData call.
     */
    CourseQuestionTeachData mCourseQuestionTeachData;

    /**
     * Created eagerly so getCQTQuestionData and the "question" branch never hit a null holder;
     * setCQTQuestionBeanData may swap in the caller's instance.
     */
    private ProblemsLibCourseQuestionBeanData problemsLibCourseQuestionBeanData = new ProblemsLibCourseQuestionBeanData();

    private ProblemsLibOptionsInfoBean problemsOptionsInfo;
    private ProblemsLibStemInfoBean stemInfo;
    private ArrayList<RichBean> richBeans;
    private ArrayList<ImageData> allPicsData;

    //解析
    private ArrayList<TopicLeftData> topicAnalysisList;

    /**
     * Index into topicAnalysisList set by setqAAnalysisPositionByQaId; it keeps its previous value
     * (initially 0) when no entry matches.
     */
    private int qAAnalysisPosition;

    //模式
    private CQTPatternNameBean patternNameData;
    private CQTPatternFeatureData patternFeatureData;
    private CQTPatternThoughtData patternThoughtData;
    private CQTPatternTopicData patternTopicData;
    private CQTPatternParallelThoughtData patternParallelThoughtData;
    private ArrayList<CQTTopicBean> cqtTopicList;
    //复盘
    private CQTReviewNameBean reviewNameBean;
    private CQTReviewThoughtData reviewThoughtData;

    //问答
    private CQTQaBean cqtQaBean;
    private CQTPostOptionBean cqtPostOptionBean;
    private String qaId;
    /**
     * Set to 1 when the latest QA block came from "QA" and to 0 when it came from "post_option";
     * it reads 0 before either arrives.
     */
    private int qaType;
    private Integer qAAnswerPosition;

    private ArrayList<CQTButtonBean> buttons;

    private ArrayList<CQTCorpusBean> corpus;
    /**
     * Index of the next corpus item getOperCopus will return; reset to 0 whenever a new corpus
     * block arrives.
     */
    private int corpusPosition;

    private CQTThoughtGuideData cqtThoughtGuideData;

    /**
     * Static, so one value is shared by every instance. It is recomputed on each response from
     * whether ui_actions contains "QA", and copied into analysis entries at the moment they are
     * added.
     */
    public static boolean hasQA = false;
    private CQTQaHintBean cqtQaHintBean;

    private ArrayList<CQTTopicBean> qATopicList;

    private CQTQaResponseData cqtQaResponseData;

    private ArrayList<ImageData> cqtImageBlockList;

    private CQTUtilsBean cQTUtilsBean;

    /**
     * Public and may be set to null by callers; getType falls back to "normal" in that case.
     */
    public String courseType = "normal";

    private CQQaHistoryData cqQaHistoryData;
    private ThoughtGuideTopicData thought_guide_topic;
    private CQTThoughtGuideData thought_guide_basic;


    public QuestionTeachFragmentModel(BasePresenter mPresenter) {
        super(mPresenter);
        // Sent as current_activity on every courseQuestionTeach request.
        currentActivityCode = "question_teach";
    }


    public void setCQTQuestionBeanData(ProblemsLibCourseQuestionBeanData bean) {
        // A null bean is ignored, so the previous question and rich text stay in place.
        if (bean == null) {
            return;
        }
        problemsLibCourseQuestionBeanData = bean;
        ProblemsLibCQTQuestionBean question = bean.getQuestion();
        if (question != null) {
            ProblemsLibCQTQuestionStemBean stem = question.getStem();
            if (stem != null) {
                // If the question or its stem is null, this whole block is skipped and richBeans
                // keeps its old content rather than being cleared.
                if (richBeans == null) {
                    richBeans = new ArrayList<>();
                }


                // Cleared in place, so anyone already holding the list from getRichBeans sees the
                // new entries.
                richBeans.clear();
                // The optional source becomes a first coloured entry wrapped in full-width
                // parentheses; with source "Unit 3" and stem "Find x" the list ends up as "（Unit
                // 3）" in #2ABDB2 followed by "Find x".
                if (!TextUtils.isEmpty(question.getSource())) {
                    RichBean richBean = new RichBean();
                    // Adding before filling works because the list holds the same object that the
                    // following setters change.
                    richBeans.add(richBean);
                    richBean.setType(0);
                    richBean.setText("（" + question.getSource() + "）");
                    richBean.setColor("#2ABDB2");
                }

                String text = stem.getText();
                if (!TextUtils.isEmpty(text)) {
                    RichBean richBean = new RichBean();
                    richBeans.add(richBean);
                    richBean.setType(0);
                    richBean.setText(text);
                }
            }
        }

        if (stemInfo == null) {//初始化结构，做占位使用
            stemInfo = new ProblemsLibStemInfoBean(true);
        }

        if (problemsOptionsInfo == null) {
            // Like stemInfo, built only once; later calls keep the existing object.
            problemsOptionsInfo = new ProblemsLibOptionsInfoBean(-1, true, true);
        }
    }

    public ProblemsLibCQTQuestionBean getCQTQuestionData() {
        // Returns null until a "question" block has arrived or a caller has supplied a bean with a
        // question.
        return problemsLibCourseQuestionBeanData.getQuestion();
    }

    public ProblemsLibOptionsInfoBean getProblemsOptionsInfo() {
        return problemsOptionsInfo;
    }

    public ProblemsLibStemInfoBean getStemInfo() {
        return stemInfo;
    }

    public ArrayList<RichBean> getRichBeans() {
        return richBeans;
    }

    public ArrayList<ImageData> getAllPicsData() {
        return allPicsData;
    }

    private void setAllPicsData(ArrayList<ImageData> explanationImages) {
        // A null argument keeps the previous images; a non-null one, even an empty one, replaces
        // the whole contents in place.
        if (explanationImages != null) {
            if (allPicsData == null) {
                allPicsData = new ArrayList<>();
            } else {
                allPicsData.clear();
            }
            allPicsData.addAll(explanationImages);
        }
    }

    public ArrayList<TopicLeftData> getTopicAnalysisList() {
        return topicAnalysisList;
    }

    public CQTPatternNameBean getPatternNameData() {
        return patternNameData;
    }

    public CQTPatternFeatureData getPatternFeatureData() {
        return patternFeatureData;
    }

    public CQTPatternThoughtData getPatternThoughtData() {
        return patternThoughtData;
    }

    public CQTPatternTopicData getPatternTopicData() {
        return patternTopicData;
    }

    public CQTPatternParallelThoughtData getPatternParallelThoughtData() {
        return patternParallelThoughtData;
    }

    public ArrayList<CQTTopicBean> getCqtTopicList() {
        return cqtTopicList;
    }

    public CQTReviewNameBean getReviewNameBean() {
        return reviewNameBean;
    }

    public CQTReviewThoughtData getReviewThoughtData() {
        return reviewThoughtData;
    }

    public void setqAAnswerPosition(Integer qAAnswerPosition) {
        this.qAAnswerPosition = qAAnswerPosition;
    }

    /**
     * 获取重要术语和百科数据
     */
    public TopicCopusOperData getOperCopus() {
        // Each call returns the corpus item at corpusPosition and advances the position, marking
        // the result as ended once the last item has been given out. With three items, calls
        // report positions 0, 1 and 2 with end false, false, true; a fourth call returns no data,
        // position 3 and end true. A null or empty corpus gives no data and no position, with end
        // true.
        TopicCopusOperData operData = new TopicCopusOperData();
        boolean isCurrentEnd = true;//当前表演区结束
        if (corpus != null && corpus.size() > 0) {
            // This bounds check lets calls past the end return an empty result instead of
            // throwing.
            if (corpusPosition >= 0 && corpusPosition < corpus.size()) {
                operData.setData(corpus.get(corpusPosition));
            }
            operData.setCurrentPosition(corpusPosition);
            corpusPosition++;
            // Equivalent to corpusPosition >= corpus.size(), checked after the increment, so the
            // item just returned counts as the last when it is.
            isCurrentEnd = corpusPosition < corpus.size() ? false : true;
            operData.setCurrentEnd(isCurrentEnd);
        } else {
            operData.setCurrentEnd(isCurrentEnd);
        }
        return operData;
    }

    public CQTQaBean getCqtQaBean() {
        return cqtQaBean;
    }

    public CQTPostOptionBean getCqtPostOptionBean() {
        return cqtPostOptionBean;
    }

    public ArrayList<CQTButtonBean> getButtons() {
        return buttons;
    }


    public CQTThoughtGuideData getCqtThoughtGuideData() {
        return cqtThoughtGuideData;
    }

    public CQTQaHintBean getCqtQaHintBean() {
        return cqtQaHintBean;
    }

    public ArrayList<CQTTopicBean> getqATopicList() {
        return qATopicList;
    }

    public CQTQaResponseData getCqtQaResponseData() {
        return cqtQaResponseData;
    }

    public ArrayList<ImageData> getCqtImageBlockList() {
        return cqtImageBlockList;
    }

    public CQTUtilsBean getcQTUtilsBean() {
        return cQTUtilsBean;
    }

    /**
     * 通过分析id 获取解析 对应position
     */
    public void setqAAnalysisPositionByQaId(String qaId) {
        // The qaId is stored even when nothing matches, and in that case qAAnalysisPosition keeps
        // its previous value.
        this.qaId = qaId;
        if (topicAnalysisList != null && !TextUtils.isEmpty(qaId)) {
            int size = topicAnalysisList.size();
            // Scans from the end so the latest matching entry wins; because entries are
            // deduplicated by id, at most one can match anyway.
            for (int i = size - 1; i >= 0; i--) {
                TopicLeftData data = topicAnalysisList.get(i);
                if (data != null && data.getCqtAnalysisBean() != null && data.getCqtAnalysisBean().getId().equals(qaId)) {
                    qAAnalysisPosition = i;
                    break;
                }
            }
        }
    }

    public String getQaId() {
        return qaId;
    }

    public int getQaType() {
        return qaType;
    }

    public int getqAAnalysisPosition() {
        return qAAnalysisPosition;
    }

    /**
     * 解析使用
     *
     * @param cqtAnalysisBeans
     */
    private synchronized void dealTopicAnalysisList(ArrayList<CQTAnalysisBean> cqtAnalysisBeans) {
        // Synchronized on the model instance. Null or empty input changes nothing, and the list is
        // created lazily. Beans are appended in their given order, skipping any whose id is
        // already present: with a, b in the list and b, c arriving, the list becomes a, b, c.
        if (cqtAnalysisBeans != null && cqtAnalysisBeans.size() > 0) {


            if (topicAnalysisList == null) {
                topicAnalysisList = new ArrayList<>();
            }


            int size = cqtAnalysisBeans.size();
            for (int i = 0; i < size; i++) {
                getEndThoughtPosition(cqtAnalysisBeans, i);
            }


        }
    }


    /**
     * 将指定位置的解析加入列表，已存在相同id时跳过
     */
    private void getEndThoughtPosition(ArrayList<CQTAnalysisBean> cqtAnalysisBeans, int position) {
        // Objects.equals treats two null ids as equal, so only one entry with a null id can ever
        // be added.
        CQTAnalysisBean cqtAnalysisBean = cqtAnalysisBeans.get(position);

        for (TopicLeftData data : topicAnalysisList) {
            if (Objects.equals(data.getCqtAnalysisBean().getId(), cqtAnalysisBean.getId())) {
                return;
            }
        }

        TopicLeftData topicLeftData = new TopicLeftData();
        // Captures hasQA as it stands now; entries added earlier keep the value they were given.
        topicLeftData.setHasQA(hasQA);
        topicLeftData.setCqtAnalysisBean(cqtAnalysisBean);
        topicAnalysisList.add(topicLeftData);

    }

    public CQQaHistoryData getCqQaHistoryData() {
        return cqQaHistoryData;
    }

    /**
     * Linear search that returns the first index whose id equals nodeId, or 0 when none does,
     * which cannot be told apart from a match at index 0. topicAnalysisList is created only by
     * dealTopicAnalysisList, so an analysis block must have arrived before this is called, and
     * nodeId must be non-null.
     */
    public int getAnalysisPositionByNodeId(String nodeId) {
        for (int i = 0; i < topicAnalysisList.size(); i++) {
            if (nodeId.equals(topicAnalysisList.get(i).getCqtAnalysisBean().getId())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * 请求返回数据处理
     */
    public void dealResultData(ResultData<ResultBean<CourseQuestionTeachData>> resultDataResultBean, final BaseModel.OnModelListener<NullData> onModelListener) {
        // The routing fields are stored first, and the next courseQuestionTeach call sends them
        // back. The keys in ui_actions are then handled in order, each one copying a single block;
        // unknown keys are ignored, and blocks not named keep their earlier values.
        ResultBean<CourseQuestionTeachData> resultBean = resultDataResultBean.getData();
        currentQuestionHistoryId = resultBean.getCurrent_question_history_id();
        currentStage = resultBean.getCurrent_stage();
        nextAction = resultBean.getAction();
        nextHash = resultBean.getHash();
        ArrayList<String> ui_actions = resultBean.getUI_actions();
        // Keeps the same list reference, not a copy.
        uiActions = ui_actions;

        // Set before the loop, so analysis entries added by this same response get the current QA
        // state.
        if (ui_actions.contains("QA")) {
            hasQA = true;
        } else {
            hasQA = false;
        }

        //更新 章节表演区的key-value
        CourseQuestionTeachData courseQuestionTeachData = resultBean.getData();
        mCourseQuestionTeachData = courseQuestionTeachData;
        // Key order matters when two keys write the same field: "QA" followed by "post_option"
        // leaves qaType at 0 with the post option's id.
        for (String operKey : ui_actions) {
            switch (operKey) {
                case "pattern_name"://模式名称
                    patternNameData = courseQuestionTeachData.getPattern_name();
                    break;
                case "pattern_feature"://模式特征
                    patternFeatureData = courseQuestionTeachData.getPattern_feature();
                    break;
                case "pattern_thought"://模式思考步骤
                    // Unlike the other blocks, thoughts build up across responses: two received
                    // earlier plus three now gives five. A response whose block is null adds
                    // nothing.
                    CQTPatternThoughtData tempPatternThoughtData = courseQuestionTeachData.getPattern_thought();
                    if (tempPatternThoughtData != null) {
                        if (patternThoughtData == null)
                            patternThoughtData = new CQTPatternThoughtData();
                        if (patternThoughtData.thoughts == null)
                            patternThoughtData.thoughts = new ArrayList<>();
                        patternThoughtData.thoughts.addAll(tempPatternThoughtData.getThoughts());
                    }
                    break;
                case "pattern_topic"://模式本节套路
                    patternTopicData = courseQuestionTeachData.getPattern_topic();
                    break;
                case "pattern_parallel_thought"://模式平行思考
                    patternParallelThoughtData = courseQuestionTeachData.getPattern_parallel_thought();
                    break;
                case "review_thought"://复盘思考
                    // The "review_thought" key fills the review name, while the
                    // "pattern_review_thought" key below fills the review thought data.
                    reviewNameBean = courseQuestionTeachData.getReview_name();
                    break;
                case "pattern_review_thought"://平行思考顶替复盘思考
                    reviewThoughtData = courseQuestionTeachData.pattern_review_thought;
                    break;
                case "question_topic_list"://本节涉及知识点列表
                    cqtTopicList = courseQuestionTeachData.getQuestion_topic_list();
                    break;
                case "question"://题目
                    ProblemsLibCQTQuestionBean question = courseQuestionTeachData.getQuestion();
                    // The question goes into the shared holder, and setCQTQuestionBeanData runs
                    // again to rebuild the rich text from it.
                    problemsLibCourseQuestionBeanData.setQuestion(question);
                    setCQTQuestionBeanData(problemsLibCourseQuestionBeanData);
                    break;
                case "utils"://百科、重要术语
                    cQTUtilsBean = courseQuestionTeachData.getUtils();
                    break;
                case "analysis_simple_description"://详细解析
                    ArrayList<CQTAnalysisBean> descriptions = courseQuestionTeachData.getAnalysis_simple_description();
                    // Both analysis keys feed the same list, so ids are deduplicated across
                    // descriptions and steps alike.
                    dealTopicAnalysisList(descriptions);
                    break;
                case "analysis_simple_steps"://简明解析
                    ArrayList<CQTAnalysisBean> steps = courseQuestionTeachData.getAnalysis_simple_steps();
                    dealTopicAnalysisList(steps);
                    break;
                case "explanation_images"://所有的解析的图片
                    ArrayList<ImageData> allPicList = courseQuestionTeachData.getExplanation_images();

                    setAllPicsData(allPicList);
                    break;
                case "QA"://问答
                    cqtQaBean = courseQuestionTeachData.getQA();
                    // qaId can later be replaced by setqAAnalysisPositionByQaId or by a
                    // post_option block.
                    qaId = cqtQaBean.getId();
                    qaType = 1;
                    break;
                case "corpus"://重要术语和百科
                    corpus = courseQuestionTeachData.getCorpus();
                    // Reset so getOperCopus starts again from the first item of the new corpus.
                    corpusPosition = 0;
                    break;
                case "buttons"://button列表
                    buttons = courseQuestionTeachData.getButtons();
                    break;
                case "post_option"://问答为选择题
                    cqtPostOptionBean = courseQuestionTeachData.getPost_option();
                    qaId = cqtPostOptionBean.getId();
                    qaType = 0;
                    break;
                case "thought_guide"://思路引导
                    cqtThoughtGuideData = courseQuestionTeachData.getThought_guide();
                    break;
                case "thought_guide_basic":
                    thought_guide_basic = courseQuestionTeachData.thought_guide_basic;
                    break;
                case "thought_guide_topic":
                    thought_guide_topic = courseQuestionTeachData.thought_guide_topic;
                    break;
                case "QA_hint"://QA提示
                    cqtQaHintBean = courseQuestionTeachData.getQA_hint();
                    break;
                case "QA_topic"://QA相关知识点
                    qATopicList = courseQuestionTeachData.getQA_topic();
                    break;
                case "QA_response"://QA——response
                    cqtQaResponseData = courseQuestionTeachData.getQA_response();
                    break;
                case "image_block"://QA图片
                    cqtImageBlockList = courseQuestionTeachData.getImage_block();
                    break;

            }
        }

        // Listeners are notified only after every field is updated, so the getters already return
        // this response's data; the NullData carries nothing.
        if (onModelListener != null) {
            onModelListener.onNext(new NullData());
        }
    }

    /**
     * 最核心请求方法
     */
    public void courseQuestionTeach(final BaseModel.OnModelListener<NullData> onModelListener, CourseQuestionTeach courseQuestionTeach) {
        // Each request sends the hash and action stored from the previous response. For example,
        // if a response returned hash H2 and action A2, this call sends H2 and A2.
        courseQuestionTeach.setCurrent_activity(currentActivityCode);
        courseQuestionTeach.setHash(nextHash);
        courseQuestionTeach.setCurrent_action(nextAction);
        BaseSubscriber subscriber = new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Registered in the inherited mSubscription so the request can be disposed
                // together with the model's other requests.
                mSubscription.add(d);
                if (onModelListener != null) {
                    onModelListener.onStart();
                }
            }

            @Override
            public void onComplete() {
                if (onModelListener != null) {
                    onModelListener.onCompleted();
                }
            }

            @Override
            protected void onError(ErrorData errorData) {
                if (onModelListener != null) {
                    onModelListener.onError(errorData);
                }
            }

            @Override
            public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> resultBeanResultData) {
                // Success needs the outer result, the ResultBean and its inner data all to be
                // non-null, plus code 200; a null anywhere is reported with a generic message.
                if (resultBeanResultData != null && resultBeanResultData.getData() != null && resultBeanResultData.getData().getData() != null) {
                    if (resultBeanResultData.getCode() == 200) {
                        dealResultData(resultBeanResultData, onModelListener);
                    } else {
                        // Any non-200 code is reported with the server's message instead of
                        // updating state.
                        onError(new Exception(resultBeanResultData.getMsg()));
                    }
                } else {
                    onError(new Exception("获取数据异常！"));
                }
            }
        };

        // getType picks the course type, never null.
        CourseHttpServiceManager.getInstance()
                .courseQuestionTeach(subscriber, courseQuestionTeach, getType());
    }

    /**
     * Fetches the QA history for a question and QA id and stores it for getCqQaHistoryData. On
     * success the listener gets no onNext, so callers learn the data is ready only from
     * onCompleted. Failures go to the listener as ErrorData with code -1.
     */
    public void courseQuestionHistoriesQaById(final BaseModel.OnModelListener<NullData> onModelListener, String questionId, String qaId) {
        BaseSubscriber subscriber = new BaseSubscriber<ResultData<CQQaHistoryData>>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                super.onSubscribe(disposable);
                mSubscription.add(disposable);
                if (onModelListener != null) {
                    onModelListener.onStart();
                }
            }

            @Override
            public void onComplete() {
                if (onModelListener != null) {
                    onModelListener.onCompleted();
                }
            }

            @Override
            protected void onError(ErrorData errorData) {
                if (onModelListener != null) {
                    onModelListener.onError(errorData);
                }
            }

            @Override
            public void onNext(ResultData<CQQaHistoryData> resultData) {
                if (resultData != null) {
                    if (resultData.getCode() == 200) {
                        // Stored as returned, even if the payload is null.
                        cqQaHistoryData = resultData.getData();
                    } else {
                        if (onModelListener != null) {
                            onModelListener.onError(new ErrorData(resultData.getMsg(), -1));
                        }
                    }
                } else {
                    if (onModelListener != null) {
                        onModelListener.onError(new ErrorData("获取数据为空！", -1));
                    }
                }
            }
        };

        CourseHttpServiceManager.getInstance().courseQuestionHistoriesQaById(subscriber, questionId, qaId);
    }

    private String getType() {
        // A null courseType falls back to "normal".
        return courseType != null ? courseType : "normal";
    }

    public ThoughtGuideTopicData getThought_guide_topic() {
        return thought_guide_topic;
    }

    public CQTThoughtGuideData getThought_guide_basic() {
        return thought_guide_basic;
    }
}
