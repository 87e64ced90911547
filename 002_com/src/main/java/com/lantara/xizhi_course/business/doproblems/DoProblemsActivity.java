/*
 * Shows one course question and drives it through DoProblemsPresenter. onCreate copies the launch
 * extras into the presenter, builds the views and asks the presenter to display problems. The
 * presenter then calls back through the IDoProblemsView methods to fill the ProblemsRecyclerView,
 * show buttons, show and voice the xiaoxi text, animate the chosen option and switch between the
 * question and the no-data layout. The isClickable flag and the option views captured on tap are
 * shared by the option listener, the submit listener and the answer animation.
 */
package com.lantara.xizhi_course.business.doproblems;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.ibooker.richtext.RichTextView;
import cc.ibooker.zcompressviewlib.CompressView;
import cc.ibooker.zdialoglib.ProDialog;

import com.alibaba.android.arouter.utils.TextUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.base.CourseBasePresenterActivity;
import com.lantara.xizhi_course.common.utils.VoiceUtil;
import com.lantara.xizhi_course.common.views.ZSettingsPopupWindow;
import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.listeners.NoFastClickListener;
import com.lantara.xizhi_course.utils.TopUtilsUtil;
import com.lorvora.xizhi_media.ToastUtil;
import com.lorvora.xizhi_media.speakdata.SpeakFourData;
import com.lorvora.xizhi_media.speakdata.SpeakOneData;
import com.lorvora.xizhi_problems.ProblemsRecyclerView;
import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean;
import com.lorvora.xizhi_problems.listeners.OnItemClickListener;

import java.util.ArrayList;

/**
 * Serves as the presenter's view and as the listener for popup dismissal, for course give-up from
 * the settings popup and for timer toggling from the top utilities.
 */
public class DoProblemsActivity extends CourseBasePresenterActivity<IDoProblemsView, DoProblemsPresenter<IDoProblemsView>> implements PopupWindow.OnDismissListener, IDoProblemsView, ZSettingsPopupWindow.OnGiveUpCourseListener, TopUtilsUtil.TimerToggle {

    /**
     * Created in initTopTitle; the null checks in the timer and utils methods cover calls made
     * before that.
     */
    private TopUtilsUtil topUtilsUtil;

    private LinearLayout noDataLayout;
    private ProblemsRecyclerView problemsRv;

    private CompressView giveUp;
    private CompressView submit;
    private LinearLayout bottomLayout1;
    private View bottomLayout2;

    private LinearLayout xiaoxiDialogLayout;
    /**
     * Created on the first showProDialog call and reused after that.
     */
    private ProDialog proDialog;
    /**
     * optionLetter, optionLetterImage and optionViewL hold the last tapped option's view and its
     * children, and startOptionAnimation acts on them.
     */
    private TextView optionLetter;
    private RichTextView xiaoxiTextRtv;
    private ImageView optionLetterImage;
    private View optionViewL;

    /**
     * Gate for the submit listener. It is false until a showButtons entry with id 36 or an option
     * tap sets it, and nothing in this class resets it to false.
     */
    private boolean isClickable = false;// 是否可以点击

    /**
     * Uses the current top activity as the context. Only the "question" type adds the activity
     * extra, which initIntent copies into the presenter. No hash extra is added here, so nextHash
     * is null unless the caller adds one.
     */
    public static Intent getLaunchIntent(String courseType) {
        Intent intent = new Intent(ActivityUtils.getTopActivity(), DoProblemsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("course_type", courseType);
        if ("question".equals(courseType)) {
            bundle.putString("activity", "course_error_show_answer");
        }
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_topic_activity_do_problems);
        // initIntent runs before loadData so the presenter holds the hash, activity code and
        // course type when displayProblems runs. initViews also runs first so the views that the
        // presenter's callbacks use already exist.
        initIntent();
        initViews();
        loadData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        mPresenter.nextHash = intent.getStringExtra("hash");
        String activity = intent.getStringExtra("activity");
        // When the extra is absent, the presenter keeps whatever activity code it already had.
        if (activity != null) {
            mPresenter.currentActivityCode = activity;
        }
        String courseType = intent.getStringExtra("course_type");
        mPresenter.courseType = courseType;
        // The course type goes to both the presenter and its common model.
        mPresenter.commonModel.courseType = courseType;
    }

    private void initPopupViews() {
        xiaoxiDialogLayout.setVisibility(View.GONE);// 消消正文弹框
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer follows the activity lifecycle: it resumes here and pauses in onPause.
        onTimerResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onTimerPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the progress dialog once the screen is no longer visible.
        closeProDialog();
    }

