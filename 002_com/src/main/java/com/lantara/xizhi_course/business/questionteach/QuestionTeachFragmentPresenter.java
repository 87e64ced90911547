/*
 * Runs a step-by-step question-teaching session and feeds its results into a CourseFragment view.
 * loadData and requestNext build type 1 requests, and submitQAAnswer builds a type 4 request. Each
 * takes the activity code, action and hash that QuestionTeachFragmentModel kept from the last
 * reply, and sends the request through courseQuestionTeach. The model holds the session state, and
 * when a reply is processed it exposes a list of UI action keys. The onNext callback walks that
 * list to decide which panels, menus and adapters the view fills. The presenter also folds and
 * unfolds the three-level analysis list by flipping flags on its TopicLeftData entries and asking
 * the view to redraw the affected range. A separate call loads Q&A history, which reaches the view
 * only in onCompleted.
 */
package com.lantara.xizhi_course.business.questionteach;

import android.text.TextUtils;

import cc.ibooker.richtext.bean.RichBean;

import com.blankj.utilcode.util.Utils;
import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.bean.ImageData;
import com.lantara.xizhi_course.base.CourseCommonFragmentPresenter;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CQQaHistoryData;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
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
import com.lantara.xizhi_course.dto.data.TopicLeftData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeachEntity;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeachFourEntity;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.NullData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The view is reached through the inherited mViewRef, whose get() can return null. Only some paths
 * here check for that before calling the view.
 */
public class QuestionTeachFragmentPresenter extends CourseCommonFragmentPresenter<CourseFragment> {
    /**
     * Created in init and null before it, so every forwarding method below needs init to have run
     * first.
     */
    public QuestionTeachFragmentModel questionTeachFragmentModel;

    @Override
    protected void init() {
        super.init();
        // The model is given this presenter at construction.
        questionTeachFragmentModel = new QuestionTeachFragmentModel(this);
    }

    /**
     * Returns the activity code from the last reply, which is sent back as current_activity in
     * submitQAAnswer and requestNext.
     */
    public String getCurrentActivityCode() {
        return questionTeachFragmentModel.getCurrentActivityCode();
    }

    /**
     * The hash set here is read back by getNextHash when loadData or submitQAAnswer builds its
     * request.
     */
    public void setNextHash(String nextHash) {
        questionTeachFragmentModel.setNextHash(nextHash);
    }

    public String getNextHash() {
        return questionTeachFragmentModel.getNextHash();
    }

    public String getNextAction() {
        return questionTeachFragmentModel.getNextAction();
    }

    public ArrayList<CQTButtonBean> getButtons() {
        return questionTeachFragmentModel.getButtons();
    }

    public ProblemsLibCQTQuestionBean getCQTQuestionData() {
        return questionTeachFragmentModel.getCQTQuestionData();
    }

    public ProblemsLibOptionsInfoBean getProblemsOptionsInfo() {
        return questionTeachFragmentModel.getProblemsOptionsInfo();
    }

    public ProblemsLibStemInfoBean getStemInfo() {
        return questionTeachFragmentModel.getStemInfo();
    }

    public ArrayList<RichBean> getRichBeans() {
        return questionTeachFragmentModel.getRichBeans();
    }

    public ArrayList<ImageData> getAllPicsData() {
        return questionTeachFragmentModel.getAllPicsData();
    }

