/*
 * Full-screen confirm popup with a reminder text, a close icon and two compress-style buttons.
 * generateCustomView inflates the layout into itemView and wires the close icon. bindViews then
 * fills in the texts and attaches the button handlers, so it must be called after the view exists,
 * or itemView is null. Each button dismisses the popup and then reports its id to the
 * OnButtonClickListener. The listener is read at click time, so it may be set before or after
 * bindViews.
 */
package com.lantara.xizhi_course.view.popupwindows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.ibooker.zcompressviewlib.CompressView;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.common.views.ZPopupWindow;
import com.lantara.xizhi_course.listeners.NoFastClickListener;

/**
 * @des 学习确认弹窗
 */
public class StudyConfirmPopupWindow extends ZPopupWindow implements IStudyConfirmPopupWindow {
    /**
     * Inflated root; bindViews looks up its child views here on every call.
     */
    private View itemView;
    private OnButtonClickListener onButtonClickListener;

    public StudyConfirmPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.XiZhiTopPushPopupWindow);
    }

    @Override
    protected View generateCustomView(Context context) {
        itemView = LayoutInflater.from(context).inflate(R.layout.xizhi_topic_layout_popup_window_study_confirm, null);
        initViews(itemView);
        return itemView;
    }

    private void initViews(View itemView) {
        ImageView imgClose = itemView.findViewById(R.id.iv_img_close);
        imgClose.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void bindViews(String content, String cancelText, String sureText, int cancelId, int sureId) {
        TextView tvContent = itemView.findViewById(R.id.tv_confirm_reminder);
        CompressView cancel = itemView.findViewById(R.id.compress_view_give_up_cancel);
        CompressView sure = itemView.findViewById(R.id.compress_view_give_up_sure);
        tvContent.setText(content);
        cancel.setCompressText(cancelText);
        sure.setCompressText(sureText);
        cancel.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                // dismiss runs before the callback, and the callback is skipped when no listener
                // is set; the right button follows the same order.
                dismiss();
                if (null != onButtonClickListener) onButtonClickListener.onLeftButtonClick(cancelId);
            }
        });
        sure.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                dismiss();
                if (null != onButtonClickListener) onButtonClickListener.onRightButtonCLick(sureId);
            }
        });
    }

    @Override
    public OnButtonClickListener getOnButtonClickListener() {
        return onButtonClickListener;
    }

    @Override
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    /**
     * Receives the id that was given to bindViews for whichever button was tapped; the close icon
     * reports nothing.
     */
    public interface OnButtonClickListener {
        void onLeftButtonClick(int leftBtnId);

        void onRightButtonCLick(int rightBtnId);
    }
}
