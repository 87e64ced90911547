/*
 * A loading dialog with a progress bar and a caller-supplied message, built from a layout when the
 * dialog is first created. initView sizes and fades the window, and the cancelable flag chosen at
 * construction decides both setCancelable and whether Back is handled.
 */
package com.lantara.xizhi_homework.xizhiview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

/**
 * 等待框改写 可自定义文字显示
 */
public class XiZhiHWMyLoadingDialog extends Dialog {

    private static final String TAG = "LoadingDialog";
    private String mMessage;
    private boolean mCancelable;

    public XiZhiHWMyLoadingDialog(Context context, String message) {
        // This constructor defaults to the loading theme and to a cancelable dialog.
        this(context, R.style.XizhiThemeLoading, message, true);
    }

    public XiZhiHWMyLoadingDialog(Context context, int themeResId, String message, boolean cancelable) {
        super(context, themeResId);
        mMessage = message;
        mCancelable = cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.xizhi_hw_dialog_loading);

        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.3f;
        // The window is a square a third of the display width, so a 1080 px wide display gives 360
        // by 360; an alpha of 0.3 makes the whole window mostly transparent.
        lp.width = width / 3;
        lp.height = width / 3;
        getWindow().setAttributes(lp);

        // The stored flag takes effect only once onCreate runs.
        setCancelable(mCancelable);

        TextView tv_lding = (TextView) findViewById(R.id.tv_loading);
        ProgressBar pb_lding = (ProgressBar) findViewById(R.id.pb_loading);
        tv_lding.setText(mMessage);
        pb_lding.measure(0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reaches the default Dialog handling only when cancelable. The key counts as consumed only when the
        // dialog was built cancelable.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return mCancelable && super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

}