    /**
     * 执行一级压缩事件
     *
     * @param position 当前位置
     */
    public void executeTopicAnalysisCompressEvent(int position) {
        // The list is taken from the model, so the fold and hidden flags are changed in place on
        // the model's entries. Position must be a valid index or get throws.
        ArrayList<TopicLeftData> mTopicAnalysisList = this.questionTeachFragmentModel.getTopicAnalysisList();
        if (null != mTopicAnalysisList) {
            TopicLeftData topicLeftData = mTopicAnalysisList.get(position);
            // isFold is the state before the toggle, so !isFold is the new state that children
            // copy below.
            boolean isFold = topicLeftData.isFold();
            topicLeftData.setFold(!isFold);
            int itemCount = mTopicAnalysisList.size();
            // stopPosition starts at the last index, so if no later header ends the section, the
            // redraw runs to the end of the list.
            int stopPosition = itemCount - 1, i = 0;
            switch (topicLeftData.getCqtAnalysisBean().getItemType()) {
                case QuestionTeachLeftAdapter.ITEM_TYPE_ONE:
                    // For a level-one header, every level-two and level-three row up to the next
                    // level-one header copies the header's new state. Both flags are set, so a
                    // folded header hides and folds all rows beneath it.
                    for (i = position + 1; i < itemCount; i++) {
                        TopicLeftData secondData = mTopicAnalysisList.get(i);
                        int itemType = secondData.getCqtAnalysisBean().getItemType();
                        if (QuestionTeachLeftAdapter.ITEM_TYPE_ONE == itemType) {
                            // The next header is included in the redraw range because stopPosition
                            // is inclusive in the count below.
                            stopPosition = i;
                            break;
                        }
                        if (QuestionTeachLeftAdapter.ITEM_TYPE_THREE == itemType
                                || QuestionTeachLeftAdapter.ITEM_TYPE_TWO == itemType) {
                            secondData.setFold(!isFold);
                            secondData.setHiddenView(!isFold);
                        }
                    }
                    break;
                case QuestionTeachLeftAdapter.ITEM_TYPE_TWO:
                    // For a level-two header, only level-three rows are hidden or shown, and their
                    // own fold flag is left alone. The scan stops at the next level-one or
                    // level-two row.
                    for (i = position + 1; i < itemCount; i++) {
                        TopicLeftData threeThreeData = mTopicAnalysisList.get(i);
                        int itemType = threeThreeData.getCqtAnalysisBean().getItemType();
                        if (QuestionTeachLeftAdapter.ITEM_TYPE_ONE == itemType
                                || QuestionTeachLeftAdapter.ITEM_TYPE_TWO == itemType) {
                            stopPosition = i;
                            break;
                        }
                        if (QuestionTeachLeftAdapter.ITEM_TYPE_THREE == itemType) {
                            threeThreeData.setHiddenView(!isFold);
                        }
                    }
                    break;
                case QuestionTeachLeftAdapter.ITEM_TYPE_THREE:
                    // A level-three row flips only its own flag, and stopPosition stays at the
                    // last index, so the redraw covers the rest of the list.
                    break;
            }
            // Example: with rows [One, Two, Three, Three, One] and a tap on index 0, the scan
            // stops at 4, and the view redraws 4 - 0 + 1 = 5 rows. When the tapped row is the last
            // one, stopPosition equals position and no redraw is requested.
            if (stopPosition != position) {
                this.mViewRef.get().updateAnalysisAdapterItems(position, stopPosition - position + 1);
            }
        }
    }

    public void setqAAnswerPosition(Integer qAAnswerPosition) {
        questionTeachFragmentModel.setqAAnswerPosition(qAAnswerPosition);
    }

    /**
     * Despite its parameter name, the value passed here is a QA id, which the model uses to find
     * the analysis position.
     */
    public void setqAAnalysisPositionByQaId(String qAAnswerPosition) {
        questionTeachFragmentModel.setqAAnalysisPositionByQaId(qAAnswerPosition);
    }

    public int getqAAnalysisPosition() {
        return questionTeachFragmentModel.getqAAnalysisPosition();
    }

    public ArrayList<TopicLeftData> getTopicAnalysisList() {
        return questionTeachFragmentModel.getTopicAnalysisList();
    }

    public String getCurrentQuestionHistoryId() {
        return questionTeachFragmentModel.getCurrentQuestionHistoryId();
    }

    /**
     * A non-empty nodeId is resolved by the model. A null or empty id falls back to the last index
     * of the analysis list, which is -1 for an empty list, or to 0 when there is no list.
     */
    public int getAnalysisPositonByNodeId(String nodeId) {
        if (!TextUtils.isEmpty(nodeId)) {
            return questionTeachFragmentModel.getAnalysisPositionByNodeId(nodeId);
        } else {
            if (null != questionTeachFragmentModel.getTopicAnalysisList()) {
                return questionTeachFragmentModel.getTopicAnalysisList().size() - 1;
            }
            return 0;
        }
    }

