/*
 * Full-screen confirmation popup that shows given styled text, an optional "no more notifications"
 * check box, and OK and Cancel buttons. Each button click is reported to a listener along with the
 * check box state. The constructor inflates the layout and binds the views, so setTitleImage and
 * the check box visibility setter work right after construction. showBottom shows the window 400
 * ms later through a Handler, anchored to the bottom of the activity's decor view. OK only reports
 * the click and leaves closing to the listener, while Cancel reports the click and then dismisses.
 */
package com.lantara.xizhi_homework.xizhiview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

public class XiZhiHWConfirmPopupWindow extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View rootView;
    private SpannableStringBuilder content;
    private ImageView imgPopupName;
    private TextView tvContent;
    private CheckBox cbNoMoreNotifications;
    private Button btnOk, btnCancel;
    /**
     * onClick calls this listener with no null check, so one must be supplied.
     */
    private OnConfirmPopupWindowClickListener onBtnsClickListener;

    private Handler popupHandler = new Handler();
    /**
     * Skips showing when the window is already up, so repeated showBottom calls do not show it
     * twice.
     */
    private Runnable runnable = () -> {
        if (!isShowing()) {
            show();
        }
    };

    public XiZhiHWConfirmPopupWindow(Context context, SpannableStringBuilder content, OnConfirmPopupWindowClickListener onBtnsClickListener) {
        super();
        this.context = context;
        this.content = content;
        this.onBtnsClickListener = onBtnsClickListener;

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);

        rootView = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_confirm_popupwindow, null);
        setContentView(rootView);
        initViews();
    }

    private void initViews() {
        imgPopupName = rootView.findViewById(R.id.img_popup_name);
        tvContent = rootView.findViewById(R.id.tv_content);
        tvContent.setText(content);
        cbNoMoreNotifications = rootView.findViewById(R.id.cb_no_more_notifications);

        btnOk = rootView.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // The popup stays open after OK, and the listener decides whether to dismiss it.
            onBtnsClickListener.onOkBtnClick(cbNoMoreNotifications.isChecked());
        } else if (id == R.id.btn_cancel) {
            onBtnsClickListener.onCancelBtnClick(cbNoMoreNotifications.isChecked());
            dismiss();
        }
    }

    public void setTitleImage(int id) {
        imgPopupName.setImageResource(id);
    }

    public void setVisibilityOfNoMoreNotificationsCheckBox(boolean b) {
        cbNoMoreNotifications.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    public void showBottom() {
        popupHandler.postDelayed(runnable, 400);
    }

    private void show() {
        if (context != null) {
            // The context must be an Activity, because it is cast to reach its window's decor
            // view. The popup is placed bottom-center with zero offsets.
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public interface OnConfirmPopupWindowClickListener {
        void onOkBtnClick(boolean ifCheckbox);

        void onCancelBtnClick(boolean ifCheckbox);
    }
}