    @Override
    protected DoProblemsPresenter<IDoProblemsView> initPresenter() {
        return new DoProblemsPresenter<>();
    }

    @Override
    public void showCurrentStage(String currentStage) {

    }

    private void loadData() {
        mPresenter.displayProblems();
    }

    @Override
    public void loadDataAndUpdateViews(ProblemsLibCQTQuestionBean cqtQuestionBean, ProblemsLibOptionsInfoBean optionsInfoBean) {
        // Rebinds the option click listener before each new question. For any stage except
        // "exercise" a ProblemsLibStemInfoBean(true) is passed; in the exercise stage the stem
        // argument is null.
        initProblems();
        if (!"exercise".equals(mPresenter.currentStage))
            problemsRv.setCourseQuestionBean(cqtQuestionBean, optionsInfoBean, new ProblemsLibStemInfoBean(true));
        else
            problemsRv.setCourseQuestionBean(cqtQuestionBean, optionsInfoBean, null);
        problemsRv.notifyDataSetChanged();
    }

    @Override
    public void hideProblemAndShowRetryViews() {
        // Hides the question, both bottom bars and the xiaoxi text, then shows the no-data layout.
        problemsRv.setVisibility(View.GONE);
        bottomLayout1.setVisibility(View.GONE);
        bottomLayout2.setVisibility(View.GONE);
        xiaoxiDialogLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRetryAndShowProblemViews() {
        // Reverses hideProblemAndShowRetryViews, except that the xiaoxi text layout is left as it
        // is, because loadCorpus shows it when needed.
        noDataLayout.setVisibility(View.GONE);
        problemsRv.setVisibility(View.VISIBLE);
        bottomLayout1.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
    }

    @Override
    public void showButtons(ArrayList<CQTButtonBean> buttons) {
        // Each id only reveals and labels a button, and ids not listed are ignored. Id 36 also
        // enables submit and sets isClickable, so submit works without an option tap. Id 37 shows
        // submit but leaves its enabled state unchanged.
        for (CQTButtonBean buttonBean : buttons) {
            switch (buttonBean.getId()) {
                case 36:
                    submit.setVisibility(View.VISIBLE);
                    submit.setCompressText(buttonBean.getText());
                    submit.setCompressBg(R.drawable.xizhi_topic_bg_s_57cac6_h_666666_2_c_7_a);
                    submit.setDefaultBg(R.drawable.xizhi_topic_bg_s_57cac6_h_666666_2_c_7_a);
                    isClickable = true;
                    submit.setEnabled(true);
                    break;
                case 37:
                    submit.setVisibility(View.VISIBLE);
                    submit.setCompressText(buttonBean.getText());
                    break;
                case 38:
                    giveUp.setVisibility(View.VISIBLE);
                    giveUp.setCompressText(buttonBean.getText());
                    break;
            }
        }
    }

    @Override
    public void loadCorpus(ArrayList<CQTCorpusBean> corpus) {
        // Only the first corpus entry is used, so the list must hold at least one. Its subtitle
        // fills the text view and its voice is played.
        CQTCorpusBean corpusVoiceUrlSubtitleStringResourceBean = corpus.get(0);
        xiaoxiDialogLayout.setVisibility(View.VISIBLE);
        xiaoxiTextRtv.setText((CharSequence) corpusVoiceUrlSubtitleStringResourceBean.getSubtitle());
        // Scrolls back to the top so a previously scrolled text does not leave the new text
        // offset.
        xiaoxiTextRtv.setScrollY(0);
        VoiceUtil.getInstance().play(new SpeakOneData(corpusVoiceUrlSubtitleStringResourceBean.getVoice(), corpusVoiceUrlSubtitleStringResourceBean.getVoice_url()), false);
    }

    @Override
    public int timerTime() {
        if (topUtilsUtil != null) {
            return topUtilsUtil.timerTime();
        }
        // This returns 0 when no top utilities exist.
        return 0;
    }

    @Override
    public void updateUtilsView(CQTUtilsBean utilsBean) {
        if (topUtilsUtil != null) {
            topUtilsUtil.bindData(utilsBean);
        }
    }

    @Override
    public void onDestroyUtils() {
        if (topUtilsUtil != null) {
            topUtilsUtil.onUtilsDestroy();
        }
    }

    private void initViews() {
        initTopTitle();
        initBodyViews();
        initButtons();
        // Runs after initBodyViews and initButtons because it sets the visibility of layouts they
        // look up. initPopupViews then hides the xiaoxi layout until loadCorpus shows it.
        hideRetryAndShowProblemViews();
        initPopupViews();
    }

    /*--------------------------------------------init body view start---------------------------------------------------*/

    private void initBodyViews() {
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_layout);
        problemsRv = (ProblemsRecyclerView) findViewById(R.id.rv_problems);
        bottomLayout1 = (LinearLayout) findViewById(R.id.bottom_layout_1);
        bottomLayout2 = findViewById(R.id.bottom_layout_2);

        xiaoxiDialogLayout = (LinearLayout) findViewById(R.id.pop_text_summarizes);//消消正文
        xiaoxiTextRtv = (RichTextView) findViewById(R.id.rtv_xiaoxi_text);
    }

