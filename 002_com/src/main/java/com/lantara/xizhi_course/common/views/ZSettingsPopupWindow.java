/*
 * Runs a full-screen settings popup with a voice switch and a two-step flow for giving up a
 * course. The inflated layout holds two panels. The first offers to continue or give up, and
 * choosing give up swaps in the second panel, whose confirm button dismisses the popup and then
 * calls the give-up listener. The voice switch writes its state to shared preferences under
 * "xizhi_topic_voice" before it tells the voice listener. resetViews reads the same key back to
 * restore the switch and brings back the first panel.
 */
package com.lantara.xizhi_course.common.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ibooker.zcompressviewlib.CompressView;

import com.blankj.utilcode.util.SPUtils;
import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.listeners.NoFastClickListener;

public class ZSettingsPopupWindow extends ZPopupWindow {

    private LinearLayout firstLL,secondLL;
    private ZSwitchView zSwitchView;
    private OnVoiceButtonSwitchListener onVoiceButtonSwitchListener;
    private OnGiveUpCourseListener onGiveUpCourseListener;

    public ZSettingsPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.XiZhiTopPushPopupWindow);
    }

    @Override
    protected View generateCustomView(Context context) {
        View popupWindowView = LayoutInflater.from(context).inflate(R.layout.xizhi_topic_layout_popupwindow_settings,
                null);
        initViews(popupWindowView);
        return popupWindowView;
    }

    private void initViews(View popupWindowView){
        firstLL = popupWindowView.findViewById(R.id.session_first);
        secondLL = popupWindowView.findViewById(R.id.layout_session_second);

        ImageView closePopupWindowImgView = popupWindowView.findViewById(R.id.iv_img_close);
        zSwitchView = popupWindowView.findViewById(R.id.zSwitchView);

        TextView carryOnTv = popupWindowView.findViewById(R.id.carry_on_study);
        TextView giveUpTv = popupWindowView.findViewById(R.id.give_up_lesson);

        CompressView compressViewGiveUpCancel = popupWindowView.findViewById(R.id.compress_view_give_up_cancel);
        CompressView compressViewGiveUpSure = popupWindowView.findViewById(R.id.compress_view_give_up_sure);

        closePopupWindowImgView.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                dismiss();
            }
        });

        // The state is saved first, so resetViews sees it even when no voice listener is set.
        zSwitchView.setOnClickEventListener(isOpened -> {
            /*
             * 存储语音开启与关闭状态至Preferences中
             */
            SPUtils.getInstance().put("xizhi_topic_voice",isOpened);
            if (onVoiceButtonSwitchListener != null) {
                onVoiceButtonSwitchListener.onVoiceButtonSwitch(isOpened);
            }
        });

        carryOnTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                dismiss();
            }
        });

        giveUpTv.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                // Swaps the choice panel for the confirmation panel while the popup stays open.
                firstLL.setVisibility(View.GONE);
                secondLL.setVisibility(View.VISIBLE);
            }
        });

        compressViewGiveUpCancel.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                dismiss();
            }
        });

        compressViewGiveUpSure.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                // Closes the popup first, then notifies the give-up listener if one is set.
                dismiss();

                if(onGiveUpCourseListener != null){
                    onGiveUpCourseListener.onGiveUpCourse();
                }
            }
        });
    }

    /**
     * The null checks cover a call made before the custom view has been built and its children
     * looked up.
     */
    public void resetViews(){
        if(firstLL != null){
            firstLL.setVisibility(View.VISIBLE);
        }
        if(secondLL != null){
            secondLL.setVisibility(View.GONE);
        }
        // Reads the key the switch writes; the switch counts as on when nothing has been stored
        // yet.
        boolean voiceOpen = SPUtils.getInstance().getBoolean("xizhi_topic_voice",true);
        if(zSwitchView != null){
            zSwitchView.setOpened(voiceOpen);
        }
    }

    public void setOnVoiceButtonSwitchListener(OnVoiceButtonSwitchListener onVoiceButtonSwitchListener){
        this.onVoiceButtonSwitchListener = onVoiceButtonSwitchListener;
    }

    /**
     * After removal, switch clicks still save the preference but notify no one.
     */
    public void removeOnVoiceButtonSwitchListener(){
        if(onVoiceButtonSwitchListener != null){
            onVoiceButtonSwitchListener = null;
        }
    }

    public void setOnGiveUpCourseListener(OnGiveUpCourseListener onGiveUpCourseListener){
        this.onGiveUpCourseListener = onGiveUpCourseListener;
    }

    public void removeOnGiveUpCourseListener(){
        if(onGiveUpCourseListener != null){
            onGiveUpCourseListener = null;
        }
    }

    public interface OnVoiceButtonSwitchListener{
        void onVoiceButtonSwitch(boolean isOpened);
    }

    public interface OnGiveUpCourseListener{
        void onGiveUpCourse();
    }


}