    public void loadData() {
        // The initial load sends type 1 with the stored hash and an empty entity, and sets no
        // current activity or action.
        CourseQuestionTeach courseQuestionTeachParam = new CourseQuestionTeach();
        courseQuestionTeachParam.setType(1);
        courseQuestionTeachParam.setHash(getNextHash());/*通过接口的获得hash值*/
        CourseQuestionTeachEntity courseQuestionTeachEntity = new CourseQuestionTeachEntity();
        courseQuestionTeachParam.setData(courseQuestionTeachEntity);
        /*request*/
        courseQuestionTeach(courseQuestionTeachParam);
    }

    public void submitQAAnswer(String qaTxt, Integer qAAnswerPosition) {
        // The answer is sent as type 4 together with the current activity, the next action and the
        // hash. The QA type and id come from the model, so they belong to the QA most recently
        // delivered.
        CourseQuestionTeach courseQuestionTeachParam = new CourseQuestionTeach();
        courseQuestionTeachParam.setCurrent_activity(getCurrentActivityCode());/*接口返回的本次code*/
        courseQuestionTeachParam.setCurrent_action(getNextAction());/*接口返回的下一步code*/
        courseQuestionTeachParam.setHash(getNextHash());/*通过接口的获得hash值*/
        /*确保在类型四的状态下*/
        courseQuestionTeachParam.setType(4);
        /*data*/
        CourseQuestionTeachFourEntity courseQuestionTeachFourEntity = new CourseQuestionTeachFourEntity(
                questionTeachFragmentModel.getQaType(),
                questionTeachFragmentModel.getQaId(),
                qAAnswerPosition, qaTxt);
        courseQuestionTeachParam.setData(courseQuestionTeachFourEntity);
        /*request*/
        courseQuestionTeach(courseQuestionTeachParam);
    }

    public void requestNext() {
        // Advances the session with a type 1 request that carries the activity and action codes.
        // This method sets no hash on the request.
        CourseQuestionTeach courseQuestionTeachParam = new CourseQuestionTeach();
        courseQuestionTeachParam.setCurrent_activity(getCurrentActivityCode());/*接口返回的本次code*/
        courseQuestionTeachParam.setCurrent_action(getNextAction());/*接口返回的下一步code*/
        /*确保在类型一的状态下*/
        courseQuestionTeachParam.setType(1);
        /*data*/
        CourseQuestionTeachEntity courseQuestionTeachFourEntity = new CourseQuestionTeachEntity();
        courseQuestionTeachParam.setData(courseQuestionTeachFourEntity);
        /*request*/
        courseQuestionTeach(courseQuestionTeachParam);
    }

    /**
     * A stored result is passed through the same listener as a live request, so it is rendered by
     * the same onNext logic.
     */
    public void dealResultData(ResultData<ResultBean<CourseQuestionTeachData>> resultWeakBookDetailData) {// 处理返回数据
        questionTeachFragmentModel.dealResultData(resultWeakBookDetailData,
                initCourseQuestionTeachOnModelListener());
    }

