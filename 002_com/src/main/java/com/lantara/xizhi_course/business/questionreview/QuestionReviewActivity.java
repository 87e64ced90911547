/*
 * Shows a swipeable review of a course's questions, with one pager page per question and a row of
 * indicator dots. The launch extras are copied into the presenter, which at once requests the
 * starting question. The extras' question count then sizes the fragment list, the pager and the
 * dots. Each other page is requested the first time it is selected. The presenter's success
 * callback both records the page in indecies and passes the result to that page's fragment, while
 * its start, error and completion callbacks open and close the progress dialog and show toasts.
 */
package com.lantara.xizhi_course.business.questionreview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cc.ibooker.zdialoglib.ProDialog;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.base.CourseBasePresenterActivity;
import com.lantara.xizhi_course.business.questionteach.CourseFragment;
import com.lorvora.xizhi_media.ToastUtil;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lorvora.xizhi_net.dto.ResultData;

import java.util.ArrayList;
import java.util.HashMap;

public class QuestionReviewActivity extends CourseBasePresenterActivity<ITopicQuestionReviewView, TopicQuestionReviewPresenter<ITopicQuestionReviewView>> implements ITopicQuestionReviewView {
    private ViewPager tQReviewVp;
    private LinearLayout indicatorLayout;
    private ArrayList<CourseFragment> mDatas;
    /**
     * Set of page indexes whose question has loaded, with key and value both the index;
     * onPageSelected skips the request for any page found here.
     */
    private HashMap<Integer, Integer> indecies = new HashMap<>();
    private ProDialog proDialog;

    @Override
    protected void backActivity() {
        finish();
    }

    @Override
    protected TopicQuestionReviewPresenter<ITopicQuestionReviewView> initPresenter() {
        return new TopicQuestionReviewPresenter<>();
    }

