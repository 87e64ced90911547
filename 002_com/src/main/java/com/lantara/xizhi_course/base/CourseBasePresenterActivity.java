/*
 * Base activity for course screens: it keeps the screen on and routes the back key. When the
 * subclass asks for a prompt, back shows a confirmation popup that is created once and reused.
 * Confirming it finishes every QuestionTeachActivity and then calls the subclass's backActivity.
 * The activity also passes the settings popup's voice switch to the shared VoiceUtil and pauses
 * voice whenever it stops.
 */
package com.lantara.xizhi_course.base;

import android.os.Bundle;
import android.view.WindowManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_course.business.questionteach.QuestionTeachActivity;
import com.lantara.xizhi_course.common.utils.VoiceUtil;
import com.lantara.xizhi_course.common.views.ZSettingsPopupWindow;
import com.lantara.xizhi_course.view.popupwindows.ZBackConfirmPopupWindow;

public abstract class CourseBasePresenterActivity<V, T extends BasePresenter<V>> extends BasePresenterActivity<V, T> implements ZSettingsPopupWindow.OnVoiceButtonSwitchListener, ZBackConfirmPopupWindow.OnBackConfirmListener {

    private ZBackConfirmPopupWindow zBackConfirmPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onBackPressed() {
        // The subclass decides; false skips the popup and leaves at once through backActivity.
        if (isShowBackPopupWindow()) {
            showBackConfirmPopupWindow();
        } else {
            backActivity();
        }
    }

    /**
     * 是否显示上层返回提示窗
     */
    protected abstract boolean isShowBackPopupWindow();

    /**
     * 调用返回方法
     */
    protected abstract void backActivity();

    /**
     * 显示上层返回提示窗
     */
    public void showBackConfirmPopupWindow() {
        // Created lazily, so the activity registers itself as the confirm listener only once.
        if (zBackConfirmPopupWindow == null) {
            zBackConfirmPopupWindow = new ZBackConfirmPopupWindow(this);
            zBackConfirmPopupWindow.setOnBackConfirmListener(this);
        }
        // The guard keeps repeated back presses from showing the same popup again.
        if (!zBackConfirmPopupWindow.isShowing()) {
            zBackConfirmPopupWindow.showTop();
        }
    }

    /**
     * 隐藏上层返回提示弹窗
     */
    private void closeBackConfirmPopupWindow() {
        if (zBackConfirmPopupWindow != null && zBackConfirmPopupWindow.isShowing()) {
            zBackConfirmPopupWindow.dismiss();
        }
    }

    /**
     * 返回确认
     */
    @Override
    public void onBackConfirm() {
        // QuestionTeachActivity instances are finished before backActivity runs, so the stack is
        // cleared before leaving.
        clearTopicActivityStack();
        backActivity();
    }

    /**
     * 清空自画问题的之前的activity栈
     */
    private void clearTopicActivityStack() {
        ActivityUtils.finishActivity(QuestionTeachActivity.class);
    }

    /**
     * 关闭语音
     *
     * @param isOpen
     */
    @Override
    public void onVoiceButtonSwitch(boolean isOpen) {
        VoiceUtil.getInstance().pause(isOpen);
    }

    @Override
    protected void onStop() {
        // Pausing before super.onStop stops the voice whenever the screen is no longer visible.
        VoiceUtil.getInstance().pause();
        super.onStop();
    }
}
