/*
 * Runs a wrong-question redo session. The question ids from the intent are shown one at a time,
 * and each answer is submitted on its own; after the last question the whole answer sheet is
 * submitted and the result screen opens. onCreate injects the extras, builds the views and the two
 * fragments, turns the id list into QuestionHistoryBean entries held by the presenter, and loads
 * the first question. The presenter holds the shared state: the current index, each question's
 * entry time, the elapsed seconds, the pause flag, and the cost-time list that the timer reads.
 * Fragment callbacks drive the screen: onQuestionLoad switches to answer mode, and
 * onAnalysisContentShow switches to analysis mode with a next or result button.
 */
package com.lantara.xizhi_homework.business.dohomework.wrongquestionmodel;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_common.dto.v2studyresponsedata.QuestionHistoryData;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.base.XiZhiHWBaseFragment;
import com.lantara.xizhi_homework.business.analysis.AnalysisFragment;
import com.lantara.xizhi_homework.business.analysis.AnalysisFragmentPresenter;
import com.lantara.xizhi_homework.business.analysis.AnalysisFragmentWroQreRedo;
import com.lantara.xizhi_homework.business.answerresult.AnswerSheetResultActivity;
import com.lantara.xizhi_homework.business.answersheet.AnswerRVAdapter;
import com.lantara.xizhi_homework.business.answersheet.AnswerSheetPopupWindow;
import com.lantara.xizhi_homework.business.dohomework.DoHomeworkFragment;
import com.lantara.xizhi_homework.business.dohomework.DoHomeworkFragmentPresenter;
import com.lantara.xizhi_homework.business.dohomework.exercisemodel.DoHomeworkEModelPresenter;
import com.lantara.xizhi_homework.business.dohomework.exercisemodel.IDoHomeworkEModelView;
import com.lantara.xizhi_homework.data.Injection;
import com.lantara.xizhi_homework.data.bean.QuestionHistoryBean;
import com.lantara.xizhi_homework.data.dto.AnswerSheetRequestData;
import com.lantara.xizhi_homework.data.model.HomeworkEModel;
import com.lantara.xizhi_homework.listeners.NoFastClickListener;
import com.lantara.xizhi_homework.utils.TimeUtil;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWMyLoadingDialog;
import com.lantara.xizhi_homework.xizhiview.xizhihwdraft.XiZhiHWDraftPopupWindow;
import com.lantara.xizhi_ui_lib.dialog.TitleOptionDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 错题重做-做题
 */
@Route(path = "/xizhiaihomework/WroQueModelActivity")
public class WroQueModelActivity extends BasePresenterActivity<IDoHomeworkEModelView, DoHomeworkEModelPresenter<IDoHomeworkEModelView>> implements AnalysisFragment.OnAnalysisContentShowListener, AnswerRVAdapter.OnAnswerItemClickListener, AnswerSheetPopupWindow.OnAnswerSheetBtnsClickListener, DoHomeworkFragment.OnQuestionFirstLoadListener, DoHomeworkFragment.OnQuestionLoadListener, DoHomeworkFragment.UserAnswerListener, IDoHomeworkEModelView {

    //错题列表
    ArrayList<String> questionHistoryList;

    /**
     * Filled by ARouter injection from the "homeworkId" extra, then passed to both fragments,
     * every submission and the result screen.
     */
    String homeworkId;

    private TextView showTimerTv, btnSubmitTv, btnNextOrSeeResultTv;
    private View notDoHomeworkLayout, listenTopicLayout;
    private RelativeLayout rlBackLayout;

    /**
     * Both listeners open the same quit dialog. Neither is attached here: onQuestionLoad and
     * onAnalysisContentShow choose which one rlBackLayout gets.
     */
    private NoFastClickListener finishClickListener;
    private NoFastClickListener saveAndFinishClickListener;

    private DoHomeworkFragment doHomeworkFragment;
    private AnalysisFragment analysisFragment;

