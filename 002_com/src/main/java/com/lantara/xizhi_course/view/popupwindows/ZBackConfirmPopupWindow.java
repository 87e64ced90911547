/*
 * Full-screen popup that asks the user to confirm leaving the screen. The close icon and the
 * cancel button only dismiss it. The confirm button dismisses it, notifies the optional
 * OnBackConfirmListener and then finishes the context passed to the constructor. That context must
 * therefore be an Activity, or the cast fails.
 */
package com.lantara.xizhi_course.view.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cc.ibooker.zcompressviewlib.CompressView;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.common.views.ZPopupWindow;
import com.lantara.xizhi_course.listeners.NoFastClickListener;

public class ZBackConfirmPopupWindow extends ZPopupWindow {


    /**
     * Optional; when it is null, the confirm button still finishes the Activity.
     */
    private OnBackConfirmListener onBackConfirmListener;

    /**
     * Kept from the constructor because generateCustomView gets its own context parameter, while
     * the confirm handler finishes this stored one.
     */
    private Context context;

    public ZBackConfirmPopupWindow(Context context) {
        super(context);
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.XiZhiTopPushPopupWindow);
    }

    @Override
    protected View generateCustomView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.xizhi_topic_layout_popupwindow_back_confirm, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ImageView imgClose = view.findViewById(R.id.iv_img_close);
        CompressView cancel = view.findViewById(R.id.compress_view_give_up_cancel);
        CompressView sure = view.findViewById(R.id.compress_view_give_up_sure);
        imgClose.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                dismiss();
            }
        });
        cancel.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                dismiss();
            }
        });
        sure.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                // Order: dismiss first, then the listener, then finish, so the listener runs
                // before finish is requested on the Activity.
                dismiss();
                if (null != onBackConfirmListener) {
                    onBackConfirmListener.onBackConfirm();
                }
                ((Activity)context).finish();
            }
        });
    }

    public void setOnBackConfirmListener(OnBackConfirmListener onBackConfirmListener) {
        this.onBackConfirmListener = onBackConfirmListener;
    }

    public interface OnBackConfirmListener {
        void onBackConfirm();
    }
}
