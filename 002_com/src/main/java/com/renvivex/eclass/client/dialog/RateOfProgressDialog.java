/*
 * Shows a modal overlay with a fixed message and a progress view that moves as matching
 * CoreManager notifications arrive. The constructor registers the dialog with CoreManager as a
 * NotifyListener and subscribes a callback for registerAction on a NotifyActionHandler bound to
 * the main Looper. onNotify hands every notification to that handler, whose callback passes
 * params[0] to the progress view. onDetachedFromWindow undoes the subscription and the
 * registration.
 */
package com.renvivex.eclass.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.handler.NotifyActionHandler;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.clvlib.observer.NotifyListener;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.view.RateOfProgressView;

public class RateOfProgressDialog extends Dialog implements NotifyListener {
    private TextView mMsgView;
    private RateOfProgressView mProgressView;
    private NotifyActionHandler mActionHandler;
    private String mRegisterAction;

    public RateOfProgressDialog(@NonNull Context context, String registerAction, @StringRes int msgId) {
        super(context, R.style.translucent_dialog);
        // The layout must be set before initDialog, because initDialog looks up its views with
        // findViewById.
        setContentView(R.layout.rate_of_progress_dialog_layout);
        initDialog();
        mMsgView.setText(msgId);
        // The handler is bound to the main Looper, the thread that owns the dialog's views.
        mActionHandler = new NotifyActionHandler(Looper.getMainLooper());
        CoreManager.getInstance().addNotifyListener(this);
        mRegisterAction = registerAction;
        mActionHandler.subscribe(new ActionCallback() {
            @Override
            public void callback(Action action, Object... params) {
                // params[0] must be an Integer: another type throws ClassCastException, and empty
                // params throws ArrayIndexOutOfBoundsException.
                Integer rate = (Integer) params[0];
                mProgressView.updateProgress(rate);
            }
        }, registerAction);
    }

    private void initDialog() {
        mMsgView = findViewById(R.id.progress_dialog_msg);
        mProgressView = findViewById(R.id.progress_view);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The overlay window type lets the dialog appear above other apps; from Android O,
        // TYPE_APPLICATION_OVERLAY is used in place of TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            // Keep the system bars hidden while the dialog is shown
            mMsgView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // The system can clear these flags, for example after the user swipes the bars in, so
            // they are applied again on every visibility change.
            mMsgView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    mMsgView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The callback is unsubscribed and the dialog unregistered on detach, so a dismissed
        // dialog stops receiving notifications.
        mActionHandler.unsubscribe(mRegisterAction);
        mActionHandler.clear();
        CoreManager.getInstance().removeNotifyListener(this);
    }

    @Override
    public void onNotify(Action action, Object... params) {
        mActionHandler.dispatchAction(action, params);
    }


}
