/*
 * Shows a swipeable series of answer-analysis pages, one page per question, starting at a chosen
 * index. onCreate inflates the layout and wires the toolbar's back and draft buttons. It then
 * reads the homework name, id, start index, total count, question history ids and per-question
 * answer results from the launching intent's extras. Finally it builds one AnalysisFragment per
 * id, pairs each with a presenter, and hands them to a ViewPager. curIndex follows the page the
 * user settles on. Subclasses can override initArguments and produceAnalysisFragment to read more
 * arguments or create another fragment type.
 */
package com.lantara.xizhi_homework.business.analysis;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.business.dohomework.ViewPagerAdapter;
import com.lantara.xizhi_homework.data.Injection;
import com.lantara.xizhi_homework.xizhiview.xizhihwdraft.XiZhiHWDraftPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class AnalysisActivity extends AppCompatActivity{
    protected String homeworkName; // 作业名
    protected String homeworkId; // 作业id
    protected int curIndex; // 当前的position
    protected int totalNum; // 总数量
    protected String[] questionHistoryIds; // 题目id列表
    protected int[] answerResult; // 答案结果

    /**
     * Extra keys read by initArguments. The launcher must put both arrays, and ANSWER_RESULT must
     * be at least as long as QUESTION_HISTORY_IDS, because the same index is used on both.
     */
    public static final String HOMEWORK_NAME = "HOMEWORK_NAME";
    public static final String HOMEWORK_ID = "HOMEWORK_ID";
    public static final String CUR_INDEX = "CUR_INDEX";
    public static final String TOTAL_NUM = "TOTAL_NUM";
    public static final String QUESTION_HISTORY_IDS = "QUESTION_HISTORY_IDS";
    public static final String ANSWER_RESULT = "ANSWER_RESULT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for dark status-bar icons, for use over a light status bar.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.xizhi_hw_activity_analysis);
        setToolbar();
        // getIntentData has to run before initViews, because initViews sizes the pager from
        // questionHistoryIds, which only initArguments fills in.
        getIntentData();
        initViews();
    }

    /**
     * 设置toolbar
     */
    private void setToolbar() {
        TextView tvTitle=(TextView) findViewById(R.id.tv_title);
        tvTitle.setText(getResources().getString(R.string.analysis_desc));
        RelativeLayout rlBackBtn=(RelativeLayout)findViewById(R.id.rl_back);
        rlBackBtn.setOnClickListener((view)->{
            finish();
        });
        LinearLayout llDraft=(LinearLayout) findViewById(R.id.ll_draft);
        llDraft.setOnClickListener((view)->{
            showDraft();
        });
    }

    /**
     * 显示草稿
     */
    private void showDraft() {
        XiZhiHWDraftPopupWindow draftPopupWindow=new XiZhiHWDraftPopupWindow(this);
        draftPopupWindow.showBottom();
    }

    /**
     * 获取意图数据
     */
    private void getIntentData() {
        Bundle arguments = this.getIntent().getExtras();
        // Without extras, initArguments is skipped and every argument field keeps its default
        // value.
        if(arguments != null) {
            initArguments(arguments);
        }
    }

    /**
     * 初始化参数
     */
    protected void initArguments(Bundle arguments) {
        homeworkName = arguments.getString(HOMEWORK_NAME);
        homeworkId = arguments.getString(HOMEWORK_ID);
        curIndex = arguments.getInt(CUR_INDEX);
        totalNum = arguments.getInt(TOTAL_NUM);
        questionHistoryIds = arguments.getStringArray(QUESTION_HISTORY_IDS);
        answerResult = arguments.getIntArray(ANSWER_RESULT);
    }

    /**
     * 获取解析的fragment
     */
    protected AnalysisFragment produceAnalysisFragment(int index) {
        // Example: index 2 pairs questionHistoryIds[2] with answerResult[2], and shares the name,
        // id and total with every other page.
        return AnalysisFragment.newInstance(index, homeworkName, homeworkId, totalNum
                , questionHistoryIds[index], answerResult[index]);
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
        List<Fragment> list = new ArrayList<>();

        // Builds one page per question id; totalNum is only passed along and does not set the page
        // count.
        for(int i=0;i<questionHistoryIds.length;i++) {
            AnalysisFragment fragment = produceAnalysisFragment(i);
            // presenter在构造时将自身设置给fragment
            new AnalysisFragmentPresenter(fragment, Injection.provideHomeworkRepository());
            list.add(fragment);
        }

        // Every fragment is created up front, and the adapter receives the full list.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager(),list);
        pager.setAdapter(adapter);
        // Keeps one page on each side of the current page alive, so neighbouring questions are
        // ready when the user swipes.
        pager.setOffscreenPageLimit(1);

        // 设置viewpager当前的题目
        pager.setCurrentItem(curIndex);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // viewpager 会预加载前1后1，应该在这里进行更新即滑到对应的position，才表示真正切换了当前的题目
                curIndex = position;
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
