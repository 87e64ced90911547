/*
 * A translucent, non-cancelable progress dialog with a single message line, shown as an overlay
 * window. The layout is inflated in onCreate, which Android calls on the first show, so a message
 * set before then is stored and applied there.
 */
package com.renvivex.eclass.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvivex.eclass.client.R;

public class ProgressDialog extends Dialog {
    private TextView messageView;
    /**
     * A stored resource id of 0 means no message was set before the view existed.
     */
    private int pendingMessageResId;

    public ProgressDialog(Context context) {
        super(context, R.style.translucent_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog_layout);
        messageView = (TextView) findViewById(R.id.progress_dialog_msg);
        // Applies any message that arrived before the layout was inflated.
        if(pendingMessageResId != 0) {
            messageView.setText(pendingMessageResId);
        }
        setCanceledOnTouchOutside(false);
        // Neither back presses nor outside touches close the dialog, so it must be dismissed in
        // code.
        setCancelable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
    }

    public void setMessage(int msgId) {
        // Before onCreate, messageView is null, so the id is kept for later; after it, the text
        // changes at once.
        if(messageView != null) {
            messageView.setText(msgId);
        } else {
            pendingMessageResId = msgId;
        }

    }
}
