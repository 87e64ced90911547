/*
 * Shows the result of a finished homework: the accuracy ring, right and wrong counts, time used,
 * and a grid of numbered cards coloured by each question's result. onCreate reads the homework id,
 * name and caller from the intent and binds the views. Each onStart asks the presenter to load the
 * answer sheet, and the presenter then calls convertDataToBeanAndViewBean, showAnswerSheetResult
 * and showBottomViews in that order. The converted data is kept in the bean and viewBean fields.
 * The click handlers later read those fields to open AnalysisActivity for all questions, for only
 * the wrong ones, or at one tapped card.
 */
package com.lantara.xizhi_homework.business.answerresult;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_common.dto.v2studyresponsedata.QuestionHistoryData;
import com.lantara.xizhi_common.utils.AnalysisUtil;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.business.analysis.AnalysisActivity;
import com.lantara.xizhi_homework.data.Injection;
import com.lantara.xizhi_homework.data.bean.AnswerSheetResultBean;
import com.lantara.xizhi_homework.data.bean.AnswerSheetResultViewBean;
import com.lantara.xizhi_homework.data.dto.AnswerSheetData;
import com.lantara.xizhi_homework.utils.CalculateUtil;
import com.lantara.xizhi_homework.utils.TimeUtil;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWRingProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 答题卡页面 Activity
 */

