/*
 * Shows a modal loading dialog with a spinning image and an optional text message. The message
 * view exists only after onCreate inflates the layout, so setMessage stores the resource ID until
 * then and onCreate applies it; after creation, setMessage writes straight to the view.
 */
package com.renvivex.eclass.login.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.renvivex.eclass.login.R;
import com.renvivex.eclass.login.ui.widget.ProgressView;

/**
 * <p>
 * [功能描述]：带有进度条的对话框
 */
public class ProgressDialog extends Dialog {

    private TextView messageView;

    /**
     * Zero means no message is waiting, so a stored ID of 0 is never applied.
     */
    private int pendingMessage;

    public ProgressDialog(Context context) {
        super(context, R.style.translucent_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_progress_dialog_layout);
        messageView = (TextView) findViewById(R.id.login_progress_dialog_msg);
        // Applies a message that was requested before the dialog was first shown.
        if (pendingMessage != 0) {
            messageView.setText(pendingMessage);
        }
        ProgressView progressView = findViewById(R.id.progress_view);
        progressView.showLoadingImage();
        // Touches outside the dialog do not dismiss it; the back key still follows the default
        // Dialog behaviour.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置要显示的文字
     *
     * @param resId 文字资源ID
     */
    public void setMessage(int resId) {
        // A null view means onCreate has not run yet, so the ID is kept for later.
        if (messageView != null) {
            messageView.setText(resId);
        } else {
            pendingMessage = resId;
        }
    }
}