    @Override
    protected boolean isShowBackPopupWindow() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_topic_activity_topic_question_review);
        // initIntent runs first because it sets up the presenter and starts the request for the
        // starting page, and its returned count is needed to build the pages.
        initView(initIntent(getIntent()));
        initData();
    }

    private void initData() {
        indecies.clear();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that is still showing when the activity goes away.
        closeProDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Returns the question count, which is 1 when the extra is absent and 0 when there is no
     * intent; a count of 0 leaves the pager and dot row empty.
     */
    private int initIntent(Intent intent) {
        int questionTotalNum = 0;
        if (intent != null) {
            String hashNextUrl = getIntent().getStringExtra("hash"); // 下一条数据请求入参hash
            int questionIndex = intent.getIntExtra("index", 0); // 当前视图偏移
            String questionHistoryId = intent.getStringExtra("questionHistoryId");// 当前视图对应的题的id
            String homeworkCourseHistoryId = intent.getStringExtra("homeworkCourseHistoryId");// 讲义id
            int courseIndex = intent.getIntExtra("courseIndex", 0);// 课程序号
            questionTotalNum = intent.getIntExtra("questionTotalNum", 1);
            mPresenter.setNextHash(hashNextUrl);
            mPresenter.setQuestionIndex(questionIndex);
            mPresenter.setQuestionHistoryId(questionHistoryId);
            mPresenter.setHomeworkCourseHistoryId(homeworkCourseHistoryId);
            mPresenter.setCourseIndex(courseIndex);
            mPresenter.setTotalNum(questionTotalNum);
            // Loads the starting page here because the page-change listener is added after
            // setCurrentItem, so selecting this page never fires onPageSelected.
            mPresenter.courseQuestionHistories(questionIndex);
        }
        return questionTotalNum;
    }

    private void initView(int questionTotalNum) {
        indicatorLayout = (LinearLayout) findViewById(R.id.layout_indicator);
        tQReviewVp = (ViewPager) findViewById(R.id.vp_tqreview);
        initFragments(questionTotalNum);
        PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mDatas.get(position);
            }

            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The manager may hand back a restored fragment instead of the one from getItem.
                Object item = super.instantiateItem(container, position);
                // setNextFragmentData reaches fragments only through mDatas, so the list must hold
                // the instance that is really attached, or the data would go to a fragment that is
                // not on screen.
                mDatas.set(position, (CourseFragment) item);
                return item;
            }
        };
        tQReviewVp.setAdapter(pagerAdapter);
        // A limit equal to the page count keeps every page's fragment attached while the user
        // swipes back and forth.
        tQReviewVp.setOffscreenPageLimit(questionTotalNum);
        tQReviewVp.setCurrentItem(mPresenter.getQuestionIndex());
        tQReviewVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("ysqPageSelected", "current position " + position);
                // Example: the first swipe to page 2 finds no entry and requests it, and once its
                // data arrives setVpDataNum records 2, so later visits skip the request; a page
                // whose request failed is never recorded and is retried the next time it is
                // selected.
                updateIndicatorView(position);
                // Load the page only if it has not been loaded yet
                if (indecies.get(position) == null) {
                    mPresenter.courseQuestionHistories(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        initIndicator(questionTotalNum, mPresenter.getQuestionIndex());
    }

    /**
     * Creates one empty CourseFragment per question; each is filled later by setNextFragmentData
     * once the data for its page arrives.
     */
    private void initFragments(int questionTotalNum) {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        mDatas.clear();
        for (int i = 0; i < questionTotalNum; i++) {
            CourseFragment fragment = CourseFragment.Companion.newInstance();
            mDatas.add(fragment);
        }
    }

    /**
     * Adds one dot per question, tagged with its index; with 3 questions and questionIndex 1, dot
     * 1 gets the c3c3c3 drawable and dots 0 and 2 get the eaeaea one.
     */
    private void initIndicator(int questionTotalNum, int questionIndex) {
        for (int index = 0; index < questionTotalNum; index++) {
            ImageView iv = new ImageView(this);
            if (index == questionIndex)
                iv.setImageResource(R.drawable.xizhi_topic_bg_s_c3c3c3_sz_60dp_8dp_c_4_5_a);
            else
                iv.setImageResource(R.drawable.xizhi_topic_bg_s_eaeaea_sz_60dp_8dp_c_4_5_a);
            iv.setTag(index);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are raw pixels, not dp.
            params.leftMargin = 12;
            params.rightMargin = 12;
            iv.setLayoutParams(params);
            indicatorLayout.addView(iv, index);
        }
    }


    @Override
    public void showProDialog() {
        // The dialog is created once and reused, and show() is skipped while it is already up, so
        // several requests in flight share one dialog.
        if (proDialog == null)
            proDialog = new ProDialog(this);
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
    }

    @Override
    public void closeProDialog() {
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        // Empty or null messages, such as an error without text, show no toast.
        if (!TextUtils.isEmpty(msg)) ToastUtil.shortToast(this, msg);
    }

    /**
     * Marks the page at index as loaded so that onPageSelected does not request it again.
     */
    @Override
    public void setVpDataNum(int range, int index) {
        indecies.put(index, index);
    }

    @Override
    public void setIndicatorLayout(int index) {
        // Hides the dot row when there are no pages, otherwise shows it with the dot at index
        // highlighted.
        if (mDatas != null && mDatas.size() > 0) {
            indicatorLayout.setVisibility(View.VISIBLE);
            updateIndicatorView(index);
        } else {
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setNextFragmentData(ResultData<ResultBean<CourseQuestionTeachData>> data, int index) {
        // Results for an index outside the fragment list are dropped; with 3 fragments, index 3 or
        // -1 does nothing.
        if (data != null && mDatas != null && index >= 0 && index < mDatas.size()) {
            CourseFragment f = mDatas.get(index);
            f.initData(data);
        }
    }

    /**
     * Repaints every dot. Each child of indicatorLayout is cast to ImageView, so the layout must
     * hold only the dots added by initIndicator.
     */
    private void updateIndicatorView(int selIndex) {
        int childCount = indicatorLayout.getChildCount();
        if (childCount > 0) {
            for (int index = 0; index < childCount; index++) {
                ImageView iv = (ImageView) indicatorLayout.getChildAt(index);
                if (index == selIndex)
                    iv.setImageResource(R.drawable.xizhi_topic_bg_s_c3c3c3_sz_60dp_8dp_c_4_5_a);
                else
                    iv.setImageResource(R.drawable.xizhi_topic_bg_s_eaeaea_sz_60dp_8dp_c_4_5_a);
            }
        }
    }
}