public class AnswerSheetResultActivity extends BasePresenterActivity<IAnswerSheetResultView, AnswerSheetResultPresenter<IAnswerSheetResultView>>
        implements View.OnClickListener, AnswerSheetResultRVAdapter.OnAnswerResultItemClickListener, IAnswerSheetResultView {
    /**
     * Intent extra keys read in getIntentData and written again into every intent that opens
     * AnalysisActivity; the HOMEWORK_ID value is also what onStart passes to the presenter.
     */
    public static final String HOMEWORK_ID = "HOMEWORK_ID";
    public static final String HOMEWORK_NAME = "HOMEWORK_NAME";
    public static final String FROM_ACTIVITY = "FROM_ACTIVITY";

    /**
     * The result values compared in convertDataToBeanAndViewBean. Any other result gets the third
     * card colour and is not listed as wrong.
     */
    public static final int RIGHT_RESULT = 1;
    public static final int WRONG_RESULT = 0;
    /**
     * Created lazily by getAnswerSheetResultRVAdapter and reused when the sheet is loaded again.
     */
    private AnswerSheetResultRVAdapter answerSheetResultRVAdapter;
    /**
     * bean and viewBean are null until the first successful load, which is why onClick checks bean
     * before opening an analysis screen.
     */
    private AnswerSheetResultViewBean viewBean;
    private AnswerSheetResultBean bean;

    private LinearLayout llLoading;
    private TextView tvAccuracy;
    private TextView tvDuration;
    private TextView tvRightNum;
    private TextView tvWrongNum;
    private TextView tv_time_left;
    private ImageView iv_timer;
    private RecyclerView rvAnswerResults;
    private XiZhiHWRingProgressBar rpbAccuracy;
    private String homeworkId;
    private String homeworkName;
    private String fromActivity;
    /**
     * Current value of the ring animation, kept across loads. After a reload it only counts upward
     * from its last value: a first load at 80 leaves it at 80, so a later load at 60 runs no
     * steps.
     */
    int mProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag exists only from API 23 (M), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.xizhi_hw_activity_answer_result);
        // Must run before setToolBar, which reads fromActivity, and before initViews, which shows
        // homeworkName.
        getIntentData();
        setToolBar();
        initViews();
        AnalysisUtil.INSTANCE.onEvent("homework_result_load");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads each time the screen becomes visible again, for example on return from
        // AnalysisActivity. The presenter does nothing when there is no network connection.
        mPresenter.getAnswerSheetResult(this, homeworkId);
    }

    @Override
    protected AnswerSheetResultPresenter<IAnswerSheetResultView> initPresenter() {
        return new AnswerSheetResultPresenter<IAnswerSheetResultView>(Injection.provideHomeworkRepository());
    }

    @Override
    public void showLoading() {
        llLoading.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.shortToast(this, message);
    }

    @Override
    public void convertDataToBeanAndViewBean(AnswerSheetData data) {
        AnswerSheetResultViewBean resultViewBean = new AnswerSheetResultViewBean();
        AnswerSheetResultBean resultBean = new AnswerSheetResultBean();
        int correctNum = data.getCorrect_num();
        resultBean.setCorrectNum(correctNum);
        List<QuestionHistoryData> questionHistoryDataList = data.getQuestion_history_list();
        int totalNum = questionHistoryDataList.size();
        resultBean.setHomeworkId(data.getId());
        resultBean.setTotalNum(totalNum);
        resultBean.setAccuracy(CalculateUtil.getIntCalAccBy(resultBean.getCorrectNum(), resultBean.getTotalNum()));
        // 题号结果列表
        int[] result = new int[questionHistoryDataList.size()];
        String[] questionHistoyIds = new String[questionHistoryDataList.size()];
        // 答错的题目id列表
        List<String> wrongQuestionHistoryIds = new ArrayList<>();
        // 卡片背景色
        int[] cardBackgroundColors = new int[questionHistoryDataList.size()];
        // 给以上数据赋值.
        for (int i = 0; i < result.length; i++) {
            QuestionHistoryData questionHistoryData = questionHistoryDataList.get(i);
            result[i] = questionHistoryData.getResult();
            questionHistoyIds[i] = questionHistoryData.getQuestion_history_id();
            // The three branches give three card colours. For example, results [1, 0, 2] give the
            // right colour, the wrong colour and the fallback colour, and only the second id goes
            // into wrongQuestionHistoryIds.
            if (questionHistoryData.getResult() == WRONG_RESULT) {
                cardBackgroundColors[i] = getResources().getColor(R.color.xizhi_FF7676);
            } else if (questionHistoryData.getResult() == RIGHT_RESULT) {
                cardBackgroundColors[i] = getResources().getColor(R.color.xizhi_77CDAE);
            } else {
                cardBackgroundColors[i] = getResources().getColor(R.color.xizhi_AAAAAA);
            }
            if (questionHistoryData.getResult() == WRONG_RESULT) {
                wrongQuestionHistoryIds.add(questionHistoryData.getQuestion_history_id());
            }
        }
        resultViewBean.setCardBackgroundColors(cardBackgroundColors);
        // 做作业时间
        switch (data.getType()) {
            case 0:
                resultBean.setTimeNameVisibility(View.GONE);
                resultBean.setTimeNameColorResID(R.color.xizhi_54C9C0);
                resultBean.setTimeImgResID(R.drawable.xizhi_hw_clock_in_homework_list);
                break;
            case 1:
                resultBean.setTimeNameVisibility(View.VISIBLE);
                if (data.getOvertime() == 0) {
                    resultBean.setTimeName(getString(R.string.xizhi_hw_restrict_time_finish));
                    resultBean.setTimeNameColorResID(R.color.xizhi_54C9C0);
                    resultBean.setTimeImgResID(R.drawable.xizhi_hw_clock_in_homework_green);
                } else {
                    resultBean.setTimeName(getString(R.string.xizhi_hw_time_over_finish));
                    resultBean.setTimeNameColorResID(R.color.xizhi_FF7676);
                    resultBean.setTimeImgResID(R.drawable.xizhi_hw_clock_in_homework_red);
                }
                break;
            case 2:
            case 3:
                resultBean.setTimeNameVisibility(View.GONE);
                resultBean.setTimeNameColorResID(R.color.xizhi_54C9C0);
                resultBean.setTimeImgResID(R.drawable.xizhi_hw_clock_in_homework_list);
                break;
        }
        resultBean.setDuration(data.getDo_homework_duration());
        // 错题数量
        resultBean.setWrongNum(totalNum - correctNum);
        resultBean.setWrongQuestionHistoryIds(wrongQuestionHistoryIds);
        // 其他数据.
        resultBean.setQuestionHistoryIds(questionHistoyIds);
        resultBean.setResult(result);
        Log.d("答题卡结果", resultBean.toString());
        // Both fields are replaced together, because showAnswerSheetResult reads them right after
        // this call.
        bean = resultBean;
        viewBean = resultViewBean;
    }

    @Override
    public void showAnswerSheetResult() {
        // Depends on convertDataToBeanAndViewBean having set bean and viewBean first; the
        // presenter guarantees this order.
        int duration = bean.getDuration();
        Resources resources = getResources();
        iv_timer.setImageResource(bean.getTimeImgResID());
        tv_time_left.setVisibility(bean.getTimeNameVisibility());
        tv_time_left.setTextColor(resources.getColor(bean.getTimeNameColorResID()));
        tv_time_left.setText(bean.getTimeName());
        tvDuration.setText(TimeUtil.secondsToFEN_MIAO(duration));
        tvRightNum.setText(String.valueOf(bean.getCorrectNum()));
        tvWrongNum.setText(String.valueOf(bean.getWrongNum()));
        int accuracy = bean.getAccuracy();
        tvAccuracy.setText(String.valueOf(accuracy));
        // The ring is set straight to the final value first, and the thread below then steps
        // mProgress toward it.
        rpbAccuracy.setProgress(accuracy);

        // 设置环形进度条进度变化效果
        new Thread(() -> {
            // Steps the ring by 1 every 10 ms from this worker thread until it reaches the
            // accuracy. For example, 75 starting from 0 takes 75 steps, about 750 ms.
            while (mProgress < accuracy) {
                mProgress++;
                rpbAccuracy.setProgress(mProgress);
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    Log.e("Ring Progress Bar", e.getMessage());
                }
            }
        }).start();

        // The layout manager and adapter are set again on every load. The column count comes from
        // an integer resource, and the colours array must be given before the adapter is attached,
        // because getItemCount reads it.
        answerSheetResultRVAdapter = getAnswerSheetResultRVAdapter();
        answerSheetResultRVAdapter.setResultCardBackgroundColors(viewBean.getCardBackgroundColors());
        GridLayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.xizhi_hw_grid_cols));
        rvAnswerResults.setLayoutManager(layoutManager);
        rvAnswerResults.setAdapter(answerSheetResultRVAdapter);
        rvAnswerResults.setNestedScrollingEnabled(false);
        // Needed when the adapter was already attached on an earlier load and only its colours
        // array was replaced.
        answerSheetResultRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBottomViews(AnswerSheetData data) {
        // Server text replaces the bottom label only when it is non-empty; otherwise the layout's
        // own text stays. The report row is hidden in every case.
        String buttonText = data.getButton_text();
        TextView tvBottomResult = findViewById(R.id.tv_bottom_result);
        if (!TextUtils.isEmpty(buttonText)) {
            tvBottomResult.setText(buttonText);
        }
        LinearLayout llReport = findViewById(R.id.ll_homework_report);
        llReport.setVisibility(View.GONE);
    }

    @Override
    public void toAICourse() {
        Bundle mBundle = new Bundle();
        // 将要传递的数据放入Bundle中  来自作业哪个模块的题目
        mBundle.putString("activity", "homework_analysis");

        // 原始路由传参
        ARouter.getInstance()
                .build("/xizhitopiclib/RouterActivity")
                .withBundle("bundle", mBundle)
                .navigation();
        finish();
        AnalysisUtil.INSTANCE.onEventType("home_course_click",1);
    }

    @Override
    public void giveUpCourseSuccessfully() {

    }

    @Override
    public void hideLoading() {
        llLoading.setVisibility(View.GONE);
    }

    private void getIntentData() {
        // Expects the intent to carry extras. A missing key leaves the matching field null.
        Bundle extras = getIntent().getExtras();
        homeworkId = extras.getString(HOMEWORK_ID);
        homeworkName = extras.getString(HOMEWORK_NAME);
        fromActivity = extras.getString(FROM_ACTIVITY);
    }

    private void setToolBar() {
        // 设置页面标题
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("答题结果");
        // 设置返回按钮.
        RelativeLayout rlBack = findViewById(R.id.rl_back);
        // The back button is hidden when the screen is opened from any of the four homework-doing
        // screens, so the user leaves with the system back key. A null caller or any other caller
        // gets a visible, clickable back button.
        if (fromActivity != null) {
            if (fromActivity.equals("DoHomeworkActivity")
                    || fromActivity.equals("DoHomeworkTModelActivity")
                    || fromActivity.equals("DoHomeworkHModelActivity")
                    || fromActivity.equals("DoHomeworkEModelActivity")) {
                rlBack.setVisibility(View.GONE);
            } else {
                rlBack.setVisibility(View.VISIBLE);
                rlBack.setOnClickListener(this);
            }
        } else {
            rlBack.setVisibility(View.VISIBLE);
            rlBack.setOnClickListener(this);
        }
    }

    private void initViews() {
        View titleLayout = findViewById(R.id.title_layout);
        View titleBottomLine = findViewById(R.id.title_bottom_line);
        titleLayout.setBackgroundResource(R.color.xizhi_white);
        titleBottomLine.setBackgroundResource(R.color.xizhi_F4F4F4);

        llLoading = findViewById(R.id.ll_loading);
        TextView tvHomeworkName = findViewById(R.id.tv_homework_name);
        tvHomeworkName.setText(homeworkName);
        tvAccuracy = findViewById(R.id.tv_accuracy);
        tvRightNum = findViewById(R.id.tv_right_num);
        tvWrongNum = findViewById(R.id.tv_wrong_num);
        iv_timer = findViewById(R.id.iv_timer);
        tv_time_left = findViewById(R.id.tv_time_left);
        tvDuration = findViewById(R.id.tv_time_right);
        rvAnswerResults = findViewById(R.id.rv_answer_results);
        rpbAccuracy = findViewById(R.id.rpb_accuracy);
        TextView tvAllAnalysis = findViewById(R.id.tv_all_analysis);
        tvAllAnalysis.setOnClickListener(this);
        TextView tvWrongAnalysis = findViewById(R.id.tv_wrong_analysis);
        tvWrongAnalysis.setOnClickListener(this);
    }

    /**
     * One adapter serves every load, with this activity as both its context and its item click
     * listener.
     */
    private AnswerSheetResultRVAdapter getAnswerSheetResultRVAdapter() {
        if (answerSheetResultRVAdapter == null) {
            answerSheetResultRVAdapter = new AnswerSheetResultRVAdapter(this, this);
        }
        return answerSheetResultRVAdapter;
    }

    private void onBackClick() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) finishes the screen and consumes the event;
        // held-key repeats go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this, AnalysisActivity.class);
        intent.putExtra(HOMEWORK_NAME, homeworkName);
        intent.putExtra(HOMEWORK_ID, homeworkId);
        intent.putExtra("CUR_INDEX", position);
        intent.putExtra("TOTAL_NUM", bean.getTotalNum());
        intent.putExtra("QUESTION_HISTORY_IDS", bean.getQuestionHistoryIds());
        intent.putExtra("ANSWER_RESULT", bean.getResult());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        // The analysis buttons are ignored until the first load sets bean; the back button still
        // works before then.
        if (bean == null && (id == R.id.tv_all_analysis || id == R.id.tv_wrong_analysis)) {
            return;
        }
        if (id == R.id.tv_all_analysis) {
            intent = new Intent(this, AnalysisActivity.class);
            intent.putExtra(HOMEWORK_NAME, homeworkName);
            intent.putExtra(HOMEWORK_ID, homeworkId);
            intent.putExtra("CUR_INDEX", 0);
            intent.putExtra("TOTAL_NUM", bean.getTotalNum());
            intent.putExtra("QUESTION_HISTORY_IDS", bean.getQuestionHistoryIds());
            intent.putExtra("ANSWER_RESULT", bean.getResult());
            startActivity(intent);
        } else if (id == R.id.tv_wrong_analysis) {
            // ####################################
            // 判断有没错题
            // ####################################
            if (bean.getWrongQuestionHistoryIds().isEmpty()) {
                showToast("你没有错题哦");
            } else {
                intent = new Intent(this, AnalysisActivity.class);
                intent.putExtra(HOMEWORK_NAME, homeworkName);
                intent.putExtra(HOMEWORK_ID, homeworkId);
                intent.putExtra("CUR_INDEX", 0);
                // In wrong-only mode, the analysis screen gets just the wrong ids, a total equal
                // to their count, and starts at index 0.
                int totalNum = bean.getWrongQuestionHistoryIds().size();
                intent.putExtra("TOTAL_NUM", totalNum);
                intent.putExtra("QUESTION_HISTORY_IDS", bean.getWrongQuestionHistoryIds().toArray(new String[totalNum]));
                // The length comes from getWrongNum, and each entry is 0, the WRONG_RESULT value.
                int[] answerResult = new int[bean.getWrongNum()];
                Arrays.fill(answerResult, 0);
                intent.putExtra("ANSWER_RESULT", answerResult);
                startActivity(intent);
            }
        } else if (id == R.id.rl_back) {
            onBackClick();
        }
    }
}
