/*
 * Admin screen that sends upload and server-setup actions over the shared action bus and reacts to
 * their results. Each button notifies an AdminLogic action and shows a progress dialog, and the
 * matching result actions dismiss it and show a toast. A successful server connection opens a
 * non-cancelable dialog showing the device address as a connection code. Its message then tracks
 * client-connection changes, and closing it notifies ACTION_RELEASE_MIS. Back moves the task to
 * the background instead of destroying the activity.
 */
package com.renvivex.eclass.client.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renvivex.clvlib.activity.BaseActivity;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.dialog.ProgressDialog;
import com.renvivex.eclass.client.logic.AdminLogic;
import com.renvivex.eclass.client.utils.SystemUtil;

import java.util.Date;

/**
 * 主Activity
 */
public class MainActivity extends BaseActivity implements ActionCallback {

    /**
     * Replaced by each showProgress call; dismissProgress dismisses only the latest one and keeps
     * the reference.
     */
    private ProgressDialog progressDialog;

    /**
     * Non-null only while the connection dialog is open; client-connection updates are ignored
     * while it is null.
     */
    private AlertDialog connectionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_client);

        // This list must match the unsubscribe call in onDestroy, or callbacks keep arriving after
        // destruction.
        subscribe(this, AdminLogic.ACTION_UPLOAD_LOG_FINISH, AdminLogic.ACTION_MIS_CONNECTION_CHANGED, AdminLogic.ACTION_UPLOAD_DENY,
                AdminLogic.ACTION_CLIENT_CONNECTION_CHANGED);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_upload_app_log) {
            // The app-log upload carries the current time as its argument; the other actions carry
            // none.
            notifyAction(new Action(AdminLogic.ACTION_UPLOAD_LOG), new Date());
            showProgress(R.string.uploading);
        } else if (id == R.id.button_upload_logcat) {
            notifyAction(new Action(AdminLogic.ACTION_LOGCAT));
            showProgress(R.string.uploading);
        } else if (id == R.id.button_upload_bug_report) {
            notifyAction(new Action(AdminLogic.ACTION_BUG_REPORT));
            showProgress(R.string.uploading);
        } else if (id == R.id.button_setup_mis) {
            notifyAction(new Action(AdminLogic.ACTION_SETUP_MIS));
            showProgress(R.string.connecting_server);
        }
    }

    @Override
    public void callback(Action action, Object... args) {
        if (action.equals(AdminLogic.ACTION_UPLOAD_LOG_FINISH)) {
            dismissProgress();
            // Failure only when the first argument is the string "error"; no arguments or any
            // other value counts as success.
            if (args.length > 0 && "error".equals(args[0])) {
                Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "上传完成", Toast.LENGTH_SHORT).show();
            }
        } else if (action.equals(AdminLogic.ACTION_MIS_CONNECTION_CHANGED)) {
            dismissProgress();
            // args[0] is cast to Boolean; false only closes the progress dialog without a message.
            if ((Boolean) args[0]) {
                Toast.makeText(this, "连接服务器成功", Toast.LENGTH_SHORT).show();
                showConnectionDialog();
            }
        } else if (action.equals(AdminLogic.ACTION_UPLOAD_DENY)) {
            dismissProgress();
            Toast.makeText(this, "操作过于频繁，请稍后再试", Toast.LENGTH_SHORT).show();
        } else if (action.equals(AdminLogic.ACTION_CLIENT_CONNECTION_CHANGED)) {
            if (connectionDialog != null) {
                // args[0] is cast to Boolean, where true means the staff member connected and
                // false means they disconnected.
                if (((Boolean) args[0])) {
                    connectionDialog.setMessage("工作人员已连接");
                } else {
                    connectionDialog.setMessage("工作人员已断开");
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(false) moves the task only when this is its root activity, and it keeps
        // this activity and its subscriptions alive.
        moveTaskToBack(false);
    }

    @Override
    protected void onDestroy() {
        // Closes the progress dialog so it does not outlive the activity window.
        dismissProgress();
        unsubscribe(AdminLogic.ACTION_UPLOAD_LOG_FINISH, AdminLogic.ACTION_MIS_CONNECTION_CHANGED, AdminLogic.ACTION_UPLOAD_DENY,
                AdminLogic.ACTION_CLIENT_CONNECTION_CHANGED);
        super.onDestroy();
    }

    private void showProgress(int msg) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showConnectionDialog() {
        // Progress from the setup request may still be showing when the connection succeeds.
        dismissProgress();

        // The connection code is the device address with every ':' removed.
        connectionDialog = new AlertDialog.Builder(this)
            .setMessage("正在等待工作人员连接，请将连接码告诉工作人员：\n" + SystemUtil.getDeviceAddress().replace(":", ""))
            .setPositiveButton("关闭", (dialog, which) -> onConnectionDialogClosed(dialog, which))
            .create();
        // Neither back nor an outside touch closes it, so the button is the only way out and the
        // release action is sent on closing.
        connectionDialog.setCancelable(false);
        connectionDialog.setCanceledOnTouchOutside(false);
        connectionDialog.show();
    }

    private void onConnectionDialogClosed(DialogInterface dialog, int which) {
        // Dismisses and nulls the field before notifying, so later connection updates are ignored.
        dismissConnectionDialog();
        notifyAction(new Action(AdminLogic.ACTION_RELEASE_MIS));
    }

    private void dismissConnectionDialog() {
        if (connectionDialog != null) {
            connectionDialog.dismiss();
            connectionDialog = null;
        }
    }
}
