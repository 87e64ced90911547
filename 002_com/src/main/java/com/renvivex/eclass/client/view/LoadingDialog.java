/*
 * A modal dialog with no title whose transparent window shows a progress bar, which showError can
 * swap for an image. onCreate inflates the layout and finds both views, so showError only acts
 * after the dialog has been created and while it is visible. show works as a toggle: a second call
 * while the dialog is visible dismisses it instead.
 */
package com.renvivex.eclass.client.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.renvivex.eclass.client.R;

public class LoadingDialog extends Dialog {

    private ProgressBar mProgressBar;
    private ImageView mErrorImg;
    public LoadingDialog(@NonNull Context context) {
        super(context);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // From Android O onward, apps must use the application-overlay window type, while older
        // releases take the system-alert type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        setContentView(R.layout.loading_dialog);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mErrorImg = (ImageView) findViewById(R.id.iv_load_error);
        // The back key and outside touches do not close the dialog.
        setCancelable(false);
        final Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(){
        if (isShowing()) {
            dismiss();
            return;
        }
        super.show();
    }

    public void showError() {
        // Does nothing while the dialog is hidden, including before onCreate has set the views.
        if (isShowing()) {
            mProgressBar.setVisibility(View.GONE);
            mErrorImg.setVisibility(View.VISIBLE);
        }
    }
}
