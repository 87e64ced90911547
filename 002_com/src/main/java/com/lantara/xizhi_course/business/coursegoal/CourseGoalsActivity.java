/*
 * Screen that shows two course modules side by side, a spoken remark and up to two bottom buttons,
 * all filled in by CourseGoalsPresenter. onCreate stores the "hash" extra in the presenter, binds
 * the views, then asks the presenter to fetch the page. The presenter calls back
 * loadDataAndUpdateViews, loadCorpus and showButtons in whatever order the server's UI action list
 * gives. Button clicks end in onRightButtonCLick, which hands the choice to the presenter to pick
 * the next screen; button 33 first opens a confirm popup whose listener is this activity itself.
 * The progress dialog and the popup are created on first use and then reused.
 */
package com.lantara.xizhi_course.business.coursegoal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ibooker.richtext.RichTextView;
import cc.ibooker.zcompressviewlib.CompressView;
import cc.ibooker.zdialoglib.ProDialog;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.base.CourseBasePresenterActivity;
import com.lorvora.xizhi_media.ToastUtil;
import com.lantara.xizhi_course.common.utils.VoiceUtil;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CourseGoalBean;
import com.lantara.xizhi_course.listeners.NoFastClickListener;
import com.lantara.xizhi_course.view.popupwindows.StudyConfirmPopupWindow;
import com.lorvora.xizhi_media.speakdata.SpeakOneData;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

import java.util.ArrayList;

/**
 * 批课界面。
 */
public class CourseGoalsActivity extends CourseBasePresenterActivity<ICourseGoalsView, CourseGoalsPresenter<ICourseGoalsView>> implements ICourseGoalsView, StudyConfirmPopupWindow.OnButtonClickListener {
    /**
     * 加载框
     */
    private ProDialog proDialog;
    /**
     * 模块页面
     */
    private QFlexibleRichTextView pattern_name_left, pattern_name_right;
    /**
     * Module map images; their alpha drops to 120 of 255 for every handled status except unlocked.
     */
    private ImageView pattern_map_left, pattern_map_right;
    /**
     * Status icons over each module; updateLockMap sets their drawable and visibility from the
     * module status.
     */
    private ImageView iv_pattern_lock_left, iv_pattern_lock_right;
    /**
     * tv_statistic_* show each module's course content and tv_pattern_1/2 its header text.
     */
    private TextView tv_statistic_left, tv_statistic_right, tv_pattern_1, tv_pattern_2;
    /**
     * 评语
     */
    private LinearLayout xiaoxiDialogLayout;
    /**
     * Remark text, shown inside xiaoxiDialogLayout once loadCorpus runs.
     */
    private RichTextView xiaoxiTextRtv;

    /**
     * 左右圆角按钮
     */
    private CompressView left_compressLayout, right_compressLayout;
    /**
     * 二次确认框
     */
    private StudyConfirmPopupWindow studyConfirmPopupWindow;

    /**
     * initIntent must run before loadData because the request sends the hash set there, and
     * initViews must run before it because the presenter's callbacks write straight into the bound
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_topic_activity_topic_goals);
        initIntent();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog so it is not left showing after the activity is gone.
        closeProDialog();
    }

    //刷新页面
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is not read here: the presenter already holds the hash it set before
        // relaunching this screen, so displayViews requests with that hash.
        loadData();
    }


    private void initIntent() {
        Intent intent = getIntent();
        // getStringExtra yields null when there is no "hash" extra, and that null is then sent in
        // the first request.
        mPresenter.setHash(intent.getStringExtra("hash"));
    }

    private void loadData() {
        mPresenter.displayViews();
    }

    /**
     * 初始化控件。
     */
    private void initViews() {
        initBodyViews();
        initBottomViews();
    }

    /**
     *  回退
     */
    @Override
    protected void backActivity() {
    }

    @Override
    protected boolean isShowBackPopupWindow() {
        return true;
    }

