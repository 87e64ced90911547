/*
 * Shows a courseware web page and forwards its script callbacks to the server as command-type 7
 * messages. Once createView registers them, CourseWareLogic actions arrive through actionCallback.
 * onAction then updates the layout, shows toasts or drives the screenshot upload. That flow runs
 * handleScreenshotAction, then a cover-confirm dialog if an earlier upload succeeded, then
 * ScreenShotActivity with uploadUrl. A successful save posts ACTION_START_UPLOAD 500 ms later, and
 * a failed upload offers a retry dialog. At most one dialog is held in the dialog field, because
 * each show method dismisses the previous one. release clears pending handler work, the layout,
 * the registered actions and the dialog.
 */
package com.renvivex.eclass.client.display;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.dialog.BaseDialog;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.logic.CourseWareLogic;
import com.renvivex.eclass.client.logic.MirrorLogic;
import com.renvivex.eclass.client.logic.TopLockScreenLogic;
import com.renvivex.eclass.client.model.ResLoadFinish;
import com.renvivex.eclass.client.model.message.CommonSendMessage;
import com.renvivex.eclass.client.screenshot.ScreenShotActivity;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.GsonUtils;
import com.renvivex.eclass.client.utils.ToastUtils;
import com.renvivex.eclass.client.view.CourseWarePushLayout;
import com.renvivex.eclass.client.view.photo.UploadFailedDialogContentView;
import com.renvivex.eclass.client.view.remotescreen.UploadCoverConfirmView;
import com.renvivex.eclass.client.view.web.ENOWJSCallListener;
import com.renvivex.log.loglib.FLog;

import java.lang.ref.WeakReference;

public class CourseWarePushDisplay extends BaseInteractModuleDisplay implements ENOWJSCallListener {
    private static final String logTag = "CourseWarePushDisplay";

    /**
     * Holds the cover-confirm or upload-failed dialog now on screen, or null once a button handler
     * or dismissDialog has cleared it.
     */
    private Dialog dialog;

    private CourseWarePushLayout layout;
    private String courseWareUrl;

    /**
     * Built once in the constructor from the server host and port, so a later change of server or
     * port does not reach this instance.
     */
    private String uploadUrl;
    /**
     * Set from the first argument of ACTION_UPLOAD_FINISH; while it is non-null, each new
     * screenshot request first asks whether to cover the uploaded image.
     */
    private String uploadedUrl;
    private String connectionToken;
    private String taskId;

    public CourseWarePushDisplay() {
        super();
        uploadUrl = "http://" + CommandClient.getInstance()
                .getServerAddress() + ":" + ConnectionInfoHelper.getInstance()
                .getPort() + "/upload";
    }

