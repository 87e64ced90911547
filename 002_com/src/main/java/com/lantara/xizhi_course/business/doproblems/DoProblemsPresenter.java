/*
 * Drives a question-teaching session against the server. displayProblems requests the current
 * question as type 1, and submitAnswer posts the chosen option, or an empty answer on give-up, as
 * type 2. Both go through courseQuestionTeach, which checks connectivity, shows a progress dialog
 * and, on success, stores the returned action, hash and stage for the next request. The stage
 * picks one of three renderers (example, error, exercise), and each walks the UI action list in
 * order, calling the view for each entry. The options-info bean is shared state: the view sets it,
 * responses mutate or replace it, and failure handlers read it to decide whether to show the retry
 * screen.
 */
package com.lantara.xizhi_course.business.doproblems;

import android.content.Context;
import com.lantara.xizhi_course.base.CourseCommonPresenter;
import com.lantara.xizhi_course.common.utils.LinksUtil;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeachZeroEntity;
import com.lantara.xizhi_course.net.CourseHttpServiceManager;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/*
*  功能：CQT做题Presenter
* */
public class DoProblemsPresenter<V extends IDoProblemsView> extends CourseCommonPresenter<V> {
    /*做题逻辑*/
    public String currentStage; //当前阶段 例题example 错误页error 练习exercise
    /**
     * Sent as current_activity in both request types. It is also passed to courseTeachActivity
     * when the user gives up on an exercise.
     */
    public String currentActivityCode; //当前活动标识
    /**
     * Overwritten by every successful response and sent back as current_action, but only by
     * submitAnswer.
     */
    public String nextAction; //下一次操作类型
    /**
     * Overwritten by every successful response and echoed as hash on the next request of either
     * type, so requests must follow the server's sequence.
     */
    public String nextHash; //下一次操作hash
    public String from;
    /**
     * Sent as the request type through getType; null falls back to "normal".
     */
    public String courseType = "normal"; //学习模式，默认normal
    /**
     * Only assigned after a successful response, so getId needs at least one response before it is
     * called.
     */
    private CourseQuestionTeachData courseQuestionTeachData; //缓存当前做题信息

    /**
     * Replaced on each success; its order decides the order in which the renderers call the view.
     */
    private ArrayList<String> uiActions; //答题接口返回的字段，用于显示ui

    public String getId() {
        return courseQuestionTeachData.getQuestion().getId();
    }

    public String getNext_activity() {
        return currentActivityCode;
    }

    public String getCurrent_stage() {
        return currentStage;
    }

    /***
     * 是否放弃:true,放弃，提交空答案
     * false:提交
     */
    public boolean isGiveUp;

    /**
     * Starts as an empty bean. It is replaced by setProblemsOptionsInfo, by submitAnswer and by
     * the error stage, and mutated in place by the example and result handlers.
     */
    private ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean = new ProblemsLibOptionsInfoBean();

