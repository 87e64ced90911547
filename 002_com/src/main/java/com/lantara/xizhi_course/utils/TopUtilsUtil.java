package com.lantara.xizhi_course.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.common.utils.TimerUtil;
import com.lantara.xizhi_course.common.views.ZSettingsPopupWindow;
import com.lantara.xizhi_course.dto.bean.CQTUtilsBean;
import com.lantara.xizhi_course.listeners.NoFastClickListener;

/**
 * The tool bar at the top of a course screen: the current stage's name, the time spent on the
 * question (unless hideTimer) and the settings (voice switch, give up), whose popup pauses the
 * timer while it shows. The bar is put first into the layout it is given.
 */
public class TopUtilsUtil implements TimerUtil.TimerWork {
    private final Activity activity;
    private final TextView stageName;
    private final TextView timerText;
    private final ZSettingsPopupWindow.OnVoiceButtonSwitchListener voiceListener;
    private final ZSettingsPopupWindow.OnGiveUpCourseListener giveUpListener;
    private TimerUtil timerUtil;
    private TimerToggle timerToggle;
    private ZSettingsPopupWindow settingsPopupWindow;

    /** The screen that times the question: asked whether the time runs, told when it stops and goes on. */
    public interface TimerToggle {
        void onTimerPause();

        void onTimerResume();

        boolean ifCondition();
    }

    public TopUtilsUtil(Activity activity, ViewGroup layout,
                        ZSettingsPopupWindow.OnVoiceButtonSwitchListener voiceListener,
                        ZSettingsPopupWindow.OnGiveUpCourseListener giveUpListener, boolean hideTimer) {
        this.activity = activity;
        this.voiceListener = voiceListener;
        this.giveUpListener = giveUpListener;
        View bar = LayoutInflater.from(activity).inflate(R.layout.xizhi_topic_layout_top_utils, layout, false);
        layout.addView(bar, 0);
        stageName = bar.findViewById(R.id.tv_stage_name);
        timerText = bar.findViewById(R.id.tv_timer);
        timerText.setVisibility(hideTimer ? View.GONE : View.VISIBLE);
        bar.findViewById(R.id.iv_settings).setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View v) {
                showSettingsPopupWindow();
            }
        });
        if (!hideTimer) {
            timerUtil = new TimerUtil();
            timerUtil.setTimerWork(this);
            timerUtil.initTimer();
        }
    }

    public void setTimerToggle(TimerToggle timerToggle) {
        this.timerToggle = timerToggle;
    }

    public void bindData(CQTUtilsBean utilsBean) {
        if (utilsBean != null && utilsBean.getStage_name() != null) {
            stageName.setText(utilsBean.getStage_name());
        }
    }

    /** The seconds spent on the question, its pauses left out. */
    public int timerTime() {
        return timerUtil == null ? 0 : timerUtil.timerTime();
    }

    public void onTimerPause() {
        if (timerUtil != null) {
            timerUtil.onTimerPause();
        }
    }

    public void onTimerResume() {
        if (timerUtil != null) {
            timerUtil.onTimerResume();
        }
    }

    private void showSettingsPopupWindow() {
        if (settingsPopupWindow == null) {
            settingsPopupWindow = new ZSettingsPopupWindow(activity);
            settingsPopupWindow.setOnVoiceButtonSwitchListener(voiceListener);
            settingsPopupWindow.setOnGiveUpCourseListener(giveUpListener);
            if (activity instanceof PopupWindow.OnDismissListener) {
                settingsPopupWindow.setOnDismissListener((PopupWindow.OnDismissListener) activity);
            }
        }
        settingsPopupWindow.resetViews();
        if (timerToggle != null) {
            timerToggle.onTimerPause();
        }
        settingsPopupWindow.showTop();
    }

    public void closeSettingsPopupWindow() {
        if (settingsPopupWindow != null && settingsPopupWindow.isShowing()) {
            settingsPopupWindow.dismiss();
        }
    }

    public void onUtilsDestroy() {
        closeSettingsPopupWindow();
        if (timerUtil != null) {
            timerUtil.onDestroy();
        }
    }

    @Override
    public void work(String timeStr) {
        timerText.setText(timeStr);
    }

    @Override
    public boolean ifCondition() {
        return timerToggle == null || timerToggle.ifCondition();
    }
}