    /**
     * The same callback instance is handed to registerActions, and every registered action is
     * routed into onAction.
     */
    private ActionCallback actionCallback = (action, args) -> onAction(action, args);
    /**
     * The casts rely on the poster's argument order. UPLOAD_FINISH carries a String url in
     * args[0]. SAVE_PIC_STATUS carries a Boolean success flag in args[0], plus optional extra
     * arguments.
     */
    private void onAction(Action action, Object... args) {
        if (action.equals(CourseWareLogic.ACTION_UPLOAD_FINISH)) {
            layout.setUploadChecked(true);
            showToast(context.getResources().getString(R.string.upload_image_success));
            setUploadedUrl((String) args[0]);
        } else if (action.equals(CourseWareLogic.ACTION_UPLOAD_FAILED)) {
            layout.setUploadChecked(false);
            showToast(context.getResources().getString(R.string.upload_image_failed));
            showUploadFailedDialog();
        } else if (action.equals(CourseWareLogic.ACTION_UPLOAD_PROGRESS_CHANGED)) {

        } else if (action.equals(CourseWareLogic.ACTION_SAVE_PIC_STATUS)) {
            // Buttons are shown again in both branches because launchScreenShot hid them before
            // capturing.
            layout.setButtonsVisible(true);
            if (!(Boolean) args[0]) {
                // On failure, a second argument equal to false keeps the save quiet; a missing or
                // true second argument shows the failure toast.
                if (args.length > 1 && !(Boolean) args[1]) {
                    // no need to toast
                } else {
                    showToast(context.getString(R.string.save_image_failed));
                }
            } else {
                FridayUtil.reportLabelEvent("courseware_upload",
                        ConnectionInfoHelper.getInstance().getSubject());
                layout.showUploading();
                // Going through handler means release's removeCallbacksAndMessages cancels an
                // upload that has not started yet.
                handler.postDelayed(() -> startUpload(args), 500);
            }
        } else if (action.equals(CourseWareLogic.ACTION_PRESENTATION)) {
            layout.setRemotePresentationStatus((Boolean) args[0]);
            // The same presentation flag is forwarded to TopLockScreenLogic as its lock-on-top
            // value.
            CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP), args[0]);
        } else if (action.equals(CourseWareLogic.ACTION_EXIT)) {
            layout.release();
            finish();
        } else if (action.equals(CourseWareLogic.ACTION_UPLOAD_SCREEN_SHOT)) {
            handleScreenshotAction();
        } else if (action.equals(CourseWareLogic.ACTION_COLLECT)) {
            layout.showCollecting();
        } else if (action.equals(CourseWareLogic.ACTION_COLLECT_STATUE)) {
            layout.setCollected((Boolean) args[0]);
        }
    }

    /**
     * Receives the whole SAVE_PIC_STATUS array, where index 0 is the success flag, so it needs at
     * least three entries and passes indexes 1 and 2 on.
     */
    private void startUpload(Object[] args) {
        Action action = new Action(CourseWareLogic.ACTION_START_UPLOAD);
        sendAction(action, args[1], args[2]);
    }

    private void loadCourseWare(String url) {
        layout.loadUrl(url);
    }

    @Override
    public View createView() {
        // createView must run before handleIntent, because loadCourseWare and onAction dereference
        // layout.
        registerActions();
        layout = new CourseWarePushLayout(context);
        layout.setScriptListener(this);
        return layout;
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            courseWareUrl = intent.getStringExtra("KEY_COURSE_WARE_URL");
            FLog.info(logTag, "course url: " + courseWareUrl);
            taskId = intent.getStringExtra("KEY_TASK_ID");
            loadCourseWare(courseWareUrl);
        }
        // Posted even when the intent is null, so the block flag is cleared on every call.
        CoreManager.getInstance().postAction(new Action(CourseWareLogic.ACTION_BLOCK), Boolean.valueOf(false));

        connectionToken = ConnectionInfoHelper.getInstance().getHost();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void release() {
        // Pending handler messages are removed first, so no delayed startUpload or toast runs
        // against a released layout.
        handler.removeCallbacksAndMessages(null);
        layout.release();
        removeActions(CourseWareLogic.ACTION_EXIT);
        unregisterActions();
        dismissDialog();
    }

    @Override
    public View getView() {
        return layout;
    }

    /**
     * Exceptions from dismiss are logged rather than thrown, so they cannot escape release.
     */
    private void dismissDialog() {
        try {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            FLog.error(logTag, e.getMessage());
        }
    }

    /**
     * Disables the web view and sends command id 2 carrying a Gson-serialized default
     * ResLoadFinish; the reported time itself is not included.
     */
    @Override
    public void onTimeReported(long time) {
        layout.setWebViewEnabled(false);
        CommonSendMessage message = new CommonSendMessage();
        message.setCommandType((byte) 7);
        message.setCommandId(2);
        message.setJsonString(GsonUtils.toJson(new ResLoadFinish()));
        CommandClient.getInstance().sendMessage(message);
    }

    /**
     * Same as onTimeReported but with command id 1; timeCost is not sent either.
     */
    @Override
    public void onDurationReported(long timeCost) {
        layout.setWebViewEnabled(false);
        CommonSendMessage message = new CommonSendMessage();
        message.setCommandType((byte) 7);
        message.setCommandId(1);
        message.setJsonString(GsonUtils.toJson(new ResLoadFinish()));
        CommandClient.getInstance().sendMessage(message);
    }

    /**
     * Forwards the script's raw string unparsed as command id 3 and leaves the web view enabled.
     */
    @Override
    public void onMessageReceived(String data) {
        CommonSendMessage message = new CommonSendMessage();
        message.setCommandType((byte) 7);
        message.setCommandId(3);

        message.setJsonString(data);
        CommandClient.getInstance().sendMessage(message);
    }

    /**
     * Time of the last screenshot-not-permitted toast, used to throttle repeats.
     */
    private Long lastToastTime = 0L;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // Shows the toast at most once per 2500 ms; requests at t, t+1000 and t+3000
                    // produce toasts for the first and the third only.
                    if (System.currentTimeMillis() - lastToastTime > 2500) {
                        lastToastTime = System.currentTimeMillis();
                        ToastUtils.showToast(context, R.string.screenshot_not_permitted);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Holds the display only weakly, so a delayed launch does not keep a display alive that has
     * already been collected.
     */
    private ScreenshotHandler screenshotHandler = new ScreenshotHandler(this);
    private static class ScreenshotHandler extends Handler {
        private final WeakReference<CourseWarePushDisplay> displayRef;
        ScreenshotHandler(CourseWarePushDisplay display) {
            displayRef = new WeakReference<>(display);
        }

        @Override
        public void handleMessage(Message msg) {
            CourseWarePushDisplay display = displayRef.get();
            if (display != null) {
                display.launchScreenShot();
            }
        }
    }

    private void handleScreenshotAction() {
        if (MirrorLogic.instance.isOnMirror()) {
            //上课节正在镜像时禁止截图上传
            layout.setButtonsVisible(true);
            handler.sendEmptyMessage(1);
            return;
        }

        // After a successful upload, the user must confirm covering it before a new screenshot
        // starts.
        if (uploadedUrl != null) {
            showCoverConfirmDialog();
        } else {
            launchScreenShot();
        }
    }

    private void launchScreenShot() {
        // Hidden while capturing; the ACTION_SAVE_PIC_STATUS branch shows them again.
        layout.setButtonsVisible(false);
        ScreenShotActivity.Companion.start(context, uploadUrl);
    }

    private void showCoverConfirmDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }

        UploadCoverConfirmView dialogView = new UploadCoverConfirmView(context);
        dialogView.setMessage(R.string.upload_confirm_msg);
        dialog = new BaseDialog.Builder(context)
                .setContent(dialogView)
                .setPositiveButton(R.string.cover_uploaded_image, (dialogInterface, i) -> onCoverConfirm(dialogInterface, i))
                .setNegativeButton(R.string.common_cancel, (dialogInterface, i) -> onCoverCancel(dialogInterface, i))
                .create();
        dialog.show();
    }

    private void onCoverConfirm(DialogInterface dialogInterface, int i) {
        // The listener is set before dismissing, so the screenshot launches only after the dialog
        // has actually closed.
        dialog.setOnDismissListener(dialogInterface1 -> onCoverDialogDismissed(dialogInterface1));
        dialogInterface.dismiss();
    }

    private void onCoverDialogDismissed(DialogInterface dialogInterface) {
        dialog.setOnDismissListener(null);
        dialog = null;
        // Launches through the weak-reference handler 100 ms later rather than calling
        // launchScreenShot directly.
        screenshotHandler.sendEmptyMessageDelayed(0, 100);
    }

    private void onCoverCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // uploadedUrl is kept, so the next screenshot request asks for confirmation again.
        dialog = null;
    }

    private void showUploadFailedDialog() {
        if(dialog != null) {
            dialog.dismiss();
        }

        UploadFailedDialogContentView dialogView = new UploadFailedDialogContentView(context);
        dialogView.setIconAndText(R.mipmap.img_upload_failed, R.string.upload_image_failed);
        dialog = new BaseDialog.Builder(context)
                .setContent(dialogView)
                .setPositiveButton(R.string.re_upload_image, (dialogInterface, i) -> onReuploadClick(dialogInterface, i))
                .setNegativeButton(R.string.common_cancel, (dialogInterface, i) -> onUploadFailedCancel(dialogInterface, i))
                .create();
        dialog.show();
    }

    private void onReuploadClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        dialog = null;
        // Retry goes straight to capture, skipping both the mirroring check and the cover
        // confirmation.
        launchScreenShot();
    }

    private void onUploadFailedCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        dialog = null;
    }

    private void setUploadedUrl(String url) {
        // Any open dialog is dismissed once an upload finishes.
        if (dialog != null) {
            dialog.dismiss();
        }
        this.uploadedUrl = url;
    }

    /**
     * This list must match unregisterActions; an action added here but not there stays registered
     * after release.
     */
    private void registerActions() {
        registerActions(actionCallback,
                CourseWareLogic.ACTION_UPLOAD_FINISH,
                CourseWareLogic.ACTION_UPLOAD_PROGRESS_CHANGED,
                CourseWareLogic.ACTION_UPLOAD_FAILED,
                CourseWareLogic.ACTION_SAVE_PIC_STATUS,
                CourseWareLogic.ACTION_PRESENTATION,
                CourseWareLogic.ACTION_EXIT,
                CourseWareLogic.ACTION_UPLOAD_SCREEN_SHOT,
                CourseWareLogic.ACTION_COLLECT,
                CourseWareLogic.ACTION_COLLECT_STATUE);
    }

    private void unregisterActions() {
        removeActions(CourseWareLogic.ACTION_UPLOAD_FINISH,
                CourseWareLogic.ACTION_UPLOAD_PROGRESS_CHANGED,
                CourseWareLogic.ACTION_UPLOAD_FAILED,
                CourseWareLogic.ACTION_SAVE_PIC_STATUS,
                CourseWareLogic.ACTION_PRESENTATION,
                CourseWareLogic.ACTION_EXIT,
                CourseWareLogic.ACTION_UPLOAD_SCREEN_SHOT,
                CourseWareLogic.ACTION_COLLECT,
                CourseWareLogic.ACTION_COLLECT_STATUE);
    }
}