    /**
     * Pads each clock field to two digits, so 5 becomes "05".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");
    /**
     * Created once by timer() and kept for the whole activity. It ticks every second on its own
     * thread and is cancelled in onDestroy.
     */
    private Timer doProblemTimer;
    /**
     * Bound to the thread that constructs the activity, so the timer thread can post runnable to
     * change the TextView on the UI thread.
     */
    private Handler startTimeHandler = new Handler();
    /**
     * Only sets the string the timer task last stored, so no time arithmetic runs on the UI
     * thread.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (showTimerTv != null) {
                showTimerTv.setText(mPresenter.getTimeStr());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first so homeworkId is set before any fragment arguments are built.
        injectARouter();
        setContentView(R.layout.xizhi_hw_activity_do_homework_emodel);

        // Views must exist before initIntent writes the timer text, and the presenter must hold
        // the question list before loadData reads index 0.
        initViews();
        initIntent();
        loadData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks a new start time each time the activity comes back to the foreground.
        onTimerResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Freezes the clock: the timer task skips ticks while paused, and the elapsed total so far
        // is appended to the cost-time list.
        onTimerPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeDraftPopupWindow();
        hideLoading();
        HomeworkEModel.destroyInstance();
        // The Timer exists only after initTimer has run from a question or analysis load;
        // cancelling it stops its background thread.
        if (doProblemTimer != null) {
            doProblemTimer.cancel();
        }
    }

    @Override
    protected DoHomeworkEModelPresenter<IDoHomeworkEModelView> initPresenter() {
        return new DoHomeworkEModelPresenter(Injection.provideHomeworkEModelRepository());
    }


    protected void injectARouter() {
        ARouter.getInstance().inject(this);
    }

    private void initViews() {
        initLoading();
        initTopViews();
        initBodyViews();
        initBottomViews();
    }

    private XiZhiHWMyLoadingDialog xiZhiHWMyLoadingDialog;
    private void initLoading() {
        // Created up front so showLoading and hideLoading always have a dialog, including when
        // onDestroy calls hideLoading.
        xiZhiHWMyLoadingDialog = new XiZhiHWMyLoadingDialog(this,"提交中");
    }
    private void initTopViews() {
        showTimerTv = findViewById(R.id.tv_timer);
        rlBackLayout = findViewById(R.id.rl_back);
        LinearLayout llDraftLayout = findViewById(R.id.ll_draft);

        finishClickListener = new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                showQuitDialog();
            }
        };
        saveAndFinishClickListener = new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                showQuitDialog();
            }
        };

        llDraftLayout.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                showDraftPopupWindow();
            }
        });

    }

    private void initBodyViews() {
        // Both fragments are created once and reused for every question; loadData swaps them into
        // the same container. The analysis fragment is the redo variant, held through the
        // AnalysisFragment type.
        doHomeworkFragment = new DoHomeworkFragment();
        analysisFragment = new AnalysisFragmentWroQreRedo();
        doHomeworkFragment.setOnQuestionLoadListener(this);
        doHomeworkFragment.setOnQuestionFirstLoadListener(this);
        analysisFragment.setOnAnalysisContentShowListener(this);
    }



    private void initBottomViews() {
        btnSubmitTv = findViewById(R.id.btn_submit);
        notDoHomeworkLayout = findViewById(R.id.layout_not_do_homework);
        btnNextOrSeeResultTv = findViewById(R.id.btn_next_or_see_result);

        View lookAnalysisLayout = findViewById(R.id.layout_see_analysis);
        listenTopicLayout = findViewById(R.id.layout_listen_topic);
        // Submit starts disabled and grey. setUserAnswersAndSubmitToServer enables it once a
        // choice is made, and moving to the next question disables it again.
        btnSubmitTv.setClickable(false);
        btnSubmitTv.setEnabled(false);
        btnSubmitTv.setBackgroundResource(R.drawable.xizhi_hw_bg_s_d5d5d5_h_e3e3e3_c_4_a);
        btnSubmitTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Parses the first stored answer as an int, so a choice must already be stored;
                // for example, choice 2 is stored as {"2"} and parsed back to 2.
                int currQuestionIndex = mPresenter.getCurQuestionIndex();
                QuestionHistoryBean currQuestionHistoryBean = mPresenter.getQuestionHistoryBeans().get(currQuestionIndex);
                int userAnswer = Integer.valueOf(currQuestionHistoryBean.getUserAnswers()[0]);
                onSubmitBtnClick(currQuestionIndex, userAnswer);
            }
        });
        btnNextOrSeeResultTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // On the last question this submits the whole sheet instead of advancing.
                boolean isJumpAnswerSheetResult = isJumpAnswerSheetResult();
                onBtnNextOrSeeResultClick(isJumpAnswerSheetResult);
            }
        });
        lookAnalysisLayout.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Reveals the analysis text, which onAnalysisContentShow hid when the analysis
                // loaded.
                analysisFragment.setAnalysisVisibility(View.VISIBLE);
            }
        });

        listenTopicLayout.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                if (analysisFragment != null) {
                    analysisFragment.OnToTeachBtnClick();
                }
            }
        });
    }


    protected void initIntent() {


        // Reads the id list from the intent again, replacing the value stored by injection.
        questionHistoryList = getIntent().getStringArrayListExtra("questionHistoryList");

        if (questionHistoryList != null) {
            int questionHistoryCount = questionHistoryList.size();
            // Holds one entry time per question, all starting at zero; onQuestionLoad records the
            // clock second at which each question appears.
            int[] inTimeList = new int[questionHistoryCount];
            ArrayList<QuestionHistoryBean> questionHistoryBeans = new ArrayList<>();

            questionHistoryBeans.clear();
            // Each id becomes a bean with its list position as index, zero duration, no answer and
            // result code 2.
            for (int i = 0; i < questionHistoryCount; i++) {
                QuestionHistoryBean questionHistoryBean = new QuestionHistoryBean();
                questionHistoryBeans.add(questionHistoryBean);
                questionHistoryBean.setQuestionHistoryId(questionHistoryList.get(i));
                questionHistoryBean.setDuration(0);
                questionHistoryBean.setIndex(i);
                questionHistoryBean.setResult(2);
                questionHistoryBean.setUserAnswers(null);
            }

            mPresenter.setQuestionHistoryBeans(questionHistoryBeans);
            // The session starts at the first question with the clock at zero seconds.
            mPresenter.setCurQuestionIndex(0);
            mPresenter.setInTimeList(inTimeList);
            mPresenter.setCurTimerTime(0);

            showTimerTv.setText(TimeUtil.durationToClockLikeTime(0));
        }
    }

    /**
     * 点击提交按钮
     */
    @Override
    public void onBtnSubmitClick() {
        // Shows the current question's analysis by loading the analysis fragment into the shared
        // container.
        if (analysisFragment != null) {
            loadData(analysisFragment);
        }
    }