    /**
     * 主要框架
     */
    private void initBodyViews() {
        // 学段地图
        pattern_map_left = (ImageView) findViewById(R.id.pattern_map_left);
        //名称
        pattern_name_left = (QFlexibleRichTextView) findViewById(R.id.pattern_name_left);
        // 锁
        iv_pattern_lock_left = (ImageView) findViewById(R.id.iv_pattern_lock_left);
        // 介绍
        tv_statistic_left = (TextView) findViewById(R.id.tv_statistic_left);
        tv_pattern_1 = (TextView) findViewById(R.id.tv_pattern_1);

        pattern_map_right = (ImageView) findViewById(R.id.pattern_map_right);
        pattern_name_right = (QFlexibleRichTextView) findViewById(R.id.pattern_name_right);
        iv_pattern_lock_right = (ImageView) findViewById(R.id.iv_pattern_lock_right);
        tv_statistic_right = (TextView) findViewById(R.id.tv_statistic_right);
        tv_pattern_2 = (TextView) findViewById(R.id.tv_pattern_2);
    }

    /**
     * 底部按钮。
     */
    private void initBottomViews() {
        // 左边按钮
        left_compressLayout = (CompressView) findViewById(R.id.left_compressLayout);
        // 右边按钮
        right_compressLayout = (CompressView) findViewById(R.id.right_compressLayout);
        //批语
        xiaoxiTextRtv = (RichTextView) findViewById(R.id.rtv_xiaoxi_text);
        xiaoxiDialogLayout = (LinearLayout) findViewById(R.id.pop_text_summarizes);
    }

    @Override
    protected CourseGoalsPresenter<ICourseGoalsView> initPresenter() {
        // Each activity instance gets a new presenter, so hash, stage and UI actions start empty
        // until initIntent and the first reply fill them.
        return new CourseGoalsPresenter<>();
    }

    @Override
    public void showProDialog() {
        // Created lazily on the first show and reused afterwards.
        if (proDialog == null) {
            proDialog = new ProDialog(this);
        }
        // Skips the show when the dialog is already up, so repeated calls from the presenter do
        // not stack it.
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
    }

    @Override
    public void closeProDialog() {
        // The null check covers a close (for example from onDestroy) before any dialog was ever
        // shown.
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {
        // TextUtils.isEmpty is true for both null and "", so server errors without a message
        // produce no toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.shortToast(this, message);
        }
    }


    /**
     * 底部按钮渲染
     *
     * @param buttons
     */
    @Override
    public void showButtons(ArrayList<CQTButtonBean> buttons) {
        // Both sides are hidden first, so a side that no button targets stays hidden after this
        // render.
        left_compressLayout.setVisibility(View.GONE);
        right_compressLayout.setVisibility(View.GONE);
        // buttons must not be null. A later entry aimed at the same side replaces the earlier
        // one's text, background and listener; for [31, 34] the left shows 31 and the right shows
        // 34.
        for (CQTButtonBean buttonBean : buttons) {
            switch (buttonBean.getId()) {
                //前往学习
                case 31:
                    // Ids 31, 32, 34 and 52 send the click straight to onRightButtonCLick with
                    // their id.
                    loadButtonTeachActivity(buttonBean, left_compressLayout, 31);
                    break;
                case 32:
                    loadButtonTeachActivity(buttonBean, right_compressLayout, 32);
                    break;
                //稍后再说
                case 33:
                    // Id 33 opens the confirm popup instead of sending a request.
                    loadButtonPopupWindow(buttonBean, left_compressLayout, 33);
                    break;
                case 34:
                    loadButtonTeachActivity(buttonBean, right_compressLayout, 34);
                    break;
                case 52:
                    loadButtonTeachActivity(buttonBean, right_compressLayout, 52);
                    break;
                // Any other id is ignored and renders nothing.
                default:
            }
        }
    }