    /*--------------------------------------------init body view end---------------------------------------------------*/

    private void initTopTitle() {
        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.layout_root_activity);

        topUtilsUtil = new TopUtilsUtil(this, rootLayout, this, this, false);
        topUtilsUtil.setTimerToggle(this);
        findViewById(R.id.layout_icons).setBackgroundResource(R.drawable.xizhi_topic_bg_s_f4f4f4_h_cccccc_1_c_10_b);
    }

    @Override
    public void onTimerPause() {
        if (topUtilsUtil != null) {
            topUtilsUtil.onTimerPause();
        }
    }

    @Override
    public void onTimerResume() {
        if (topUtilsUtil != null) {
            topUtilsUtil.onTimerResume();
        }
    }

    /*--------------------------------------------init buttons view start---------------------------------------------------*/

    private void initButtons() {
        giveUp = (CompressView) findViewById(R.id.give_up_compressLayout);
        submit = (CompressView) findViewById(R.id.submit_compressLayout);
        // Submit starts disabled and, a few lines below, hidden. It becomes usable only through
        // showButtons id 36 or an option tap.
        submit.setEnabled(false);
        CompressView refreshRetry = (CompressView) findViewById(R.id.refresh_retry);

        giveUp.setOnClickListener(new NoFastClickListener() {// 放弃/跳过-按钮监听
            @Override
            public void onNoFastClick(View v) {
                // Give-up marks the answer submitted with index -1 and sends it through the same
                // submitAnswer path as a normal answer. isGiveUp is set first, before the option
                // info is checked.
                mPresenter.isGiveUp = true;
                ProblemsLibOptionsInfoBean problemsOptionsInfo = problemsRv.getProblemsLibOptionsInfoBean();// 题目具体信息
                if (problemsOptionsInfo == null)
                    return;
                problemsOptionsInfo.setSubmitted(true);
                problemsOptionsInfo.setIndex(-1);
                mPresenter.submitAnswer(problemsOptionsInfo);
            }
        });

        submit.setOnClickListener(new NoFastClickListener() { //下一步 按钮监听
            @Override
            public void onNoFastClick(View v) {
                // Either a closed isClickable gate or a null problemsRv ends the tap here.
                if (!isClickable)
                    return;
                if (problemsRv == null)
                    return;
                ProblemsLibOptionsInfoBean problemsOptionsInfo = problemsRv.getProblemsLibOptionsInfoBean();// 题目具体信息
                // The presenter receives the option info before the null check below, so it also
                // receives null.
                mPresenter.setProblemsOptionsInfo(problemsOptionsInfo);

                if (problemsOptionsInfo == null) {
                    return;
                } else {
                    // Only a first tap on an unsubmitted question with status 1, in the
                    // do_question step and outside the error stage, falls through to submission.
                    // Any other case asks the presenter to move to the next activity with 36. For
                    // example, after the first tap marks the info submitted, the next tap takes
                    // this branch.
                    if (!"do_question".equals(mPresenter.getNext_activity())//do_question - 做题步骤
                            || "error".equals(mPresenter.getCurrent_stage())//error - 错题步骤
                            || (problemsOptionsInfo.isSubmitted())
                            || (problemsOptionsInfo.getStatus() != 1)) {
                        mPresenter.courseTeachActivity(mPresenter.getNext_activity(), 36);
                        return;
                    }
                }
                // Marking the info submitted here sends the next tap into the branch above.
                // Give-up is hidden and submit is relabelled with the next-one string.
                problemsOptionsInfo.setSubmitted(true);
                giveUp.setVisibility(View.GONE);
                submit.setCompressText(getResources().getString(R.string.xizhi_topic_next_one));
                mPresenter.submitAnswer(problemsOptionsInfo);
            }
        });
        giveUp.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);

        refreshRetry.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                // Retry reruns the same presenter load that onCreate starts.
                loadData();
            }
        });
    }

    /*--------------------------------------------init buttons view end---------------------------------------------------*/

    private void initProblems() {
        // Looks up the recycler view again and replaces its option listener each time a question
        // is loaded.
        problemsRv = (ProblemsRecyclerView) findViewById(R.id.rv_problems);
        problemsRv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int optionIndex, View view, int viewType) {
                // Keeps the tapped option's view and its letter views for the answer animation,
                // and enables submit with the active background.
                optionViewL = view;
                isClickable = true;
                submit.setEnabled(true);
                submit.setCompressBg(R.drawable.xizhi_topic_bg_s_57cac6_h_666666_2_c_7_a);
                submit.setDefaultBg(R.drawable.xizhi_topic_bg_s_57cac6_h_666666_2_c_7_a);
                optionLetterImage = (ImageView) view.findViewById(R.id.option_letter_image);
                optionLetter = (TextView) view.findViewById(R.id.option_letter);
            }
        });
    }

    /**
     * 选项动画
     */
    private void startOptionAnimation(boolean isRight) {
        // The icon and background are swapped before the animation starts, so the image fades in
        // already showing right or wrong.
        changeSelectedAnswerOptionColor(isRight);
        // Each scale holder has four keyframes over 1500 ms with a linear interpolator, so each
        // leg lasts 500 ms: 1.5 to 1.0, then 1.0 to 1.3, then 1.3 to 1.0. Alpha rises from 0 to 1
        // over the full 1500 ms.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.5f, 1.0f, 1.3f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.5f, 1.0f, 1.3f, 1.0f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(optionLetterImage, alpha, scaleX, scaleY);
        animator.setDuration(1500);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 每帧刷新选项布局
                if (optionViewL == null) return;
                optionViewL.requestLayout();
            }
        });
        animator.start();
    }

    /**
     * 改变问题选中答案图标
     */
    private void changeSelectedAnswerOptionColor(boolean isRight) {
        // Returns early if no option has been tapped yet. Otherwise the letter text is cleared so
        // that only the background and icon mark the result.
        if (optionLetter == null) return;
        optionLetter.setText("");
        if (isRight) {
            optionLetterImage.setImageResource(R.drawable.xizhi_topic_problems_icon_right);
            optionLetter.setBackgroundResource(R.drawable.xizhi_problemslib_bg_options_green);//问题对号背景
        } else {
            optionLetterImage.setImageResource(R.drawable.xizhi_topic_problems_icon_wrong);
            optionLetter.setBackgroundResource(R.drawable.xizhi_topic_bg_s_ff7676_h_ff7676_1_c_8_l);//问题错号小红点背景
        }
    }

    @Override
    public void onDismiss() {
        // Resumes the top utilities timer when a popup that reports to this listener closes.
        onTimerResume();
    }

    @Override
    public void onGiveUpCourse() {
        // Called from the settings popup's give-up action; the presenter then finishes the course.
        mPresenter.finishCourse();
    }

    @Override
    protected void backActivity() {
    }

    @Override
    protected boolean isShowBackPopupWindow() {
        return true;//显示返回弹框
    }

    @Override
    public boolean ifCondition() {//是否弹窗
        // Returns true while the current question has no option info or is not yet submitted.
        // Returns false if the recycler view is missing or the answer was submitted.
        if (problemsRv == null)
            return false;
        ProblemsLibOptionsInfoBean problemsOptionsInfo = problemsRv.getProblemsLibOptionsInfoBean();
        return (problemsOptionsInfo == null) || (!problemsOptionsInfo.isSubmitted());
    }

    @Override
    public void showProDialog() {
        // Creates the dialog once and reuses it, and does not show it again if it is already
        // showing.
        if (proDialog == null) {
            proDialog = new ProDialog(this);
        }
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
    }

    @Override
    public void closeProDialog() {
        // Does nothing when the dialog was never created.
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    @Override
    public void showToast(String text) {
        // Empty text produces no toast.
        if (!TextUtils.isEmpty(text)) {
            ToastUtil.shortToast(this, text);
        }
    }

    @Override
    public void closeDiyDialog() {
        if (problemsRv != null) {
            problemsRv.closeWheelDialog();
        }
    }

    @Override
    public void loadOptionAnimation(boolean isRight) {
        startOptionAnimation(isRight);
    }

    @Override
    public void loadVoiceEffect(boolean isRight) {
        // The sound key is "1" for a right answer and "2" for a wrong one, played with the flag
        // true, unlike the corpus voice in loadCorpus, which passes false.
        VoiceUtil.getInstance().play(new SpeakFourData(isRight ? "1" : "2"), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the base class teardown, releases the top utilities and closes the recycler view's
        // wheel dialog.
        onDestroyUtils();
        closeDiyDialog();
    }

}
