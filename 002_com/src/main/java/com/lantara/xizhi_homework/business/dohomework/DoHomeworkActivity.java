/*
 * Runs one homework session: it reads the homework from the intent, shows one question page per
 * question in a ViewPager, keeps a per-second timer and sends answers to the server through
 * DoHomeworkActivityPresenter. A background Timer posts to a main-thread Handler each second, and
 * that Handler advances curTimerTime. Time on a question is the gap between curTimerTime and the
 * entry time stored in inTimeList, and it is added into the question's QuestionHistoryBean
 * duration when the question is answered or left by back. Answering sends only the current
 * question, and on success the presenter calls toNextQuestion; moving past the last page opens the
 * answer sheet popup, whose submit button sends every question with the total time. Back sends the
 * current question and closes the screen once the server accepts it.
 */
package com.lantara.xizhi_homework.business.dohomework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_common.dto.v2studyresponsedata.QuestionHistoryData;
import com.lantara.xizhi_common.utils.AnalysisUtil;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.business.answerresult.topicanswerresult.AnswerSheetResultTopicActivity;
import com.lantara.xizhi_homework.business.answersheet.AnswerRVAdapter;
import com.lantara.xizhi_homework.business.answersheet.AnswerSheetPopupWindow;
import com.lantara.xizhi_homework.data.Injection;
import com.lantara.xizhi_homework.data.bean.DoHomeworkBean;
import com.lantara.xizhi_homework.data.bean.QuestionHistoryBean;
import com.lantara.xizhi_homework.data.dto.AnswerSheetRequestData;
import com.lantara.xizhi_homework.enums.HomeworkStatusEnum;
import com.lantara.xizhi_homework.utils.TimeUtil;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWMyLoadingDialog;
import com.lantara.xizhi_homework.xizhiview.xizhihwdraft.XiZhiHWDraftPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DoHomeworkActivity
        extends BasePresenterActivity<IDoHomeworkActivityView, DoHomeworkActivityPresenter<IDoHomeworkActivityView>>
        implements View.OnClickListener,
        AnswerRVAdapter.OnAnswerItemClickListener,
        AnswerSheetPopupWindow.OnAnswerSheetBtnsClickListener,
        DoHomeworkFragment.UserAnswerListener,
        IDoHomeworkActivityView {

    /**
     * Intent extra key for a Parcelable DoHomeworkBean; getIntentData falls back to a JSON string
     * under "homeworkBean" when this extra is absent.
     */
    public static final String HOMEWORK = "HOMEWORK";
    public static final int CHANGE_CUR_QUESTION_NUM = 2;

    protected View timerLayout;
    protected TextView tvTimer;
    private ViewPager viewPager;
    /**
     * List taken from the homework bean; user answers and durations are written into its entries
     * and read back when each request is built.
     */
    private ArrayList<QuestionHistoryBean> questionHistoryBeans;
    private ViewPagerAdapter ViewPagerAdapter;
    private AnswerSheetPopupWindow answerSheetPopupWindow;
    /**
     * 用于保存用户进入每个题目时的计时时刻，inTimeList[0]初始为第一题已用的时长。
     */
    private int[] inTimeList;
    /**
     * Index of the page on screen, kept in step by onPageSelected, toNextQuestion and answer sheet
     * item clicks; it decides which question the elapsed time is charged to.
     */
    private int curQuestionIndex = 0;
    private XiZhiHWMyLoadingDialog xiZhiHWMyLoadingDialog;


    protected DoHomeworkBean intentDoHomeworkBean;//上个页面传过来的DoHomeworkBean
    protected int stepIntoTime;// 记录页面进入到离开的时间
    // 计时计数，用于获取当前计时的时刻，从而在更新页面时进行更新
    protected int curTimerTime;
    protected boolean stopTimer = false;
    protected ImageView img_timer;

    /**
     * Created once by initTimer and cancelled only in onDestroy; pausing uses stopTimer instead of
     * cancelling, so resuming needs no new Timer.
     */
    private Timer doProblemTimer;
    private Handler timeHandler = new Handler();
    /**
     * Runs on the main thread via timeHandler, so the TextView can be updated; stopTimer is
     * checked again here because a post queued before a stop may still run.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!stopTimer) {
                curTimerTime++;
                stepIntoTime++;
                updateTimer(curTimerTime);
            }
        }
    };

    /**
     * Set from the "token" intent extra by the generated ARouter injector.
     */
    String token;

    protected void updateToken(){
        token = this.token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before the base class onCreate, so token is already filled when base
        // setup runs.
        ARouter.getInstance().inject(this);
        updateToken();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_hw_activity_do_homework_viewpager);
        // Order matters here. Views must exist before updateTimer writes tvTimer, and
        // getIntentData must fill intentDoHomeworkBean before initGlobalVariables, initCurrentTime
        // and updateTimer read it.
        initViews();
        getIntentData();
        initGlobalVariables();
        initCurrentTime(); //update curTimerTime
        // Draws the starting value at once instead of waiting for the first tick.
        updateTimer(curTimerTime);

        // 作业不在做题中时先请求开始做题接口，成功后再显示题目
        if (intentDoHomeworkBean.getStatus() != HomeworkStatusEnum.DOING.getStatus()) {
            // On success the presenter calls initViewPager, so the pages appear only after the
            // server replies.
            mPresenter.startHomework(this, intentDoHomeworkBean.getId());
        } else { // 如果服务器中的该task是doing状态，则需手动显示题目列表
            initViewPager();
        }

        // 开始做题计时
        startTimer();
        AnalysisUtil.INSTANCE.onEvent("homework_during_load");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts back the page the user was on when the screen returns to the foreground.
        viewPager.setCurrentItem(curQuestionIndex);
        // Clears the stopTimer flag set in onStop; the existing Timer is reused.
        startTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses counting while the screen is hidden; ticks keep firing but are ignored.
        stopTimer = true;
        AnalysisUtil.INSTANCE.onEvent("homework_during_quit");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (doProblemTimer != null) {
            // Stops the background timer thread so it no longer posts to the Handler once the
            // activity is gone.
            doProblemTimer.cancel();
        }
    }

    @Override
    protected DoHomeworkActivityPresenter<IDoHomeworkActivityView> initPresenter() {
        return new DoHomeworkActivityPresenter<>(Injection.provideHomeworkRepository());
    }

    @Override
    public void setUserAnswersAndSubmitToServer(int questionIndex, int selected) {
        // 用户的作答信息均储存在questionHistoryBeans中
        questionHistoryBeans.get(questionIndex).setUserAnswers(new String[]{String.valueOf(selected)});
        int originDuration = questionHistoryBeans.get(questionIndex).getDuration();
        // Adds the time spent since entering this question to its stored duration: stored 30,
        // entered at 100 and answered at 145 gives 30 + 45 = 75.
        questionHistoryBeans.get(questionIndex).setDuration(calculationDurationPerQuestion(originDuration, curTimerTime - inTimeList[questionIndex]));
        // Resets the entry time, so a later answer to the same question adds only the time after
        // this one.
        inTimeList[questionIndex] = curTimerTime;
        // Sends only the question at curQuestionIndex, with the total time so far; isClickBack
        // false makes a successful reply move to the next question.
        AnswerSheetRequestData answerSheetDtoBy = getAnswerSheetDtoBy(curTimerTime, getDoneQuestions(curQuestionIndex));
        mPresenter.submitAnswers(this, intentDoHomeworkBean.getId(), answerSheetDtoBy, false);
    }

    @Override
    public void toHomeworkList() {
        finish();
    }

    @Override
    public void initViewPager() {
        List<Fragment> fragmentList = new ArrayList<>();
        // Builds one fragment per question up to getTotalNum, each reading
        // questionHistoryBeans.get(i), so the total must not exceed the list size.
        for (int i = 0; i < intentDoHomeworkBean.getTotalNum(); i++) {
            DoHomeworkFragment homeworkFragment = DoHomeworkFragment.newInstance(i,
                    questionHistoryBeans.get(i).getQuestionHistoryId(),
                    intentDoHomeworkBean.getName(),
                    intentDoHomeworkBean.getId(),
                    intentDoHomeworkBean.getTotalNum());
            DoHomeworkFragmentPresenter fragmentPresenter = new DoHomeworkFragmentPresenter(
                    homeworkFragment, Injection.provideHomeworkRepository());
            fragmentList.add(homeworkFragment);
        }
        ViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(ViewPagerAdapter);
        // Keeps one page alive on each side of the visible one.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // True once the current gesture has settled, and false while a drag is under way that
            // has not settled.
            private boolean flag;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                curQuestionIndex = i;
                inTimeList[curQuestionIndex] = curTimerTime;
                // inTimeList中有每个题目进入的时间
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // States are ViewPager's idle (0), dragging (1) and settling (2). A drag that goes
                // straight to idle without settling means the page could not move, so on the last
                // page this opens the answer sheet; that is how swiping past the last question
                // reaches it.
                switch (state) {
                    case 0:
                        if (!flag) {
                            if (curQuestionIndex >= ViewPagerAdapter.getCount() - 1) {
                                showAnswerSheet();
                            }
                        }
                        flag = true;
                        break;
                    case 1:
                        flag = false;
                        break;
                    case 2:
                        flag = true;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void hideLoading() {
        // Dismisses only when the dialog is showing, so a second hide call does nothing.
        if (xiZhiHWMyLoadingDialog.isShowing()) {
            xiZhiHWMyLoadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtil.shortToast(this, text);
    }

    @Override
    public void showCommitFailed() {
        showToast("请检查网络");
    }

    @Override
    public void showLoading() {
        xiZhiHWMyLoadingDialog.show();
    }

    @Override
    public void showSubmitAnswerSheetSuccessfully() {
        showToast("提交答题卡成功");
        // Hands the homework id and name to the result screen, then finishes this screen so back
        // does not return to a submitted homework.
        Intent intent = new Intent(this, AnswerSheetResultTopicActivity.class);
        intent.putExtra("HOMEWORK_ID", intentDoHomeworkBean.getId());
        intent.putExtra("HOMEWORK_NAME", intentDoHomeworkBean.getName());
        intent.putExtra("FROM_ACTIVITY", "DoHomeworkActivity");
        startActivity(intent);
        finish();
    }

    @Override
    public void toNextQuestion() {
        // Moving past the last page opens the answer sheet and steps the index back. With 5 pages,
        // index 4 becomes 5, which equals the count, so the sheet shows and the index returns to
        // 4.
        curQuestionIndex++;
        if (curQuestionIndex == ViewPagerAdapter.getCount()) {
            showAnswerSheet();
            curQuestionIndex -= 1;
        } else {
            viewPager.setCurrentItem(curQuestionIndex);
        }
    }

    private void getIntentData() {
        // Handles two launch paths: a Parcelable extra, or a JSON string parsed with ARouter's
        // SerializationService.
        intentDoHomeworkBean = getIntent().getParcelableExtra(HOMEWORK);
        if (intentDoHomeworkBean == null) {
            SerializationService serializationService = ARouter.getInstance().navigation(SerializationService.class);
            // The service is initialised here, before parseObject is used.
            serializationService.init(this);
            String json = getIntent().getStringExtra("homeworkBean");
            intentDoHomeworkBean = serializationService.parseObject(json, DoHomeworkBean.class);
        }
    }

    protected void initCurrentTime(){
        // type为1的限时练习从0秒开始计时，其他作业从之前已经用过的时间开始计时
        if (intentDoHomeworkBean.getType() == 1) {
            curTimerTime = 0;
        } else {
            curTimerTime = intentDoHomeworkBean.getCost_duration();
        }
    }

    private void initGlobalVariables() {
        if (intentDoHomeworkBean != null) {
            questionHistoryBeans = intentDoHomeworkBean.getQuestionHistoryBeans();
            // Holds one entry time per question; every entry except the first starts at 0.
            inTimeList = new int[questionHistoryBeans.size()];
            // Needs at least one question, since index 0 is read.
            inTimeList[0] = questionHistoryBeans.get(0).getDuration();
        } else {
            showToast("未收到作业数据!");
        }
    }

    private void initViews() {
        xiZhiHWMyLoadingDialog = new XiZhiHWMyLoadingDialog(this, "提交中");
        img_timer = findViewById(R.id.img_timer);
        RelativeLayout rl_back = findViewById(R.id.rl_back);
        rl_back.setOnClickListener(this);
        LinearLayout ll_draft = findViewById(R.id.ll_draft);
        ll_draft.setOnClickListener(this);
        ImageView ll_answer_sheet = findViewById(R.id.ll_answer_sheet);
        ll_answer_sheet.setOnClickListener(this);
        timerLayout =  findViewById(R.id.layout_timer);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    private void startTimer() {
        initTimer();
    }

    private void initTimer() {
        stopTimer = false;
        // This guard stops the repeated calls from onCreate and onResume from starting a second
        // timer.
        if (doProblemTimer == null) {
            doProblemTimer = new Timer("做题计时器");
            // Fires at once, then every 1000 ms at a fixed rate on the Timer's own thread.
            doProblemTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    // 每秒切回主线程更新计时
                    if (!stopTimer) timeHandler.post(timeRunnable);
                }
            }, 0, 1000);
        }
    }

    /**
     * Type 0 shows elapsed time counting up and type 1 shows the time left; any other type leaves
     * the display unchanged.
     */
    protected void updateTimer(int time) {
        int type = intentDoHomeworkBean.getType();
        if (type == 0) {
            String clockLike = TimeUtil.durationToClockLikeTime(time);
            tvTimer.setText(clockLike);
            timerLayout.setBackgroundResource(R.drawable.xizhi_hw_bg_s_57cac6_c_4_a);
        } else if (type == 1) {
            int remainingTime;
            // Clamped at zero: a remaining time of 600 and a time of 650 gives 0, not -50.
            remainingTime = intentDoHomeworkBean.getRemaining_time() - time < 0 ? 0 : intentDoHomeworkBean.getRemaining_time() - time;
            String clockLike = TimeUtil.durationToClockLikeTime(remainingTime);
            tvTimer.setText(clockLike);
            // The background changes once the countdown reaches zero.
            if (remainingTime == 0) {
                timerLayout.setBackgroundResource(R.drawable.xizhi_hw_bg_s_feba1a_c_4_a);
            } else {
                timerLayout.setBackgroundResource(R.drawable.xizhi_hw_bg_s_57cac6_c_4_a);
            }
        }
    }

    private void showAnswerSheet() {
        boolean[] isQuestionDone = new boolean[questionHistoryBeans.size()];
        boolean isAll = true;
        for (int i = 0; i < questionHistoryBeans.size(); i++) {
            isQuestionDone[i] = true;
            QuestionHistoryBean curQuestion = questionHistoryBeans.get(i);
            // A question counts as done only if it has at least one answer and none of its answers
            // is empty: ["2"] is done, while [""] and [] are not. isAll stays true only when every
            // question is done.
            if (curQuestion.getUserAnswers().length != 0) {
                for (int j = 0; j < curQuestion.getUserAnswers().length; j++) {
                    if (curQuestion.getUserAnswers()[j].equals("")) {
                        isQuestionDone[i] = false;
                        break;
                    }
                }
            } else {
                isQuestionDone[i] = false;
            }
            if (!isQuestionDone[i]) {
                isAll = false;
            }
        }

        // Creates a new popup each time; the field keeps the latest one so onBackClick and item
        // clicks can dismiss it.
        answerSheetPopupWindow = new AnswerSheetPopupWindow(this, this,
                this, intentDoHomeworkBean.getName(), isAll, isQuestionDone);
        answerSheetPopupWindow.showBottom();
    }

    @Override
    public void onAnswerSheetItemClick(int position) {
        // Jumps by setting curQuestionIndex directly; when the page actually changes,
        // onPageSelected then records the entry time for it.
        curQuestionIndex = position;
        viewPager.setCurrentItem(curQuestionIndex);
        answerSheetPopupWindow.dismiss();
    }

    @Override
    public void onSubmitAnswerSheetBtnClick() {
        // Sends every question, not only the current one, together with the total time.
        mPresenter.submitAnswerSheet(this, intentDoHomeworkBean.getId(), getAnswerSheetDtoBy(curTimerTime, questionHistoryBeans));
    }

    @Override
    public void onAnswerSheetBackBtnClick() {
        // Restarts the current question's clock, so time spent on the sheet is not charged to that
        // question.
        inTimeList[curQuestionIndex] = curTimerTime;
    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rl_back) {
            onBackClick();
        } else if (viewId == R.id.ll_draft) {
            XiZhiHWDraftPopupWindow popupWindow = new XiZhiHWDraftPopupWindow(DoHomeworkActivity.this);
            popupWindow.showBottom();
        } else if (viewId == R.id.ll_answer_sheet) {
            showAnswerSheet();
        }
    }

    private void onBackClick() {
        // Back first closes an open answer sheet and leaves the session running.
        if (answerSheetPopupWindow != null && answerSheetPopupWindow.isShowing()) {
            answerSheetPopupWindow.dismiss();
        } else {
            // Stops counting, adds the time on the current question into its duration as
            // setUserAnswersAndSubmitToServer does, and sends that question; isClickBack true
            // makes a successful reply finish the screen.
            stopTimer = true;
            int originDuration = questionHistoryBeans.get(curQuestionIndex).getDuration();
            questionHistoryBeans.get(curQuestionIndex).setDuration(calculationDurationPerQuestion(originDuration, curTimerTime - inTimeList[curQuestionIndex]));
            inTimeList[curQuestionIndex] = curTimerTime;
            AnswerSheetRequestData answerSheetDtoBy = getAnswerSheetDtoBy(curTimerTime, getDoneQuestions(curQuestionIndex));
            mPresenter.submitAnswers(DoHomeworkActivity.this, intentDoHomeworkBean.getId(), answerSheetDtoBy, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first event of a held key; returning true keeps the default back action
        // from finishing the screen before the answer is sent.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private AnswerSheetRequestData getAnswerSheetDtoBy(int dohomeworkDuration, List<QuestionHistoryBean> questionHistoryBeans) {
        AnswerSheetRequestData answerSheetRequestData = new AnswerSheetRequestData();
        List<QuestionHistoryData> answerSheetQuestionDataList = new ArrayList<>();
        for (int i = 0; i < questionHistoryBeans.size(); i++) {
            QuestionHistoryBean bean = questionHistoryBeans.get(i);
            String[] answers;
            // No answers, or a first answer that is empty, are sent as an empty array; index, id
            // and duration are copied as stored.
            if (bean.getUserAnswers().length == 0 || bean.getUserAnswers()[0].equals("")) {
                answers = new String[0];
            } else {
                answers = bean.getUserAnswers();
            }
            QuestionHistoryData answerSheetQuestionData = new QuestionHistoryData(
                    bean.getIndex(), bean.getQuestionHistoryId(), answers, bean.getDuration());
            answerSheetQuestionDataList.add(answerSheetQuestionData);
        }
        answerSheetRequestData.setQuestion(answerSheetQuestionDataList);
        answerSheetRequestData.setDo_homework_duration(dohomeworkDuration);
        return answerSheetRequestData;
    }

    /**
     * Returns a list holding only the question at the given index, with its index set.
     */
    private List<QuestionHistoryBean> getDoneQuestions(int curIndex) {
        List<QuestionHistoryBean> doneQuestions = new ArrayList<>();
        QuestionHistoryBean question = questionHistoryBeans.get(curIndex);
        // Sets the index on the same bean held in questionHistoryBeans, so the index stays set
        // after the call.
        question.setIndex(curIndex);
        doneQuestions.add(question);
        return doneQuestions;
    }

    /**
     * Plain sum of the stored seconds and the newly spent seconds.
     */
    private int calculationDurationPerQuestion(int question_duration, int do_duration) {
        return question_duration + do_duration;
    }
}