    /**
     * 点击下一题或答题结果按钮
     */
    private void onBtnNextOrSeeResultClick(boolean isJumpAnswerSheetResult) {
        // Moving on resets the submit button to its disabled look, advances the index, and reloads
        // the question fragment with the new id.
        if (!isJumpAnswerSheetResult) {
            btnSubmitTv.setEnabled(false);
            btnSubmitTv.setClickable(false);
            btnSubmitTv.setBackgroundResource(R.drawable.xizhi_hw_bg_s_d5d5d5_h_e3e3e3_c_4_a);

            if (doHomeworkFragment != null) {
                toNextQuestion(mPresenter.getCurQuestionIndex());
                loadData(doHomeworkFragment);
            }

        } else {
            showSubmitAnswerSheetResult();
        }
    }

    private boolean isJumpAnswerSheetResult() {
        boolean jumpAnswerSheetResult;

        // True only at the last index. With 5 questions, index 4 leads to the result screen, and
        // indexes 0 to 3 lead to the next question.
        if (mPresenter.getCurQuestionIndex() == questionHistoryList.size() - 1) {
            jumpAnswerSheetResult = true;
        } else {
            jumpAnswerSheetResult = false;
        }

        return jumpAnswerSheetResult;
    }


    @Override
    public void loadData() {
        loadData(doHomeworkFragment);
    }