    /**
     * A new listener is built for each request. onStart opens the progress dialog, errors and
     * login failures show the message and close it, and onNext renders the reply.
     */
    private BaseModel.OnModelListener<NullData> initCourseQuestionTeachOnModelListener() {
        return new BaseModel.OnModelListener<NullData>() {
            @Override
            public void onStart() {
                QuestionTeachFragmentPresenter.this.mViewRef.get().showProDialog();
            }

            @Override
            public void onLogin(ErrorData errorData) {
                // Login failures are handled exactly like errors.
                onError(errorData);
            }

            @Override
            public void onError(ErrorData errorData) {
                if (errorData != null) {
                    QuestionTeachFragmentPresenter.this.mViewRef.get().showToast(errorData.getMsg());
                }
                QuestionTeachFragmentPresenter.this.mViewRef.get().closeProDialog();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(NullData nullData) {
                // If the view is already gone, nothing is rendered.
                CourseFragment courseFragment = QuestionTeachFragmentPresenter.this.mViewRef.get();
                if (courseFragment == null) {
                    return;
                }
                // Each key in this list names one panel to fill from the model. A null or empty
                // list skips all rendering, but the dialog is still closed at the end.
                ArrayList<String> mUiActions = questionTeachFragmentModel.getUiActions();
                if (mUiActions != null && mUiActions.size() > 0) {
                    // The corpus is passed on without a null check, unlike most keys below, which
                    // skip the view call when their data is null or empty.
                    if (mUiActions.contains("corpus")) {/*话语*/
                        courseFragment.updateCorpusView(questionTeachFragmentModel.getOperCopus());
                    }

                    if (mUiActions.contains("buttons")) {/*按钮*/
                        ArrayList<CQTButtonBean> mButtons = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getButtons();
                        if (mButtons != null && mButtons.size() > 0) {
                            courseFragment.setButtonsData(mButtons);
                        }

                    }

                    if (mUiActions.contains("utils")) {/*工具*/
                        CQTUtilsBean cQTUtilsBean = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getcQTUtilsBean();
                        if (cQTUtilsBean != null) {
                            courseFragment.updateUtilsView(cQTUtilsBean);
                        }
                    }

                    if (mUiActions.contains("question")) {/*题目*/
                        courseFragment.setQuestionRtvData(QuestionTeachFragmentPresenter.this.getRichBeans());
                    }

                    // Both keys show the same analysis list, and else-if makes sure setLeftAdapter
                    // is called at most once per reply.
                    if (mUiActions.contains("analysis_simple_description")) {/*解题分析*/
                        courseFragment.setLeftAdapter(QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getTopicAnalysisList());
                    } else if (mUiActions.contains("analysis_simple_steps")) {
                        courseFragment.setLeftAdapter(QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getTopicAnalysisList());
                    }

                    // These flags record which right-side areas received content in this reply.
                    // They drive the menu visibility and activation after all keys are processed.
                    boolean isPatternViewEnable = false, isQuestionAndAnswerViewEnable = false, isKnowledgeViewEnable = false,
                            iPicViewEnable = false;
                    // 模式名
                    if (mUiActions.contains("pattern_name")) {
                        CQTPatternNameBean cqtPatternNameBean = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getPatternNameData();
                        if (null != cqtPatternNameBean) {
                            isPatternViewEnable = true;
                            courseFragment.setPatternNameData(cqtPatternNameBean);
                        }
                    }

                    // 模式特点
                    if (mUiActions.contains("pattern_feature")) {
                        CQTPatternFeatureData cqtPatternFeatureData = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getPatternFeatureData();
                        if (null != cqtPatternFeatureData) {
                            isPatternViewEnable = true;
                            courseFragment.setPatternFeatureData(cqtPatternFeatureData.getFeatures());
                        }
                    }
                    // 模式思想
                    if (mUiActions.contains("pattern_thought")) {
                        CQTPatternThoughtData cqtPatternThoughtData = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getPatternThoughtData();
                        if (null != cqtPatternThoughtData) {
                            isPatternViewEnable = true;
                            courseFragment.setPatternThoughtData(cqtPatternThoughtData.getThoughts());
                        }
                    }

                    // 模式主题
                    if (mUiActions.contains("pattern_topic")) {
                        CQTPatternTopicData cqtPatternTopicData = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getPatternTopicData();
                        if (null != cqtPatternTopicData) {
                            isPatternViewEnable = true;
                            courseFragment.setPatternTopicData(cqtPatternTopicData.getTopic_list());
                        }
                    }

                    // 相关知识
                    if (mUiActions.contains("topic_list")) {
                        // This reads the model's nested data field directly instead of using a
                        // getter, as the other keys do.
                        List<CQTTopicBean> mCQTTopicBeans = questionTeachFragmentModel.mCourseQuestionTeachData.topic_list.topic_list;
                        if (mCQTTopicBeans != null) {
                            isKnowledgeViewEnable = true;
                            courseFragment.setTopicListData(mCQTTopicBeans);
                        }
                    }

                    // Both topic keys call setTopicListData. If a reply carries both, the question
                    // topic list is set last and is what the view ends up with.
                    if (mUiActions.contains("question_topic_list")) {
                        ArrayList<CQTTopicBean> mTopicBeans =  questionTeachFragmentModel.getCqtTopicList();
                        if (mTopicBeans != null && mTopicBeans.size() > 0) {
                            isKnowledgeViewEnable = true;
                            courseFragment.setTopicListData(mTopicBeans);
                        }
                    }

                    // 关联模式
                    if (mUiActions.contains("pattern_parallel_thought")) {
                        CQTPatternParallelThoughtData cqtPatternParallelThoughtData = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getPatternParallelThoughtData();
                        if (null != cqtPatternParallelThoughtData) {
                            isPatternViewEnable = true;
                            courseFragment.setPatternParallelThoughtData(cqtPatternParallelThoughtData.getParallel_thoughts());
                        }
                    }

                    // 复盘名
                    if (mUiActions.contains("review_thought")) {
                        CQTReviewNameBean cqtReviewNameBean = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getReviewNameBean();
                        if (null != cqtReviewNameBean) {
                            isPatternViewEnable = true;
                            courseFragment.setReviewNameBean(cqtReviewNameBean);
                        }
                    }

                    // 复盘思路
                    if (mUiActions.contains("pattern_review_thought")) {
                        CQTReviewThoughtData cqtReviewThoughtData = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getReviewThoughtData();
                        if (null != cqtReviewThoughtData) {
                            isPatternViewEnable = true;
                            courseFragment.setReviewThoughtData(cqtReviewThoughtData.getThoughts());
                        }
                    }

                    // The images themselves are not passed to the view here. Their presence only
                    // enables the picture menu.
                    if (mUiActions.contains("explanation_images")) {/*相关图片*/
                        ArrayList<ImageData> mExplantionImages = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getAllPicsData();
                        if (mExplantionImages != null && mExplantionImages.size() > 0) {
                            iPicViewEnable = true;
                        }
                    }

                    /*问答*/
                    if (mUiActions.contains("QA")) {
                        CQTQaBean cqtQaBean = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getCqtQaBean();
                        if (null != cqtQaBean) {
                            isQuestionAndAnswerViewEnable = true;
                            courseFragment.setQABean(cqtQaBean);
                        }
                    }

                    /*问答提示*/
                    if (mUiActions.contains("QA_hint")) {
                        CQTQaHintBean cqtQaHintBean = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getCqtQaHintBean();
                        if (null != cqtQaHintBean) {
                            isQuestionAndAnswerViewEnable = true;
                            courseFragment.setQAHintBean(cqtQaHintBean);
                        }
                    }
                    /*问答回答完毕后需要添加同级topic*/
                    if (mUiActions.contains("QA_topic")) {
                        ArrayList<CQTTopicBean> mCqtTopicBeans = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getqATopicList();
                        if (mCqtTopicBeans != null && mCqtTopicBeans.size() > 0) {
                            isQuestionAndAnswerViewEnable = true;
                            courseFragment.setQATopicData(mCqtTopicBeans);
                        }
                    }

                    /*问答结果*/
                    if (mUiActions.contains("QA_response")) {
                        CQTQaResponseData cqtQaResponseData = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getCqtQaResponseData();
                        if (null != cqtQaResponseData) {
                            isQuestionAndAnswerViewEnable = true;
                            courseFragment.setQAResponseData(cqtQaResponseData);
                        }
                    }

                    /*问答选项*/
                    if (mUiActions.contains("post_option")) {
                        CQTPostOptionBean cqtPostOptionBean = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getCqtPostOptionBean();
                        if (null != cqtPostOptionBean) {
                            isQuestionAndAnswerViewEnable = true;
                            courseFragment.setPostOptionBean(cqtPostOptionBean);
                        }
                    }

                    /*解题指导*/
                    if (mUiActions.contains("thought_guide")) {
                        // thought_guide and thought_guide_basic both go through
                        // setThoughtGuideData, so if both are present, the basic data is set
                        // second.
                        CQTThoughtGuideData mCQTThoughtGuideBean = questionTeachFragmentModel.getCqtThoughtGuideData();
                        if (null != mCQTThoughtGuideBean) {
                            isQuestionAndAnswerViewEnable = true;
                            courseFragment.setThoughtGuideData(mCQTThoughtGuideBean);
                        }
                    }

                    /*类比题目*/
                    if (mUiActions.contains("thought_guide_basic")) {
                        CQTThoughtGuideData mCQTThoughtGuideBasicBean = questionTeachFragmentModel.getThought_guide_basic();
                        if (null != mCQTThoughtGuideBasicBean) {
                            isQuestionAndAnswerViewEnable = true;
                            courseFragment.setThoughtGuideData(mCQTThoughtGuideBasicBean);
                        }
                    }

                    /*类比topic*/
                    if (mUiActions.contains("thought_guide_topic")) {
                        ThoughtGuideTopicData mThoughtGuideTopicDataBean = questionTeachFragmentModel.getThought_guide_topic();
                        if (null != mThoughtGuideTopicDataBean) {
                            isQuestionAndAnswerViewEnable = true;
                            courseFragment.setThoughtGuideTopicData(mThoughtGuideTopicDataBean);
                        }
                    }

                    if (mUiActions.contains("image_block")) {
                        ArrayList<ImageData> imageDataList = QuestionTeachFragmentPresenter.this.questionTeachFragmentModel.getCqtImageBlockList();
                        if (null != imageDataList && imageDataList.size() > 0) {
                            courseFragment.setImageBlockList(imageDataList);
                        }
                    }
                    /*与激活无关*/
                    courseFragment.showQaView(isQuestionAndAnswerViewEnable);

                    if (isPatternViewEnable) {
                        courseFragment.showPatternViewMenu(true);
                    }
                    if (isKnowledgeViewEnable) {
                        courseFragment.showKnowledgeViewMenu(true);
                    }
                    if (iPicViewEnable) {
                        courseFragment.showPicViewMenu(true);
                    }

                    // QA content keeps the current focus. Otherwise the pattern menu wins over the
                    // knowledge menu. For example, a reply with pattern_name and topic_list but no
                    // QA key calls activateMenu(1).
                    if (!isQuestionAndAnswerViewEnable) { /*如果此次请求没有问答则去激活右侧的pattern或相关*/
                        if (isPatternViewEnable) {
                            courseFragment.activateMenu(1);
                        } else if (isKnowledgeViewEnable) {
                            courseFragment.activateMenu(2);
                        }
                    }
                }
                // Closing here covers both the rendered path and the empty action list.
                QuestionTeachFragmentPresenter.this.mViewRef.get().closeProDialog();
            }
        };
    }

    /**
     * Nothing is sent when the view is detached. Without a network, only a toast is shown, and no
     * dialog is opened.
     */
    public void courseQuestionTeach(CourseQuestionTeach courseQuestionTeachParam) {
        if (this.mViewRef.get() != null) {
            if (NetworkUtil.isNetworkConnected(Utils.getApp())) {
                questionTeachFragmentModel.courseQuestionTeach(initCourseQuestionTeachOnModelListener(), courseQuestionTeachParam);
            } else {
                this.mViewRef.get().showToast("当前网络不给力！");
            }
        }
    }

    /**
     * Loads the Q&A history for the given question and history ids. Every view call in this
     * listener first checks that the view is still attached.
     */
    public void courseQuestionHistoriesQaById(String question_id, String question_history_id) {
        if (this.mViewRef.get() != null) {
            if (NetworkUtil.isNetworkConnected(Utils.getApp())) {
                questionTeachFragmentModel.courseQuestionHistoriesQaById(new BaseModel.OnModelListener<NullData>() {
                    @Override
                    public void onStart() {
                        if (QuestionTeachFragmentPresenter.this.mViewRef.get() != null) {
                            QuestionTeachFragmentPresenter.this.mViewRef.get().showProDialog();
                        }
                    }

                    @Override
                    public void onLogin(ErrorData errorData) {
                        onError(errorData);
                    }

                    @Override
                    public void onError(ErrorData errorData) {
                        if (errorData != null && QuestionTeachFragmentPresenter.this.mViewRef.get() != null) {
                            QuestionTeachFragmentPresenter.this.mViewRef.get().showToast(errorData.getMsg());
                        }
                        if (QuestionTeachFragmentPresenter.this.mViewRef.get() != null) {
                            QuestionTeachFragmentPresenter.this.mViewRef.get().closeProDialog();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        // The result is read from the model in onCompleted rather than onNext. The
                        // dialog is closed and the data handed to the view only when history data
                        // exists.
                        CQQaHistoryData cqQaHistoryData = questionTeachFragmentModel.getCqQaHistoryData();
                        if (cqQaHistoryData != null) {
                            if (QuestionTeachFragmentPresenter.this.mViewRef.get() != null) {
                                QuestionTeachFragmentPresenter.this.mViewRef.get().closeProDialog();
                                QuestionTeachFragmentPresenter.this.mViewRef.get().setCqQaHistoryData(cqQaHistoryData);
                            }
                        }
                    }

                    @Override
                    public void onNext(NullData nullData) {

                    }
                }, question_id, question_history_id);
            } else {
                this.mViewRef.get().showToast("当前网络不给力！");
            }
        }
    }
}
