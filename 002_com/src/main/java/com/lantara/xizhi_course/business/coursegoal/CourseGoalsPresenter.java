/*
 * Drives the course-goals screen. displayViews posts a type-1 request carrying the fixed flow code
 * "homework_analysis" and the current hash; on a 200 reply it stores the server's next hash, stage
 * and UI action list, then replays each UI action as a view call. courseTeachActivity reports a
 * button press through commonModel and opens the screen named in the reply, passing the returned
 * hash along. nextHash is shared across calls: each reply overwrites it and the next request sends
 * it. The view in mViewRef doubles as the Context for network checks and intents.
 */
package com.lantara.xizhi_course.business.coursegoal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_course.base.CourseCommonPresenter;
import com.lantara.xizhi_course.business.coursemap.MapActivity;
import com.lantara.xizhi_course.business.coursesummarises.CourseSummarisesActivity;
import com.lantara.xizhi_course.business.doproblems.DoProblemsActivity;
import com.lantara.xizhi_course.business.questionanalysis.QuestionAnalysisActivity;
import com.lantara.xizhi_course.business.questionteach.QuestionTeachActivity;
import com.lantara.xizhi_course.common.utils.LinksUtil;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CourseTeachActivityBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.net.CourseHttpServiceManager;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lantara.xizhi_homework.utils.NetworkUtil;

import io.reactivex.disposables.Disposable;

import java.util.List;

public class CourseGoalsPresenter<V extends ICourseGoalsView> extends CourseCommonPresenter<V> {

    /**
     * hash值
     */
    private String nextHash;
    /**
     * 当前流程code
     */
    private String currentActivityCode = "homework_analysis";
    /**
     * 主要渲染元素
     */
    private List<String> uiActions;
    /**
     * 课程阶段
     */
    private String currentStage;
    /**
     * 获取下一hash
     *
     * @return
     */
    public String getHash() {
        return nextHash;
    }

    /**
     * 设置下一hash
     *
     * @param hash
     */
    public void setHash(String hash) {
        // Called by the activity with the launching intent's hash, and by courseTeachActivity
        // before relaunching this screen.
        this.nextHash = hash;
    }

    /**
     * 获取当前流程code
     *
     * @return
     */
    public String getCurrentActivityCode() {
        // Never reassigned in this class, so it is always "homework_analysis".
        return currentActivityCode;
    }

    /**
     * 获取当前所处阶段(无)
     *
     * @return
     */
    public String getCurrent_stage() {
        // Null until the first successful reply sets it.
        return currentStage;
    }


    public void displayViews() {
        CourseQuestionTeach teach = new CourseQuestionTeach();
        teach.setType(1);
        teach.setCurrent_activity(currentActivityCode);
        // At first this is the intent's hash; after each reply it is the server's next hash.
        teach.setHash(getHash());
        courseQuestionTeach(teach);
    }