    /**
     * 加载按钮接口跳转
     *
     * @param buttonBean
     * @param compressLayout
     * @param id
     */
    private void loadButtonTeachActivity(CQTButtonBean buttonBean, CompressView compressLayout, final int id) {
        // Setting a new listener on every render keeps only the latest id bound to this side.
        updateCompressView(compressLayout, buttonBean);
        compressLayout.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                onRightButtonCLick(id);
            }
        });
    }

    /**
     * 加载按钮稍后跳转
     *
     * @param buttonBean
     * @param compressLayout
     * @param id
     */
    private void loadButtonPopupWindow(CQTButtonBean buttonBean, CompressView compressLayout, final int id) {
        updateCompressView(compressLayout, buttonBean);
        compressLayout.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // The button id is passed as viewId through showStudyConfirmPopupWindow on to
                // bindViews, together with three string resources.
                showStudyConfirmPopupWindow(getString(R.string.xizhi_topic_consider_more),
                        getString(R.string.xizhi_topic_study_later),
                        getString(R.string.xizhi_topic_open_pattern_1),
                        0,
                        id);
            }
        });
    }

    /**
     * 加载按钮。
     *
     * @param compressLayout
     * @param button
     */
    private void updateCompressView(CompressView compressLayout, CQTButtonBean button) {
        // Style 1 selects one pair of drawables; any other value, including 0, selects the other
        // pair.
        int style = button.getStyle();
        int defaultId = style == 1 ? R.drawable.xizhi_topic_bg_s_54adaa_h_666666_2_c_6_a : R.drawable.xizhi_topic_bg_s_9893b7_h_666666_2_c_6_a;
        int bgResId = style == 1 ? R.drawable.xizhi_topic_bg_s_57cac6_h_666666_2_c_6_a : R.drawable.xizhi_topic_bg_s_b3aece_h_666666_2_c_6_a;
        // One drawable is set for the default state and one for the compressed state.
        compressLayout.setDefaultBg(defaultId);
        compressLayout.setCompressBg(bgResId);
        compressLayout.setCompressText(button.getText());
        // This is the only place a button side is made visible.
        compressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 评语渲染
     *
     * @param corpus
     */
    @Override
    public void loadCorpus(ArrayList<CQTCorpusBean> corpus) {
        // Only the first entry is used; an empty list would throw IndexOutOfBoundsException.
        CQTCorpusBean cqtCorpusBean = corpus.get(0);
        xiaoxiDialogLayout.setVisibility(View.VISIBLE);
        xiaoxiTextRtv.setText((CharSequence) cqtCorpusBean.getSubtitle());
        // Scrolls back to the top so a new remark is not shown from the previous scroll offset.
        xiaoxiTextRtv.setScrollY(0);
        // The remark's voice is played through the shared VoiceUtil instance, built from the
        // entry's voice and voice URL.
        VoiceUtil.getInstance().play(new SpeakOneData(cqtCorpusBean.getVoice(), cqtCorpusBean.getVoice_url()), false);
    }

    @Override
    public void showStudyConfirmPopupWindow(String title, String cancel, String confirm, int flags, int viewId) {

        // Created once with this activity as its button listener, so onLeftButtonClick and
        // onRightButtonCLick also serve as the popup's callbacks.
        if (studyConfirmPopupWindow == null) {
            studyConfirmPopupWindow = new StudyConfirmPopupWindow(this);
            studyConfirmPopupWindow.setOnButtonClickListener(this);
        }
        // Rebinds the text on every call, padding cancel with one space and confirm with two on
        // each side.
        studyConfirmPopupWindow.bindViews(title, " " + cancel + " ", "  " + confirm + "  ", 0, viewId);
        // showTop is called only when the popup is hidden; if it is already open, only its bound
        // text changes.
        if (!studyConfirmPopupWindow.isShowing()) {
            studyConfirmPopupWindow.showTop();
        }
    }

    @Override
    public void closeStudyConfirmPopupWindow() {
        // Safe to call before the popup exists or while it is hidden.
        if (studyConfirmPopupWindow != null && studyConfirmPopupWindow.isShowing()) {
            studyConfirmPopupWindow.dismiss();
        }
    }

    /**
     * 主界面渲染
     *
     * @param data
     */
    @Override
    public void loadDataAndUpdateViews(ArrayList<CourseGoalBean> data) {
        // A null list leaves the panels unchanged.
        if (data != null) {
            int size = data.size();
            for (int i = 0; i < size; i++) {
                CourseGoalBean pattern = data.get(i);
                // Index 0 fills the left panel and every later index fills the right one, so with
                // three modules the third overwrites the second on the right.
                if (i == 0) {
                    updateLeftPatternBody(pattern);
                } else {
                    updateRightPatternBody(pattern);
                }
            }
        }
    }

    /**
     * 更新左边模块
     *
     * @param pattern
     */
    private void updateLeftPatternBody(CourseGoalBean pattern) {
        int patternStatus = pattern.getStatus();
        pattern_name_left.setText(pattern.getName());
        tv_statistic_left.setText(pattern.getCourse_content());
        tv_pattern_1.setText(pattern.getModule_content_header());
        //0=未解锁，1=已解锁，2=已学习，3=可预习
        switch (patternStatus) {
            case 0:
                // Map alpha 120 on the 0–255 int scale is about 47%, matching the 0.47 float name
                // alpha used for status 3.
                updateLockMap(pattern_name_left, 1.0f, iv_pattern_lock_left, View.VISIBLE, R.drawable.xizhi_topic_icon_lock, pattern_map_left, 120);
                break;
            case 1:
                // Unlocked: the status icon is hidden (resource 0 is passed along with GONE) and
                // the map is fully opaque at 255.
                updateLockMap(pattern_name_left, 1.0f, iv_pattern_lock_left, View.GONE, 0, pattern_map_left, 255);
                break;
            case 2:
                updateLockMap(pattern_name_left, 1.0f, iv_pattern_lock_left, View.VISIBLE, R.drawable.xizhi_topic_icon_finished, pattern_map_left, 120);
                break;
            case 3:
                // Only status 3 also dims the module name, to 0.47.
                updateLockMap(pattern_name_left, 0.47f, iv_pattern_lock_left, View.VISIBLE, R.drawable.xizhi_topic_icon_lock_black, pattern_map_left, 120);
                break;
            // Any other status leaves the icon and alphas as they were from the previous render.
            default:
                break;
        }
    }

    /**
     * 更新右边模块
     *
     * @param pattern
     */
    private void updateRightPatternBody(CourseGoalBean pattern) {
        int patternStatus = pattern.getStatus();
        // Mirrors updateLeftPatternBody with the right panel's views and the same status mapping.
        pattern_name_right.setText(pattern.getName());
        tv_statistic_right.setText(pattern.getCourse_content());
        tv_pattern_2.setText(pattern.getModule_content_header());
        //0=未解锁，1=已解锁，2=已学习，3=可预习
        switch (patternStatus) {
            case 0:
                updateLockMap(pattern_name_right, 1.0f, iv_pattern_lock_right, View.VISIBLE, R.drawable.xizhi_topic_icon_lock, pattern_map_right, 120);
                break;
            case 1:
                updateLockMap(pattern_name_right, 1.0f, iv_pattern_lock_right, View.GONE, 0, pattern_map_right, 255);
                break;
            case 2:
                updateLockMap(pattern_name_right, 1.0f, iv_pattern_lock_right, View.VISIBLE, R.drawable.xizhi_topic_icon_finished, pattern_map_right, 120);
                break;
            case 3:
                updateLockMap(pattern_name_right, 0.47f, iv_pattern_lock_right, View.VISIBLE, R.drawable.xizhi_topic_icon_lock_black, pattern_map_right, 120);
                break;
            default:
                break;
        }
    }


    /**
     * 更新锁图标、地图透明度与名称透明度
     */
    private void updateLockMap(QFlexibleRichTextView pattern_name, float v, ImageView pattern_map, int visible, int drawable, ImageView pattern_map2, int i) {
        // The first ImageView parameter receives the visibility and drawable (callers pass the
        // lock icon), pattern_map2 receives the 0–255 int alpha, and v is the 0–1 float alpha for
        // the name.
        pattern_map.setVisibility(visible);
        pattern_map.setImageResource(drawable);
        pattern_map2.setAlpha(i);
        pattern_name.setAlpha(v);
    }

    /**
     * 关闭页面
     *
     * @param viewId
     */
    @Override
    public void onLeftButtonClick(int viewId) {
        // Closes the screen without sending any request.
        finish();
    }

    @Override
    public void onRightButtonCLick(int viewId) {
        // Stays empty for ids 31, 33, 52 and any other id; the presenter uses the name only as the
        // map title.
        String patternName = "";
        switch (viewId) {
            case 32:
                // Id 32 takes the right module's name.
                patternName = pattern_name_right.getText();
                break;
            case 34:
                // Id 34 takes the left module's name, even though showButtons places button 34 on
                // the right side.
                patternName = pattern_name_left.getText();
                break;
            case 31:
            case 33:
            default:
                break;
        }
        // The presenter never reassigns its activity code, so this always sends
        // "homework_analysis".
        mPresenter.courseTeachActivity(mPresenter.getCurrentActivityCode(), viewId, patternName);
    }
}
