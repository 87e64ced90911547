/*
 * Runs a homework session one question at a time. The homework comes from the intent, either as a
 * Parcelable or as a serialized string, and is stored in the presenter, which holds the shared
 * state: current index, question beans, per-question entry times and timer values.
 * DoHomeworkFragment and AnalysisFragment take turns in one container, and loadData rebuilds their
 * arguments from the current index each time. A choice enables submit, which sends that one
 * answer. The onBtnSubmitClick callback then shows the analysis, where "next" moves on or, on the
 * last question, submits the whole sheet and opens the result screen. A java.util.Timer ticks
 * every second on its own thread, and the text it builds is posted to the UI through a Handler.
 */
package com.lantara.xizhi_homework.business.dohomework.exercisemodel;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_common.dto.v2studyresponsedata.QuestionHistoryData;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkIndex;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.base.XiZhiHWBaseFragment;
import com.lantara.xizhi_homework.business.analysis.AnalysisFragment;
import com.lantara.xizhi_homework.business.analysis.AnalysisFragmentPresenter;
import com.lantara.xizhi_homework.business.answerresult.topicanswerresult.AnswerSheetResultTopicActivity;
import com.lantara.xizhi_homework.business.answersheet.AnswerRVAdapter;
import com.lantara.xizhi_homework.business.answersheet.AnswerSheetPopupWindow;
import com.lantara.xizhi_homework.business.dohomework.DoHomeworkFragment;
import com.lantara.xizhi_homework.business.dohomework.DoHomeworkFragmentPresenter;
import com.lantara.xizhi_homework.data.Injection;
import com.lantara.xizhi_homework.data.bean.DoHomeworkBean;
import com.lantara.xizhi_homework.data.bean.QuestionHistoryBean;
import com.lantara.xizhi_homework.data.dto.AnswerSheetRequestData;
import com.lantara.xizhi_homework.data.model.HomeworkEModel;
import com.lantara.xizhi_homework.enums.HomeworkStatusEnum;
import com.lantara.xizhi_homework.listeners.NoFastClickListener;
import com.lantara.xizhi_homework.utils.TimeUtil;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWMyLoadingDialog;
import com.lantara.xizhi_homework.xizhiview.xizhihwdraft.XiZhiHWDraftPopupWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@Route(path = "/xizhiaihomework/DoHomeworkEModelActivity")
public class DoHomeworkEModelActivity extends BasePresenterActivity<IDoHomeworkEModelView, DoHomeworkEModelPresenter<IDoHomeworkEModelView>>
        implements AnalysisFragment.OnAnalysisContentShowListener, AnswerRVAdapter.OnAnswerItemClickListener,
        AnswerSheetPopupWindow.OnAnswerSheetBtnsClickListener, IDoHomeworkEModelView, DoHomeworkFragment.OnQuestionFirstLoadListener,
        DoHomeworkFragment.OnQuestionLoadListener, DoHomeworkFragment.UserAnswerListener {

    /**
     * 活动之间传输的数据
     */
    public static final String HOMEWORK = "HOMEWORK";

    /**
     * 两位数字样式格式化
     */
    private DecimalFormat decimalFormat = new DecimalFormat("00");

    /**
     *****处理计时的类
     */
    private Timer doProblemTimer;

    /**
     *****计时显示的文本框
     */
    private TextView showTimerTv;

    /**
     * ****草稿的PopupWindow窗口
     */
    private XiZhiHWDraftPopupWindow draftPopupWindow;

    /**
     *****提交按钮
     */
    private TextView btnSubmitTv;
    /**
     *****从布局中拿到下一题或查看结果的按钮的显示
     */
    private TextView btnNextOrSeeResultTv;

    /**
     *****答案解析Fragment
     */
    private AnalysisFragment analysisFragment;
    /**
     ***** 题库页面Fragment
     */
    private DoHomeworkFragment doHomeworkFragment;

    /**
     * 答案解析界面显示该布局
     */
    private View notDoHomeworkLayout;

    /**
     * ****由ARouter从Intent注入的token
     */
    String token;

    /**
     * Built when the activity is instantiated on the main thread, so posted runnables run on the
     * UI thread.
     */
    private Handler startTimeHandler = new Handler();
    /**
     * Copies the latest string the timer task stored in the presenter into the timer label.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (showTimerTv != null) {
                showTimerTv.setText(mPresenter.getTimeStr());
            }
        }
    };

    /**
     * 听讲的布局
     */
    private View listenTopicLayout;

    private XiZhiHWMyLoadingDialog xiZhiHWMyLoadingDialog;

    /**
     * 回退按钮的布局.
     */
    private RelativeLayout rlBackLayout;


    /**
     * Order matters: injection fills token, setContentView must come before any findViewById, and
     * initIntent writes to showTimerTv and may load a fragment, so it runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注入ARouter参数
        injectARouter();
        initToken();
        setContentView(R.layout.xizhi_hw_activity_do_homework_emodel);
        initViews();
        initIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new running segment so time spent in the background is not counted.
        onTimerResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Freezes the accumulated time into the presenter's costTimes list.
        onTimerPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the draft popup and loading dialog so no window stays attached to a destroyed
        // activity.
        closeDraftPopupWindow();
        hideLoading();
        HomeworkEModel.destroyInstance();
        if (null != doProblemTimer) {
            doProblemTimer.cancel();
        }
    }

    @Override
    protected DoHomeworkEModelPresenter<IDoHomeworkEModelView> initPresenter() {
        // The presenter gets the repository from Injection; the fragment presenters built in
        // loadData use the same provider.
        return new DoHomeworkEModelPresenter<>(Injection.provideHomeworkEModelRepository());
    }

    protected void injectARouter() {
        ARouter.getInstance().inject(this);
    }

    private void initToken() {
        String token = this.token;
    }

    private void initViews() {
        initLoading();
        initTopViews();
        initBodyViews();
        initBottomViews();
    }

    private void initLoading() {
        // Shown and hidden through showLoading and hideLoading.
        xiZhiHWMyLoadingDialog = new XiZhiHWMyLoadingDialog(this, "提交中");
    }

    /**
     * ***初始化顶部布局
     */
    private void initTopViews() {
        showTimerTv = findViewById(R.id.tv_timer);
        rlBackLayout = findViewById(R.id.rl_back);
        LinearLayout draftLayout = findViewById(R.id.ll_draft);

        // The two back listeners are kept in fields and swapped onto rlBackLayout. onQuestionLoad
        // sets save-and-exit, onAnalysisContentShow sets plain finish, and until one of those runs
        // the back layout has no listener.
        finishClickListener = new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                onBackClick();
            }
        };

        saveAndFinishClickListener = new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                onRlBackClick();
            }
        };

        draftLayout.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                showDraftPopupWindow();
            }
        });
    }

    /**
     * 初始化身体的显示
     */
    private void initBodyViews() {
        // Both fragments are created once and reused for every question; only their argument
        // bundles change.
        doHomeworkFragment = new DoHomeworkFragment();
        analysisFragment = new AnalysisFragment();
        doHomeworkFragment.setOnQuestionLoadListener(this);
        doHomeworkFragment.setOnQuestionFirstLoadListener(this);
        analysisFragment.setOnAnalysisContentShowListener(this);
    }

    /**
     * ***初始化底部布局
     */
    private void initBottomViews() {
        //提交按钮
        btnSubmitTv = findViewById(R.id.btn_submit);
        //答题后显示的布局
        notDoHomeworkLayout = findViewById(R.id.layout_not_do_homework);
        //下一题或者查看结果的按钮
        btnNextOrSeeResultTv = findViewById(R.id.btn_next_or_see_result);
        //查看答案解析(即点击显示答案解析)
        View analysisLayout = findViewById(R.id.layout_see_analysis);
        //听讲
        listenTopicLayout = findViewById(R.id.layout_listen_topic);

        //设置点击事件
        //在选中选项之前提交不可被点击
        btnSubmitTv.setEnabled(false);
        // Stays disabled until setUserAnswersAndSubmitToServer stores a choice and turns it green.
        btnSubmitTv.setClickable(false);
        btnSubmitTv.setBackgroundResource(R.drawable.xizhi_hw_bg_s_d5d5d5_h_e3e3e3_c_4_a);
        btnSubmitTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                int curQuestionIndex = mPresenter.getCurQuestionIndex();
                QuestionHistoryBean questionHistoryBean = mPresenter.getQuestionHistoryBeans().get(curQuestionIndex);
                // Relies on the first stored answer being a numeric string, as
                // setUserAnswersAndSubmitToServer writes it; the button is only enabled after that
                // call.
                onSubmitBtnClick(curQuestionIndex,Integer.valueOf(questionHistoryBean.getUserAnswers()[0]));
            }
        });

        btnNextOrSeeResultTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The last-question check decides between showing the next question and submitting
                // the whole sheet.
                onBtnNextOrSeeResultClick(isJumpAnswerSheetResult());
            }
        });

        analysisLayout.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                //显示答案解析界面
                analysisFragment.setAnalysisVisibility(View.VISIBLE);
            }
        });

        listenTopicLayout.setOnClickListener(new NoFastClickListener() {
            /**
             * 由答案解析界面跳转到讲题的界面.
             */
            @Override
            public void onNoFastClick(View v) {
                if (null != analysisFragment) {
                    analysisFragment.OnToTeachBtnClick();
                }
            }
        });
    }

    /**
     * **** 获取作业参数，Parcelable不存在时解析序列化后的参数
     */
    //拿到需要显示的题目(即历史作业
    protected void initIntent() {
        // Marks the session as resumed so the first initTimer call starts the clock.
        mPresenter.setResumeHomework(true);
        // Tries the Parcelable extra first. When it is absent, the JSON-like string under
        // "homeworkBean" is parsed with ARouter's SerializationService, which must be init'ed
        // before use.
        DoHomeworkBean intentHomeworkBean = getIntent().getParcelableExtra("HOMEWORK");

        if (intentHomeworkBean == null) {
            SerializationService serializationService = ARouter.getInstance().navigation(SerializationService.class);
            //初始化序列化服务
            serializationService.init(this);
            String top = getIntent().getStringExtra("homeworkBean");
            intentHomeworkBean = serializationService.parseObject(top, DoHomeworkBean.class);
        }
        if (null != intentHomeworkBean) {
            ArrayList<QuestionHistoryBean> questionHistoryBeans = intentHomeworkBean.getQuestionHistoryBeans();
            mPresenter.setIntentHomeworkBean(intentHomeworkBean);
            mPresenter.setQuestionHistoryBeans(questionHistoryBeans);
            UserHomeworkIndex userHomeworkIndex = intentHomeworkBean.getIndex();
            int curQuestionIndex = userHomeworkIndex.getIndex();
            int costDuration = intentHomeworkBean.getCost_duration();
            // Sized to the question count; only the current slot is seeded from its stored
            // duration, and onQuestionLoad overwrites that slot with the timer value when the
            // question is shown.
            int[] inTimeList = new int[questionHistoryBeans.size()];
            inTimeList[curQuestionIndex] = questionHistoryBeans.get(curQuestionIndex).getDuration();
            mPresenter.setInTimeList(inTimeList);
            // The clock resumes from the seconds already spent, e.g. 125 is shown through TimeUtil
            // before the first tick.
            mPresenter.setCurTimerTime(costDuration);
            mPresenter.setIndex(userHomeworkIndex);
            mPresenter.setCurQuestionIndex(curQuestionIndex);
            String durationStr = TimeUtil.durationToClockLikeTime(costDuration);
            showTimerTv.setText(durationStr);
            // Either asks the presenter to start the homework or loads a fragment directly.
            updateHomeworkStatus(intentHomeworkBean);
        } else {
            showToast("未收到作业数据!");
        }
    }

    /**
     * ****加载答案解析界面
     */
    @Override
    public void onBtnSubmitClick() {
        // The analysis is loaded for the current index, which has not yet advanced.
        if (null != analysisFragment) {
            loadData(analysisFragment);
        }
    }

    /**
     * 将下一题或者查看结果按钮的点击时间转到了一个方法上进行处理
     *
     * @param isJumpResult 传进来为true,表示要跳转到作业提交的答案详情界面
     */
    private void onBtnNextOrSeeResultClick(boolean isJumpResult) {
        //选择答案之前不可以点击按钮
        if (!isJumpResult) {
            // Resets submit to its disabled grey state before the next question, so no answer
            // carries over.
            btnSubmitTv.setEnabled(false);
            btnSubmitTv.setClickable(false);
            btnSubmitTv.setBackgroundResource(R.drawable.xizhi_hw_bg_s_d5d5d5_h_e3e3e3_c_4_a);
            if (null != doHomeworkFragment) {
                // Advances the index first because loadData reads it to pick the question id.
                toNextQuestion(mPresenter.getCurQuestionIndex());
                //Fragment加载数据
                loadData(doHomeworkFragment);
            }
        } else {
            //提交整份答题卡
            showSubmitAnswerSheetResult();
        }
    }

    /**
     * 判断是否是最后一题。
     * 如果是最后一题就 直接跳转到答案结果界面。
     *
     * @return 是最后一题返回ture
     */
    private boolean isJumpAnswerSheetResult() {
        // The index is zero-based, e.g. with totalNum 10 only index 9 returns true.
        return mPresenter.getCurQuestionIndex() == mPresenter.getIntentHomeworkBean().getTotalNum() - 1;
    }

    /**
     * 更改做作业的状态
     */
    private void updateHomeworkStatus(DoHomeworkBean doHomeworkBean) {
        // Any status other than DOING goes through startHomework; a homework already in progress
        // is shown at once.
        if (doHomeworkBean.getStatus() != HomeworkStatusEnum.DOING.getStatus()) {
            mPresenter.startHomework(this, doHomeworkBean.getId());
        } else {
            loadData();
        }
    }

    @Override
    public void loadData() {
        // Done equal to 0 means unfinished, so the question page is shown; any other value shows
        // the analysis page.
        if (mPresenter.getIndex().getDone() == 0) {
            //未做完加载doHomeworkFragment
            loadData(doHomeworkFragment);
        } else {
            //做完加载已完成页面
            loadData(analysisFragment);
        }
    }

    /**
     * 加载数据
     *
     * @param xiZhiHWBaseFragment 需要加载的Fragment
     */
    private void loadData(XiZhiHWBaseFragment xiZhiHWBaseFragment) {
        // The existing bundle is reused, so keys from earlier loads stay and the index and id keys
        // are overwritten.
        Bundle bundle = xiZhiHWBaseFragment.getArguments();
        DoHomeworkBean doHomeworkBean = mPresenter.getIntentHomeworkBean();
        int curQuestionIndex = mPresenter.getCurQuestionIndex();

        if (bundle == null) {
            bundle = new Bundle();
        }
        //根据Fragment类型加载题库或答案解析页面
        if (xiZhiHWBaseFragment instanceof DoHomeworkFragment) {
            //加载Fragment时参数传递
            bundle.putInt("CUR_QUESTION_INDEX", curQuestionIndex);
            // Throws if the current index is outside the question list, so the index must be valid
            // before loading.
            String curQuestionId = mPresenter.getQuestionHistoryBeans().get(curQuestionIndex).getQuestionHistoryId();
            bundle.putString("CUR_QUESTION_ID", curQuestionId);
            bundle.putString("HOMEWORK_NAME", doHomeworkBean.getName());
            bundle.putString("HOMEWORK_ID", doHomeworkBean.getId());
            bundle.putInt("TOTAL_QUESTION_NUM", doHomeworkBean.getTotalNum());
            xiZhiHWBaseFragment.setArguments(bundle);
            //绑定Presenter
            new DoHomeworkFragmentPresenter(doHomeworkFragment, Injection.provideHomeworkEModelRepository());
        } else if (xiZhiHWBaseFragment instanceof AnalysisFragment) {
            QuestionHistoryBean questionHistoryBean = mPresenter.getQuestionHistoryBeans().get(curQuestionIndex);
            //传递参数
            bundle.putInt("CUR_ANALYSIS_INDEX", curQuestionIndex);
            bundle.putString("HOMEWORK_NAME", doHomeworkBean.getName());
            bundle.putString("HOMEWORK_ID", doHomeworkBean.getId());
            bundle.putInt("TOTAL_NUM", doHomeworkBean.getTotalNum());
            bundle.putString("QUESTION_HISTORY_ID", questionHistoryBean.getQuestionHistoryId());
            // Always passes 1 here.
            bundle.putInt("IS_RIGHT", 1);
            analysisFragment.setArguments(bundle);
            //绑定Presenter
            new AnalysisFragmentPresenter(analysisFragment, Injection.provideHomeworkEModelRepository());
        }

        // Flags are set before the replace, so the fragment sees them when it is attached again.
        xiZhiHWBaseFragment.setUserVisibleHint(true);
        xiZhiHWBaseFragment.setFirst(true);
        replaceFragment(xiZhiHWBaseFragment);
    }

    /**
     * 替换Fragment
     */
    private void replaceFragment(XiZhiHWBaseFragment xiZhiHWBaseFragment) {
        if (null != xiZhiHWBaseFragment) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each call swaps whatever fragment is in the container; commit is queued rather than
            // executed immediately.
            transaction.replace(R.id.layout_problems_analysis, xiZhiHWBaseFragment); // Fragment所在的容器id
            transaction.commit();
        }
    }


    /**
     * 作业计时
     */
    private void initCostTimes() {
        showTimerTv.setVisibility(View.VISIBLE);
        // Clears earlier pause entries so timer() can seed the list with the restored seconds as
        // its only base.
        mPresenter.getCostTimes().clear();
        timer();
    }

    /**
     * 计时
     */
    private void timer() {
        // costTime marks the start of the running segment, and the last costTimes entry holds the
        // milliseconds accumulated before it. For example, 125 seconds adds 125000.
        mPresenter.setCostTime(System.currentTimeMillis());
        //记录已累计的用时(毫秒)
        mPresenter.getCostTimes().add(mPresenter.getCurTimerTime() * 1000L);
        // Only one Timer is ever created; later calls just reset the segment start and base.
        if (null == doProblemTimer) {
            doProblemTimer = new Timer("做题计时器");
            doProblemTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (!mPresenter.isPaused()) {
                        List<Long> costTimes = mPresenter.getCostTimes();
                        int index = costTimes.size();
                        // Elapsed seconds are the current segment plus the last accumulated entry.
                        // For example, 3500 ms since costTime plus 125000 gives 128500 / 1000 =
                        // 128.
                        int duration = (int) ((System.currentTimeMillis() - mPresenter.getCostTime() + costTimes.get(index - 1)) / 1000L);
                        mPresenter.setCurTimerTime(duration);
                        String durationStr;
                        // Hours are dropped when zero: 128 gives "02:08", while 3725 gives
                        // "01:02:05".
                        int h = duration / 3600;
                        String hStr = decimalFormat.format(h);
                        String mStr = decimalFormat.format(duration % 3600 / 60);
                        String sStr = decimalFormat.format(duration % 60);
                        if (h == 0) {
                            durationStr = mStr + ":" + sStr;
                        } else {
                            durationStr = hStr + ":" + mStr + ":" + sStr;
                        }
                        mPresenter.setTimeStr(durationStr);
                        // TimerTask runs on the Timer's thread, so the label update goes through
                        // the main-thread Handler.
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
        if (xiZhiHWMyLoadingDialog.isShowing()) {
            xiZhiHWMyLoadingDialog.dismiss();
        }
    }

    @Override
    public void onTimerResume() {
        // Resets the segment start and clears the paused flag, so the next tick counts from the
        // last costTimes entry.
        mPresenter.setCostTime(System.currentTimeMillis());
        if (mPresenter.isPaused()) {
            mPresenter.setCostTime(System.currentTimeMillis());
        }
        mPresenter.setPaused(false);
    }

    @Override
    public void onTimerPause() {
        //停止计时
        mPresenter.setPaused(true);
        // Appends the total so far as a new base. For example, with a last entry of 125000 and
        // 4000 ms running, it appends 129000; on an empty list the segment length alone is
        // appended.
        List<Long> costTimes = mPresenter.getCostTimes();
        int size = costTimes.size();
        if (size > 0) {
            costTimes.add(System.currentTimeMillis() - mPresenter.getCostTime() + costTimes.get(size - 1));
        } else {
            costTimes.add(System.currentTimeMillis() - mPresenter.getCostTime());
        }
    }

    @Override
    public void initTimer() {
        // Only the first call after initIntent starts the clock; clearing the flag keeps later
        // fragment callbacks from resetting it.
        if (mPresenter.isResumeHomework()) {
            initCostTimes();
        }
        mPresenter.setResumeHomework(false);
    }

    /**
     * ****显示草稿箱的窗口
     */
    @Override
    public void showDraftPopupWindow() {
        //赋值草稿板
        if (null == draftPopupWindow) {
            // The draft window is created lazily once and reused, and showTop is skipped while it
            // is already visible.
            draftPopupWindow = new XiZhiHWDraftPopupWindow(this);
        }
        if (!draftPopupWindow.isShowing()) {
            draftPopupWindow.showTop();
        }
    }

    /**
     * *****关闭草稿板的POPWindow
     */
    @Override
    public void closeDraftPopupWindow() {
        if (null != draftPopupWindow && draftPopupWindow.isShowing()) {
            draftPopupWindow.dismiss();
        }
    }

    /**
     * 保存并退出。即当返回键被点击时，将答案提交并退出当前作业
     */
    @Override
    public void onRlBackClick() {
        // Pausing first stops the ticks so curTimerTime stays fixed. The current question is then
        // submitted with an empty answer and the exit flag set.
        onTimerPause();
        submitSingleProblemAnswer(mPresenter.getCurQuestionIndex(), "", true);
    }


    @Override
    public void onBackClick() {
        finish();
    }

    /**
     * ****提交失败时提示检查网络
     */
    @Override
    public void showCommitFailed() {
        showToast("请检查网络");
    }

    @Override
    public void showToast(String message) {
        ToastUtil.shortToast(this, message);
    }

    /**
     * 跳转到下一题
     */
    @Override
    public int toNextQuestion(int curQuestionIndex) {
        // Advances only below the last index; on the last question the index stays and is returned
        // unchanged.
        if (curQuestionIndex < (mPresenter.getIntentHomeworkBean().getTotalNum() - 1)) {
            mPresenter.setCurQuestionIndex(curQuestionIndex + 1);
        }
        return mPresenter.getCurQuestionIndex();
    }

    /**
     * 提交整份作业的答题卡
     */
    @Override
    public void showSubmitAnswerSheetResult() {
        // Sends every question bean, not just done ones, with the total timer seconds.
        mPresenter.submitAnswerSheet(this, mPresenter.getIntentHomeworkBean().getId(),
                getAnswerSheetDtoBy(mPresenter.getCurTimerTime(), mPresenter.getQuestionHistoryBeans())
        );
    }

    /**
     * 跳转到展示回答结果的ui
     */
    @Override
    public void jumpAnswerSheetActivity() {
        Intent intent = new Intent(this, AnswerSheetResultTopicActivity.class);
        DoHomeworkBean doHomeworkBean = mPresenter.getIntentHomeworkBean();
        intent.putExtra("HOMEWORK_ID", doHomeworkBean.getId());
        intent.putExtra("HOMEWORK_NAME", doHomeworkBean.getName());
        intent.putExtra("FROM_ACTIVITY", "DoHomeworkEModelActivity");
        startActivity(intent);
        // Finishing keeps Back on the result screen from returning to this finished session.
        finish();// ***结束当前的Activity
    }

    /**
     * 显示结果并跳转
     */
    @Override
    public void showSubmitAnswerSheetSuccessfully() {
        jumpAnswerSheetActivity();
    }

    /**
     * Fragment回调Activity，记录用户选择的答案并启用提交按钮
     */
    @Override
    public void setUserAnswersAndSubmitToServer(int position, int answerPosition) {
        // Stores the chosen option position as a one-element string array, e.g. 2 becomes {"2"};
        // the submit click later parses it back.
        String[] userAnswers = {String.valueOf(answerPosition)};
        QuestionHistoryBean questionHistoryBean = mPresenter.getQuestionHistoryBeans().get(position);
        questionHistoryBean.setUserAnswers(userAnswers);
        Log.e("setUserA", "exec");
        btnSubmitTv.setEnabled(true);
        btnSubmitTv.setClickable(true);
        btnSubmitTv.setBackgroundResource(R.drawable.xizhi_hw_bg_s_57cac6_h_e3e3e3_c_4_a);
    }

    /**
     * submit 提交按钮被点击的时候触发。用于提交答案到服务器
     *
     * @param curQuestionIndex
     * @param userChoice
     */
    @Override
    public void onSubmitBtnClick(int curQuestionIndex,int userChoice) {
        submitSingleProblemAnswer(curQuestionIndex, String.valueOf(userChoice), false);
    }

    /**
     * @param index
     * @param userAnswer
     * @param isExit     : 是否直接退出
     *                   <p>
     *                   提交单个问题的回答
     */
    private void submitSingleProblemAnswer(int index, String userAnswer, boolean isExit) {
        String[] userAnswerArray = {userAnswer};
        int curTimerTime = mPresenter.getCurTimerTime();
        int[] inTimeList = mPresenter.getInTimeList();
        ArrayList<QuestionHistoryBean> questionHistoryBeans = mPresenter.getQuestionHistoryBeans();
        QuestionHistoryBean questionHistoryBean = questionHistoryBeans.get(index);
        questionHistoryBean.setUserAnswers(userAnswerArray);
        // Adds only the time since the question was entered. For example, an entry time of 100, a
        // timer of 130 and a stored 20 give 20 + 30 = 50.
        questionHistoryBean.setDuration(calculationDurationPerQuestion(
                questionHistoryBeans.get(index).getDuration(), curTimerTime - inTimeList[index]));
        // Moving the entry time to now means a second submit of the same question adds only the
        // newer time.
        inTimeList[index] = curTimerTime;

        // Only one question is sent, taken at the presenter's current index.
        AnswerSheetRequestData answerSheetRequestData = getAnswerSheetDtoBy(curTimerTime, getDoneQuestions(mPresenter.getCurQuestionIndex()));
        mPresenter.submitAnswers(this, mPresenter.getIntentHomeworkBean().getId(), answerSheetRequestData, isExit);
    }


    /**
     * 获取已经完成的题目
     *
     * @param curQuestionIndex
     */
    private List<QuestionHistoryBean> getDoneQuestions(int curQuestionIndex) {
        List<QuestionHistoryBean> questionHistoryBeans = new ArrayList<>();
        QuestionHistoryBean questionHistoryBean = mPresenter.getQuestionHistoryBeans().get(curQuestionIndex);
        // Writes the position into the shared bean so getAnswerSheetDtoBy can send it as the
        // question index.
        questionHistoryBean.setIndex(curQuestionIndex);
        questionHistoryBeans.add(questionHistoryBean);
        return questionHistoryBeans;
    }

    /**
     * 根据已经做完的作业获取提交的答案数据
     *
     * @param questionHistoryBeans
     */
    private AnswerSheetRequestData getAnswerSheetDtoBy(int curTimerTime, List<QuestionHistoryBean> questionHistoryBeans) {
        AnswerSheetRequestData answerSheetRequestData = new AnswerSheetRequestData();
        List<QuestionHistoryData> questions = new ArrayList<>();
        for (int i = 0; i < questionHistoryBeans.size(); i++) {
            QuestionHistoryBean questionHistoryBean = questionHistoryBeans.get(i);
            String[] userAnswers = questionHistoryBean.getUserAnswers();
            //这里要对提交的答案为空的情况进行处理。
            if (userAnswers.length == 0 || userAnswers[0].equals("")) {
                userAnswers = new String[0];
            }
            questions.add(new QuestionHistoryData(questionHistoryBean.getIndex(), questionHistoryBean.getQuestionHistoryId(), userAnswers, questionHistoryBean.getDuration()));
        }
        answerSheetRequestData.setQuestion(questions);
        // Whole-homework time in seconds, next to the per-question durations.
        answerSheetRequestData.setDo_homework_duration(curTimerTime);
        return answerSheetRequestData;
    }


    /**
     * The answer sheet popup callbacks do nothing in this activity.
     */
    @Override
    public void onAnswerSheetBackBtnClick() {

    }

    @Override
    public void onAnswerSheetItemClick(int position) {

    }


    @Override
    public void onSubmitAnswerSheetBtnClick() {

    }

    /**
     * 回答结果显示
     */
    @Override
    public void onAnalysisContentShow(boolean showListenTopicLayout) {
        // initTimer also runs here, so a session that opens straight on the analysis page still
        // starts its clock.
        initTimer();
        analysisFragment.setAnalysisVisibility(View.GONE);
        btnSubmitTv.setVisibility(View.GONE);
        notDoHomeworkLayout.setVisibility(View.VISIBLE);
        if (null != analysisFragment) {
            analysisFragment.showXiaoXiDialog(View.GONE);
        }
        if (showListenTopicLayout) {
            listenTopicLayout.setVisibility(View.VISIBLE);
        } else {
            listenTopicLayout.setVisibility(View.GONE);
        }

        if (isJumpAnswerSheetResult()) {
            btnNextOrSeeResultTv.setText(R.string.xizhi_hw_answer_result);
        } else {
            btnNextOrSeeResultTv.setText(R.string.xizhi_hw_next_problem);
        }
        // The answer is already submitted on this screen, so back just finishes.
        rlBackLayout.setOnClickListener(finishClickListener);
    }

    @Override
    public void onQuestionFirstLoad() {
        initTimer();
    }

    @Override
    public void onQuestionLoad() {
        //题目加载时记录进入该题的时间，并重置答题页UI
        mPresenter.getInTimeList()[mPresenter.getCurQuestionIndex()] = mPresenter.getCurTimerTime();
        btnSubmitTv.setVisibility(View.VISIBLE);
        notDoHomeworkLayout.setVisibility(View.GONE);
        //重置选中项
        doHomeworkFragment.setLastChoice(-1);
        // Back on the question page submits an empty answer and exits instead of simply finishing.
        rlBackLayout.setOnClickListener(saveAndFinishClickListener);
    }

    /**
     * Both are assigned in initTopViews and swapped onto rlBackLayout per screen.
     */
    private NoFastClickListener finishClickListener, saveAndFinishClickListener;

    /**
     * 拦截用户的系统返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A visible submit button means a question is open, so save-and-exit runs; otherwise
            // the activity just finishes. Returning true consumes the key.
            if (btnSubmitTv.getVisibility() != View.VISIBLE) {
                finish();
            } else {
                onRlBackClick();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 累加每道题的用时
     */
    private int calculationDurationPerQuestion(int srcDuration, int cost) {
        return srcDuration + cost;
    }
}