    /**
     * 设置当前答题的选项信息
     *
     * @param problemsLibOptionsInfoBean 选项信息
     */
    public void setProblemsOptionsInfo(ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean) {
        this.problemsLibOptionsInfoBean = problemsLibOptionsInfoBean;
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * 请求并显示当前题目
     */
    public void displayProblems() {
        CourseQuestionTeach param = new CourseQuestionTeach();
        param.setType(1);
        param.setCurrent_activity(currentActivityCode);
        param.setHash(nextHash);
        courseQuestionTeach(param);
    }

    /**
     * Keeps the caller's bean so the result handler later sets status on that same instance. The
     * view must still be attached, since its timer is read directly.
     */
    public void submitAnswer(ProblemsLibOptionsInfoBean problemsLibOptionsInfoBean) {
        this.problemsLibOptionsInfoBean  = problemsLibOptionsInfoBean;
        CourseQuestionTeach param = new CourseQuestionTeach();
        param.setType(2);
        ArrayList answer = new ArrayList();
        // On give-up the answer list stays empty; otherwise it holds the option index as text,
        // e.g. index 2 gives ["2"].
        if (!isGiveUp) {
            answer.add(problemsLibOptionsInfoBean.getIndex() + "");
        }
        CourseQuestionTeachZeroEntity challenge = new CourseQuestionTeachZeroEntity(answer, mViewRef.get().timerTime());
        param.setData(challenge);
        param.setCurrent_action(nextAction);
        param.setCurrent_activity(currentActivityCode);
        param.setHash(nextHash);
        courseQuestionTeach(param);
    }

    /**
     * Returns without any feedback if the view is gone, so nothing is shown for a detached screen.
     */
    private void courseQuestionTeach(CourseQuestionTeach param) {
        if (mViewRef.get() == null) {
            return;
        }
        // The view is cast to Context, so the view implementation must be a Context.
        if (NetworkUtil.isNetworkConnected((Context) mViewRef.get())) {
            BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>> baseSubscriberContinue = new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // The disposable is kept in mSubscription before the dialog is shown, so the
                    // request can be disposed together with the presenter's other work.
                    mSubscription.add(d);
                    mViewRef.get().showProDialog();
                }

                @Override
                protected void onError(ErrorData errorData) {
                    mViewRef.get().closeProDialog();
                    // The retry screen replaces the question only when no answer has been
                    // submitted yet or the bean is null. After a submission the answered question
                    // stays visible and only the toast appears.
                    if (problemsLibOptionsInfoBean == null || !problemsLibOptionsInfoBean.isSubmitted()) {
                        mViewRef.get().hideProblemAndShowRetryViews();
                    }
                    mViewRef.get().showToast(errorData.getMsg());
                }

                @Override
                public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> o) {
                    // A null result, null payload or null inner data, as well as any code other
                    // than 200, all go to the error path with a message instead of rendering.
                    if (o == null || o.getData() == null || o.getData().getData() == null) {
                        onError(new Exception("获取数据异常！"));
                    } else if (o.getCode() == 200) {
                        ResultBean<CourseQuestionTeachData> resultBean = o.getData();
                        courseQuestionTeachData = resultBean.getData();
                        nextAction = resultBean.getAction();
                        // The action, hash and stage are stored before rendering, so any request
                        // triggered from the rendered views already carries the new values.
                        nextHash = resultBean.getHash();
                        currentStage = resultBean.getCurrent_stage(); //设置当前的页面类型
                        LinksUtil.getInstance().setLink(currentStage);
                        uiActions = resultBean.getUI_actions();
                        // The dialog is closed before the stage switch. A stage other than the
                        // three handled ones leaves the screen unchanged.
                        mViewRef.get().closeProDialog();
                        switch (currentStage) {
                            case "example": //例题
                                example(courseQuestionTeachData, uiActions);
                                break;
                            case "error": //错误页
                                courseErrorShowAnswer(courseQuestionTeachData, uiActions);
                                break;
                            case "exercise": //练习题
                                exercise(courseQuestionTeachData, uiActions);
                                break;
                        }
                    } else {//其他错误
                        onError(new Exception(o.getMsg()));
                    }
                }
            };
            CourseHttpServiceManager.getInstance().courseQuestionTeach(baseSubscriberContinue, param, getType());
        } else {
            mViewRef.get().showToast("当前网络不给力！");
            if (problemsLibOptionsInfoBean == null || !problemsLibOptionsInfoBean.isSubmitted()) {
                mViewRef.get().hideProblemAndShowRetryViews();
            }
        }
    }

    /**
     * Returns courseType, or "normal" when it is null.
     */
    private String getType() {
        if (courseType != null) {
            return courseType;
        }
        return "normal";
    }

    /**
     * @method description 例题
     */
    private void example(CourseQuestionTeachData courseQuestionTeachData, ArrayList<String> uiActions) {
        mViewRef.get().hideRetryAndShowProblemViews();
        mViewRef.get().showCurrentStage(getCurrent_stage()); //更新学习进度
        for (int i = 0; i < uiActions.size(); i++) {
            switch (uiActions.get(i)) {
                case "question":
                    //设置选项属性
                    problemsLibOptionsInfoBean.setSelected(true);
                    problemsLibOptionsInfoBean.setSubmitted(true);
                    problemsLibOptionsInfoBean.setAllowRightOptionShown(false);
                    mViewRef.get().loadDataAndUpdateViews(courseQuestionTeachData.getQuestion(),problemsLibOptionsInfoBean);
                    break;
                case "answer": //答案解析
                    break;
                case "result": //对错标识 例题不处理
                    break;
                case "buttons": //底部按钮显示
                    mViewRef.get().showButtons(courseQuestionTeachData.getButtons());
                    break;
                case "utils": //底部工具
                    mViewRef.get().updateUtilsView(courseQuestionTeachData.getUtils());
                    break;
                case "corpus": //音频
                    mViewRef.get().loadCorpus(courseQuestionTeachData.getCorpus());
                    break;
            }
        }
    }

    /**
     * @method description 练习题
     */
    private void exercise(CourseQuestionTeachData courseQuestionTeachData, ArrayList<String> uiActions) {
        mViewRef.get().hideRetryAndShowProblemViews();
        mViewRef.get().showCurrentStage(getCurrent_stage()); //更新学习进度
        if (uiActions.contains("result")) { //练习题已提交，处理结果
            doQuestionResponse(courseQuestionTeachData, uiActions);
        } else {
            for (int i = 0; i < uiActions.size(); i++) {
                switch (uiActions.get(i)) {
                    case "question":
                        mViewRef.get().loadDataAndUpdateViews(courseQuestionTeachData.getQuestion(), new ProblemsLibOptionsInfoBean(-1, 3));
                        break;
                    case "answer": //答案解析
                        break;
                    case "result": //对错标识
                        break;
                    case "buttons": //底部按钮显示
                        mViewRef.get().showButtons(courseQuestionTeachData.getButtons());
                        break;
                    case "utils": //底部工具
                        mViewRef.get().updateUtilsView(courseQuestionTeachData.getUtils());
                        break;
                    case "corpus": //音频
                        break;
                }
            }
        }
    }

    /**
     * @method description 练习题提交后的结果处理
     */
    private void doQuestionResponse(CourseQuestionTeachData courseQuestionTeachData, ArrayList<String> uiActions) {
        if (isGiveUp) { //用户放弃,直接提交
            problemsLibOptionsInfoBean.setSubmitted(true);
            problemsLibOptionsInfoBean.setSelected(true);
            courseTeachActivity(getNext_activity(), 38);
        } else { //用户提交
            boolean isCorrect = "1".equals(courseQuestionTeachData.getResult().get(0)) ? true : false; //1正确 0错误
            if (isCorrect) {
                problemsLibOptionsInfoBean.setStatus(3);
            } else {
                problemsLibOptionsInfoBean.setStatus(2);
            }
            for (int i = 0; i < uiActions.size(); i++) {
                switch (uiActions.get(i)) {
                    case "question": //显示题目
                        mViewRef.get().loadDataAndUpdateViews(courseQuestionTeachData.getQuestion(), problemsLibOptionsInfoBean);
                        break;
                    case "answer": //答案解析
                        break;
                    case "corpus": //音频
                        mViewRef.get().loadCorpus(courseQuestionTeachData.getCorpus());
                        break;
                    case "utils": //底部工具
                        mViewRef.get().updateUtilsView(courseQuestionTeachData.getUtils());
                        break;
                    case "buttons": //底部按钮显示
                        mViewRef.get().showButtons(courseQuestionTeachData.getButtons());
                        break;
                    case "result": //对错标识
                        mViewRef.get().loadVoiceEffect(isCorrect); //加载语音
                        mViewRef.get().loadOptionAnimation(isCorrect); //显示gif
                        break;
                }
            }
        }
    }

    /**
     * @method description 错误，则在选项上显示答案
     */
    private void courseErrorShowAnswer(CourseQuestionTeachData courseQuestionTeachData, ArrayList<String> uiActions) {
        mViewRef.get().hideRetryAndShowProblemViews();
        mViewRef.get().showCurrentStage(getCurrent_stage()); //更新学习进度
        for (int i = 0; i < uiActions.size(); i++) {
            switch (uiActions.get(i)) {
                case "answer": //答案解析
                    break;
                case "corpus": //音频
                    mViewRef.get().loadCorpus(courseQuestionTeachData.getCorpus());
                    break;
                case "question": //错误页，显示题目及答案
                    ArrayList<String> answerIndices = courseQuestionTeachData.getAnswer();
                    problemsLibOptionsInfoBean = new ProblemsLibOptionsInfoBean();
                    problemsLibOptionsInfoBean.setLink(1);
                    problemsLibOptionsInfoBean.setStatus(2);
                    problemsLibOptionsInfoBean.setSelected(true); //已经选中了选项
                    problemsLibOptionsInfoBean.setSubmitted(true);//向服务器提交了答案
                    problemsLibOptionsInfoBean.setResultIndex(Integer.valueOf(courseQuestionTeachData.getQuestion().getRight_answers().get(0)));
                    problemsLibOptionsInfoBean.setAllowRightOptionShown(true);
                    problemsLibOptionsInfoBean.setAnswerIndicesList(answerIndices);
                    mViewRef.get().loadDataAndUpdateViews(courseQuestionTeachData.getQuestion(), problemsLibOptionsInfoBean);
                    break;
                case "utils": //底部工具
                    mViewRef.get().updateUtilsView(courseQuestionTeachData.getUtils());
                    break;
                case "result": //对错标识
                    break;
                case "buttons": //底部按钮显示
                    mViewRef.get().showButtons(courseQuestionTeachData.getButtons());
                    break;
            }
        }
    }

    /**
     * @method description 结束课程
     */
    public void finishCourse() {
        courseSuspend(1, 0);
    }
}