    private void loadData(XiZhiHWBaseFragment fragment) {
        // Existing arguments are reused and overwritten key by key, because the same fragment
        // instance is loaded again for every question.
        Bundle arguments = fragment.getArguments();
        int curQuestionIndex = mPresenter.getCurQuestionIndex();
        if (arguments == null) {
            arguments = new Bundle();
        }

        if (fragment instanceof DoHomeworkFragment) {

            arguments.putInt("CUR_QUESTION_INDEX", curQuestionIndex);
            arguments.putString("CUR_QUESTION_ID", questionHistoryList.get(curQuestionIndex));
            arguments.putString("HOMEWORK_NAME", getString(R.string.xizhi_hw_wrong_question));
            arguments.putString("HOMEWORK_ID", homeworkId);
            arguments.putInt("TOTAL_QUESTION_NUM", questionHistoryList.size());
            fragment.setArguments(arguments);
            DoHomeworkFragmentPresenter doHomeworkFragmentPresenter = new DoHomeworkFragmentPresenter(doHomeworkFragment, Injection.provideHomeworkEModelRepository());

        } else if (fragment instanceof AnalysisFragment) {
            // The analysis arguments carry the bean's history id, and IS_RIGHT is always passed as
            // 1.
            QuestionHistoryBean curQuestionHistoryBean = mPresenter.getQuestionHistoryBeans().get(curQuestionIndex);
            arguments.putInt("CUR_ANALYSIS_INDEX", curQuestionIndex);
            arguments.putString("HOMEWORK_NAME", getString(R.string.xizhi_hw_wrong_question));
            arguments.putString("HOMEWORK_ID", homeworkId);
            arguments.putInt("TOTAL_NUM", questionHistoryList.size());
            arguments.putString("QUESTION_HISTORY_ID", curQuestionHistoryBean.getQuestionHistoryId());
            arguments.putInt("IS_RIGHT", 1);
            analysisFragment.setArguments(arguments);
            AnalysisFragmentPresenter analysisFragmentPresenter = new AnalysisFragmentPresenter(analysisFragment, Injection.provideHomeworkEModelRepository());
        }


        // Both flags are set before every swap, for questions and analysis alike.
        fragment.setUserVisibleHint(true);
        fragment.setFirst(true);
        replaceFragment(fragment);
    }


    private void replaceFragment(XiZhiHWBaseFragment fragment) {
        if (fragment != null) {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Both fragments share one container, so only the question or its analysis is on
            // screen at a time.
            ft.replace(R.id.layout_problems_analysis, fragment);
            // commit() schedules the replacement instead of running it at once.
            ft.commit();
        }
    }


    /**
     * 初始化各题计耗时
     */
    private void initCostTimes() {
        showTimerTv.setVisibility(View.VISIBLE);
        // Clearing the list and then seeding it in timer() makes the current clock value the only
        // baseline; for example, at 90 s the list becomes [90000].
        mPresenter.getCostTimes().clear();
        timer();
    }