    /**
     * 请求页面数据
     *
     * @param teach
     */
    private void courseQuestionTeach(CourseQuestionTeach teach) {
        // No request is made once the view is gone.
        if (mViewRef.get() == null) {
            return;
        }
        // Without a network only the toast is shown and no request is sent.
        if (NetworkUtil.isNetworkConnected((Context) mViewRef.get())) {
            BaseSubscriber observer = new BaseSubscriber<ResultData<ResultBean<CourseQuestionTeachData>>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    super.onSubscribe(d);
                    // The disposable is collected in mSubscription, and the dialog shows while the
                    // request runs.
                    mSubscription.add(d);
                    mViewRef.get().showProDialog();
                }

                @Override
                protected void onError(ErrorData errorData) {
                    // Closes the dialog before showing the server message, so a failure does not
                    // leave it spinning.
                    mViewRef.get().closeProDialog();
                    mViewRef.get().showToast(errorData.getMsg());
                }

                @Override
                public void onNext(ResultData<ResultBean<CourseQuestionTeachData>> resultData) {
                    // A missing outer result, inner bean or payload is sent down the subscriber's
                    // error path instead of being rendered.
                    if (resultData == null || resultData.getData() == null || resultData.getData().getData() == null) {
                        onError(new Exception("获取数据异常！"));
                        return;
                    }
                    int code = resultData.getCode();
                    if (code == 200) {
                        ResultBean<CourseQuestionTeachData> data = resultData.getData();
                        CourseQuestionTeachData teachData = data.getData();
                        // Overwritten on each successful reply, so the next displayViews sends the
                        // newest hash.
                        nextHash = data.getHash();
                        currentStage = data.getCurrent_stage();
                        //保存本地在半路中断回首页
                        LinksUtil.getInstance().setLink(currentStage);
                        // Must be set before analysis, which loops over this list.
                        uiActions = data.getUI_actions();
                        // The dialog is closed before rendering, even if teachData turns out
                        // empty.
                        mViewRef.get().closeProDialog();
                        analysis(teachData);
                    } else {
                        // A non-200 reply goes to the error path with the server's message.
                        onError(new Exception(resultData.getMsg()));
                    }
                }
            };
            CourseHttpServiceManager.getInstance().courseQuestionTeach(observer, teach);
        } else {
            mViewRef.get().showToast("当前网络不给力！");
        }
    }

    /**
     * 数据分析
     *
     * @param teachData
     */
    private void analysis(CourseQuestionTeachData teachData) {
        // A null payload renders nothing. uiActions must be non-null here.
        if (teachData != null) {
            // The server's list fixes the render order; for ["buttons", "corpus"] the buttons
            // appear before the remark.
            for (String uiAction : uiActions) {
                switch (uiAction) {
                    case "course_modules":
                        mViewRef.get().loadDataAndUpdateViews(teachData.getCourse_modules());
                        break;
                    case "corpus":
                        mViewRef.get().loadCorpus(teachData.getCorpus());
                        break;
                    case "buttons":
                        mViewRef.get().showButtons(teachData.getButtons());
                        break;
                    // Unrecognised action names are skipped.
                    default:
                }

            }
        }
    }

    /**
     * 按钮
     *
     * @param fromActivityCode 当前批课环节，固定homework_analysis
     * @param id               点击按钮id
     */
    public void courseTeachActivity(String fromActivityCode, Integer id, String patternName) {
        // An empty flow code or a gone view ends the call without a request or a toast.
        if (TextUtils.isEmpty(fromActivityCode) || mViewRef.get() == null) {
            return;
        }
        // The network check uses the application context, not the view.
        if (NetworkUtil.isNetworkConnected(Utils.getApp())) {
            commonModel.courseTeachActivity(new BaseModel.OnModelListener<CourseTeachActivityBean>() {
                @Override
                public void onStart() {
                    // Shows the progress dialog while the button request runs.
                    mViewRef.get().showProDialog();
                }

                @Override
                public void onError(ErrorData errorData) {
                    // With null errorData the dialog is only closed and no toast is shown.
                    if (errorData != null) {
                        mViewRef.get().showToast(errorData.getMsg());
                    }
                    mViewRef.get().closeProDialog();
                }

                @Override
                public void onLogin(ErrorData errorData) {
                    // A login error is handled exactly like any other error.
                    onError(errorData);
                }

                @Override
                public void onCompleted() {
                    mViewRef.get().closeProDialog();
                }

                @Override
                public void onNext(CourseTeachActivityBean bean) {
                    // A null bean causes no navigation; onCompleted still closes the dialog.
                    if (bean == null) {
                        return;
                    }
                    String activity = bean.getNext_activity();
                    Intent intent = null;
                    // A null next activity maps to "", which matches no case and leaves intent
                    // null.
                    switch (activity == null ? "" : activity) {
                        //跳转地图
                        case "course_map":
                            intent = new Intent((Context) mViewRef.get(), MapActivity.class);
                            // Only the map screen receives the pattern name, as the extra
                            // "mapTitle".
                            intent.putExtra("mapTitle", patternName);
                            break;
                        //跳转习题
                        case "do_question":
                            intent = new Intent((Context) mViewRef.get(), DoProblemsActivity.class);
                            break;
                        //习题讲解
                        case "question_analysis_feature":
                            intent = new Intent((Context) mViewRef.get(), QuestionAnalysisActivity.class);
                            break;
                        //习题点评
                        case "question_teach":
                            intent = new Intent((Context) mViewRef.get(), QuestionTeachActivity.class);
                            break;
                        //章节总结
                        case "course_summary":
                            intent = new Intent((Context) mViewRef.get(), CourseSummarisesActivity.class);
                            break;
                        //作业点评
                        case "homework_analysis":
                            intent = new Intent((Context) mViewRef.get(), CourseGoalsActivity.class);
                            break;
                    }
                    // An unknown next activity keeps the user on this screen.
                    if (intent == null) {
                        return;
                    }
                    // Every target gets the returned hash and the activity code as extras.
                    intent.putExtra("hash", bean.getHash());
                    intent.putExtra("activity", activity);
                    // For any other screen, this activity finishes after starting it; for this
                    // same screen it stays open.
                    if (!"homework_analysis".equals(activity)) {
                        ((Context) mViewRef.get()).startActivity(intent);
                        ((Activity) mViewRef.get()).finish();
                    } else {
                        // Keeps the new hash in this presenter so that, if this instance receives
                        // the intent through onNewIntent, displayViews sends it; a new instance
                        // reads it from the "hash" extra instead.
                        setHash(bean.getHash());
                        ((Context) mViewRef.get()).startActivity(intent);
                    }
                }
            }, fromActivityCode, id);
        } else {
            // Without a network only the toast is shown.
            mViewRef.get().showToast("当前网络不给力！");
        }

    }
}