    private void timer() {
        //重置计耗时
        mPresenter.setCostTime(System.currentTimeMillis());
        //插入当前计时作为计耗时起点
        mPresenter.getCostTimes().add((long) mPresenter.getCurTimerTime() * 1000);
        // Only one Timer is ever created. Later calls only reset the baseline, and the running
        // task uses the new values on its next tick.
        if (doProblemTimer == null) {
            doProblemTimer = new Timer("做题计时器");
            // Ticks every 1000 ms, starting now, on a background thread.
            doProblemTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!mPresenter.isPaused()) {
                        List<Long> costTimes = mPresenter.getCostTimes();
                        int mSize = costTimes.size();
                        // Elapsed seconds are the time since costTime plus the last cost-time
                        // entry. For example, a last entry of 90000 ms with 2500 ms since costTime
                        // gives (2500 + 90000) / 1000 = 92 s, truncated.
                        int curTimerTime = (int) ((System.currentTimeMillis() - mPresenter.getCostTime() + costTimes.get(mSize - 1)) / 1000);

                        mPresenter.setCurTimerTime(curTimerTime);

                        // Hours appear only from 3600 s on: 92 s gives "01:32", and 3725 s gives
                        // "01:02:05".
                        int hours = curTimerTime / 3600;
                        String hour = decimalFormat.format(hours);
                        String min = decimalFormat.format(curTimerTime % 3600 / 60);
                        String sec = decimalFormat.format(curTimerTime % 60);
                        String timeStr = hours == 0 ? (min + ":" + sec) : (hour + ":" + min + ":" + sec);

                        mPresenter.setTimeStr(timeStr);
                        // The text is set through the handler on the UI thread, not from this
                        // timer thread.
                        startTimeHandler.post(runnable);
                    }
                }
            }, 0, 1000);
        }
    }

    @Override
    public void showLoading() {
        xiZhiHWMyLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // Checks isShowing first because onDestroy calls this whether or not the dialog is up.
        if (xiZhiHWMyLoadingDialog.isShowing()) {
            xiZhiHWMyLoadingDialog.dismiss();
        }
    }


    @Override
    public void onTimerResume() {
        //暂停之后再次开始，记录新的开始时间
        mPresenter.setCostTime(System.currentTimeMillis());
        if (mPresenter.isPaused()) {
            mPresenter.setCostTime(System.currentTimeMillis());
        }
        // Clearing the flag lets the timer task count again, measuring from the costTime just
        // stored.
        mPresenter.setPaused(false);
    }

    @Override
    public void onTimerPause() {
        mPresenter.setPaused(true);
        //退出计时器，记录退出时间和总耗时
        List<Long> costTimes = mPresenter.getCostTimes();
        int mSize = costTimes.size();
        // Each pause appends a running total: the time since costTime plus the previous total. For
        // example, a previous 90000 ms plus 30000 ms since resume stores 120000. With an empty
        // list only the elapsed part is stored.
        if (mSize > 0) {
            costTimes.add(System.currentTimeMillis() - mPresenter.getCostTime() + costTimes.get(mSize - 1));
        } else {
            costTimes.add(System.currentTimeMillis() - mPresenter.getCostTime());
        }
    }


    @Override
    public void initTimer() {
        initCostTimes();
    }

    @Override
    public void showDraftPopupWindow() {
        // The popup is built on first use and then reused; showTop is skipped if it is already
        // visible.
        if (draftPopupWindow == null) {
            draftPopupWindow = new XiZhiHWDraftPopupWindow(this);
        }
        if (!draftPopupWindow.isShowing()) {
            draftPopupWindow.showTop();
        }
    }


    private XiZhiHWDraftPopupWindow draftPopupWindow;

    @Override
    public void closeDraftPopupWindow() {
        if (draftPopupWindow != null && draftPopupWindow.isShowing()) {
            draftPopupWindow.dismiss();
        }
    }

    @Override
    public void onRlBackClick() {
        // Stops the clock first so the sent duration and total reflect the moment of leaving. The
        // current question is then sent with an empty answer and the end flag set.
        onTimerPause();
        int curQuestionIndex = mPresenter.getCurQuestionIndex();
        submitSingleProblemAnswer(curQuestionIndex, "", true);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void showCommitFailed() {
        showToast("请检查网络");
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.shortToast(this, msg);
    }

    @Override
    public int toNextQuestion(int curQuestionIndex) {
        // Advances only before the last question; on the last one the index stays the same and is
        // returned unchanged.
        if (curQuestionIndex < questionHistoryList.size() - 1) {
            mPresenter.setCurQuestionIndex(curQuestionIndex + 1);
        }
        return mPresenter.getCurQuestionIndex();
    }

    @Override
    public void showSubmitAnswerSheetResult() {
        // Submits every question's bean together with the current total seconds.
        AnswerSheetRequestData answerSheetRequestData = getAnswerSheetDtoBy(mPresenter.getCurTimerTime(), mPresenter.getQuestionHistoryBeans());
        mPresenter.submitAnswerSheet(this, homeworkId, answerSheetRequestData);
    }


    @Override
    public void jumpAnswerSheetActivity() {
        Intent intent = new Intent(this, AnswerSheetResultActivity.class);
        intent.putExtra("HOMEWORK_ID", homeworkId);
        intent.putExtra("HOMEWORK_NAME", getString(R.string.xizhi_hw_wrong_question));
        intent.putExtra("FROM_ACTIVITY", "WroQueModelActivity");
        startActivity(intent);
        // finish() removes this screen, so going back from the result screen does not return to
        // the redo session.
        finish();
    }

    @Override
    public void showSubmitAnswerSheetSuccessfully() {
        jumpAnswerSheetActivity();
    }


    @Override
    public void setUserAnswersAndSubmitToServer(int curQuestionIndex, int userAnswer) {
        // Runs when a choice is picked: it stores the choice as the question's only answer string
        // and turns the submit button active. Nothing is sent from this method.
        String[] userAnswers = {String.valueOf(userAnswer)};
        QuestionHistoryBean currQuestionHistoryBean = mPresenter.getQuestionHistoryBeans().get(curQuestionIndex);
        currQuestionHistoryBean.setUserAnswers(userAnswers);
        btnSubmitTv.setEnabled(true);
        btnSubmitTv.setClickable(true);
        btnSubmitTv.setBackgroundResource(R.drawable.xizhi_hw_bg_s_57cac6_h_e3e3e3_c_4_a);
    }

    @Override
    public void onSubmitBtnClick(int curQuestionIndex, int userAnswer) {
        String userAnswerStr = String.valueOf(userAnswer);
        //提交答案，每次提交都是针对单个问题提交的
        submitSingleProblemAnswer(curQuestionIndex, userAnswerStr, false);
    }

    /**
     * Stores the answer and the time spent on this question, then sends a one-entry sheet.
     * isEndQuestion is true only when called from onRlBackClick.
     */
    private void submitSingleProblemAnswer(int curQuestionIndex, String userAnswer, boolean isEndQuestion) {
        String[] userAnswers = {userAnswer};
        int curTimerTime = mPresenter.getCurTimerTime();
        int[] inTimePoints = mPresenter.getInTimeList();
        QuestionHistoryBean questionHistoryBean = mPresenter.getQuestionHistoryBeans().get(curQuestionIndex);
        questionHistoryBean.setUserAnswers(userAnswers);
        // Time on the question is the current clock minus the clock when the question appeared;
        // shown at 40 s and submitted at 75 s gives 35 s.
        questionHistoryBean.setDuration(calculationDurationPerQuestion(curTimerTime - inTimePoints[curQuestionIndex]));
        AnswerSheetRequestData answerSheetRequestData = getAnswerSheetDtoBy(curTimerTime, getDoneQuestions(mPresenter.getCurQuestionIndex()));
        mPresenter.submitAnswers(this, homeworkId, answerSheetRequestData, isEndQuestion);
    }

    private List<QuestionHistoryBean> getDoneQuestions(int curQuestionIndex) {
        List<QuestionHistoryBean> doneQuestionHistoryBeans = new ArrayList<QuestionHistoryBean>();
        QuestionHistoryBean currQuestionHistoryBean = mPresenter.getQuestionHistoryBeans().get(curQuestionIndex);
        // Sets the bean's index back to its list position before it is sent.
        currQuestionHistoryBean.setIndex(curQuestionIndex);
        doneQuestionHistoryBeans.add(currQuestionHistoryBean);
        return doneQuestionHistoryBeans;
    }


    private AnswerSheetRequestData getAnswerSheetDtoBy(int curTimerTime, List<QuestionHistoryBean> questionHistoryBeans) {
        AnswerSheetRequestData answerSheetRequestDto = new AnswerSheetRequestData();
        List<QuestionHistoryData> questionHistoryDatas = new ArrayList<>();
        QuestionHistoryBean questionHistoryBean;
        String[] userAnswers;
        for (int i = 0, size = questionHistoryBeans.size(); i < size; i++) {
            questionHistoryBean = questionHistoryBeans.get(i);
            userAnswers = questionHistoryBean.getUserAnswers();
            // An empty array or an empty first string becomes an empty answer array, so the blank
            // answer sent on leaving goes out as no answers rather than [""].
            if (userAnswers.length == 0 || (userAnswers[0].equals(""))) {
                userAnswers = new String[]{};
            }
            questionHistoryDatas.add(new QuestionHistoryData(questionHistoryBean.getIndex(), questionHistoryBean.getQuestionHistoryId(), userAnswers, questionHistoryBean.getDuration()));
        }
        answerSheetRequestDto.setQuestion(questionHistoryDatas);
        // The request carries the total clock seconds alongside the per-question durations.
        answerSheetRequestDto.setDo_homework_duration(curTimerTime);
        return answerSheetRequestDto;
    }


    @Override
    public void onAnalysisContentShow(boolean isShowListenTopicLayout) {
        // Restarting the timer here resets its baseline to the current clock, so time on the
        // analysis screen keeps adding to the same total.
        initTimer();
        // The analysis text starts hidden until the see-analysis layout is tapped. The bottom bar
        // swaps from the submit button to the post-answer controls.
        analysisFragment.setAnalysisVisibility(View.GONE);
        btnSubmitTv.setVisibility(View.GONE);
        notDoHomeworkLayout.setVisibility(View.VISIBLE);
        if (analysisFragment != null) {
            analysisFragment.showXiaoXiDialog(View.GONE);
        }
        if (isShowListenTopicLayout) {
            listenTopicLayout.setVisibility(View.VISIBLE);
        } else {
            listenTopicLayout.setVisibility(View.GONE);
        }
        boolean isJumpAnswerSheetResult = isJumpAnswerSheetResult();

        // Labels the button with the same last-question test that its click handler uses.
        if (isJumpAnswerSheetResult) {
            btnNextOrSeeResultTv.setText(R.string.xizhi_hw_answer_result);
        } else {
            btnNextOrSeeResultTv.setText(R.string.xizhi_hw_next_problem);
        }
        // While the analysis shows, the back area asks whether to quit.
        rlBackLayout.setOnClickListener(finishClickListener);
    }


    @Override
    public void onAnswerSheetBackBtnClick() {
    }

    @Override
    public void onAnswerSheetItemClick(int index) {

    }

    @Override
    public void onSubmitAnswerSheetBtnClick() {

    }



    @Override
    public void onQuestionFirstLoad() {
        // The first question load starts the timer and sets the clock baseline.
        initTimer();
    }

    @Override
    public void onQuestionLoad() {
        // Records the clock second at which this question appeared; submitSingleProblemAnswer
        // subtracts it to get the per-question duration.
        mPresenter.getInTimeList()[mPresenter.getCurQuestionIndex()] = mPresenter.getCurTimerTime();
        btnSubmitTv.setVisibility(View.VISIBLE);
        notDoHomeworkLayout.setVisibility(View.GONE);
        doHomeworkFragment.setLastChoice(-1);
        // While a question is being answered, the back area also goes through the quit dialog.
        rlBackLayout.setOnClickListener(saveAndFinishClickListener);
    }


    private TitleOptionDialog mQuitDialog;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and always asks for confirmation instead of closing directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showQuitDialog() {
        // The dialog is built once. The right button stays on the page with no action, and the
        // left button finishes the activity.
        if (mQuitDialog == null) {
            mQuitDialog = new TitleOptionDialog(this);
            mQuitDialog.setTitleTv(R.string.xizhi_homework_data_will_not_be_stored_after_you_quit)
                    .setRightButton(R.string.xizhi_homework_stay_exercise, null)
                    .highlightRight()
                    .setLeftButton(R.string.xizhi_homework_confirm_leave, () -> finish());
        }
        if (!mQuitDialog.isShowing()) {
            mQuitDialog.show();
        }
    }

    private int calculationDurationPerQuestion(int duration) {
        return duration;
    }



}
