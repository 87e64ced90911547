/*
 * Shows a screenshot that the server pushes, and lets the student upload it back to the server or
 * collect it. createView registers the action callback, posts ACTION_BLOCK with false and inflates
 * the layout; handleIntent then picks a local cached file or a server URL and builds the upload
 * URL. Clicks arrive from DisplayView through the listener interface and start uploads or
 * collects. Their results come back as CoreManager actions, which handleAction routes. The fields
 * dialog, uploadedPath and presenting are shared between those callbacks, and finish() removes the
 * same actions that createView registered.
 */
package com.renvivex.eclass.client.display;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.logic.RemoteScreenshotLogic;
import com.renvivex.eclass.client.logic.TopLockScreenLogic;
import com.renvivex.eclass.client.model.ResLoadFinish;
import com.renvivex.eclass.client.model.message.CommonSendMessage;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.DialogUtils;
import com.renvivex.eclass.client.utils.GsonUtils;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;
import com.renvivex.eclass.client.utils.StringUtils;
import com.renvivex.eclass.client.utils.dialog.AlertDialog;
import com.renvivex.eclass.client.utils.dialog.IOnClickListener;
import com.renvivex.eclass.client.view.remotescreen.DisplayView;
import com.renvivex.eclass.client.view.remotescreen.IndicatorView;

import java.io.File;

/**
 * Receives upload and collect clicks from DisplayView, because inflateRootView registers this
 * instance as its listener.
 */
public class RemoteScreenShotDisplay extends BaseInteractModuleDisplay implements DisplayView.IOnUploadOrCollectClickedListener {


    private View rootView;
    private IndicatorView indicatorView;
    private DisplayView displayView;
    /**
     * Null until ACTION_UPLOAD_FINISH delivers a URL; once set, it stays set for the life of this
     * display.
     */
    private String uploadedPath;
    /**
     * Taken from the intent and prefixed with the server address when it does not start with
     * "http"; onCollectClicked passes it on as the collect source.
     */
    private String imageUrl;
    /**
     * Set only when the intent carries a non-zero port, so it stays null while upload is disabled.
     */
    private String uploadUrl;
    /**
     * Holds at most one alert at a time: each show method dismisses the previous one before
     * replacing it, and the dialog buttons set the field back to null.
     */
    private Dialog dialog;
    private boolean presenting;

    public RemoteScreenShotDisplay() {
        // Built in the constructor so that the same callback instance exists before createView
        // passes it to registerActions.
        actionCallback = (action, args) -> {
            handleAction(action, args);
        };
    }

    /**
     * Declared below the constructor but assigned inside it; removeActions takes only the action
     * list, not this callback.
     */
    private ActionCallback actionCallback;

    private void handleAction(Action action, Object... args) {
        if (action.equals(RemoteScreenshotLogic.ACTION_STOP)) {
            // Runs before finish() so the view is still present when it is asked to check itself.
            displayView.checkUnsavedChanges();
            finish();
        } else if (action.equals(RemoteScreenshotLogic.ACTION_LOAD_FINISHED)) {
            // The preference flag makes the indicator appear only while the flag is false or
            // absent, so it is normally shown once.
            if (!SharedPreferencesUtil.getBoolean("has_shown_remote_screen_indicator")) {
                indicatorView.setVisibility(View.VISIBLE);
                SharedPreferencesUtil.putBoolean("has_shown_remote_screen_indicator", true);
            }
            // Sent on every load-finished action, whether or not the indicator was shown.
            sendLoadFinishedMessage();
        } else if (action.equals(RemoteScreenshotLogic.ACTION_SAVE_FINISHED)) {
            showToast(context.getString(R.string.remote_screenshot_save_success));
        } else if (action.equals(RemoteScreenshotLogic.ACTION_UPLOAD_FINISH)) {
            // args[0] must be a String (the uploaded URL), otherwise the cast throws.
            onUploadFinished((String) args[0]);
        } else if (action.equals(RemoteScreenshotLogic.ACTION_UPLOAD_FAILED)) {
            showUploadFailedDialog();
        } else if (action.equals(RemoteScreenshotLogic.ACTION_PRESENTATION)) {
            // The flag is kept so onUploadClicked() can refuse uploads during a presentation. The
            // same value is forwarded to the lock-on-top action.
            presenting = (boolean) args[0];
            CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP), args[0]);
        } else if (action.equals(RemoteScreenshotLogic.ACTION_UPLOAD_REPLY)) {
            // args[0] must be a boxed Integer; only the value 1 starts the upload, and any other
            // value leaves the view unchanged.
            int success = (int) args[0];
            if (success == 1) {
                displayView.uploadScreenshot(uploadUrl);
            }
        } else if (action.equals(RemoteScreenshotLogic.ACTION_COLLECT_FINISH)) {
            // ACTION_COLLECT_FINISH passes isStatue false, so a toast follows;
            // ACTION_COLLECT_STATUE passes true and only updates the button.
            onCollectResult((boolean)args[0], false);
        } else if (action.equals(RemoteScreenshotLogic.ACTION_COLLECT_STATUE)) {
            onCollectResult((boolean)args[0], true);
        }
    }

    /**
     * Builds a CommonSendMessage with a fixed command type and id, sets a JSON-serialised
     * ResLoadFinish as its body and sends it through the shared CommandClient.
     */
    private void sendLoadFinishedMessage() {
        CommonSendMessage sendMessage = new CommonSendMessage();
        sendMessage.setCommandType((byte) 6);
        sendMessage.setCommandId(2);
        sendMessage.setJsonString(GsonUtils.toJson(new ResLoadFinish()));
        CommandClient.getInstance().sendMessage(sendMessage);
    }

    /**
     * Must run before handleIntent, which calls displayView without a null check.
     */
    private View inflateRootView() {
        rootView = View.inflate(context, R.layout.remote_screenshot_layout, null);
        indicatorView = (IndicatorView) rootView.findViewById(R.id.remote_screen_indicator_view);
        displayView = (DisplayView) rootView.findViewById(R.id.remote_screen_display_view);
        displayView.setOnUploadClickedListener(this);
        return rootView;
    }

    /**
     * Offers a retry after a failed upload; retrying sets the uploading state and sends to the
     * same uploadUrl.
     */
    private void showUploadFailedDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clears the uploading state first, so the view stops showing progress while the dialog is
        // open.
        displayView.setUploadingState(false);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.upload_image_failed)
                .setActionText(R.string.re_upload_image, context.getResources().getColor(R.color.primary))
                .setCancelText(R.string.common_cancel)
                .setClickListener(new IOnClickListener() {
                    @Override
                    public void onActionClick(AlertDialog dialog) {
                        dialog.dismiss();
                        // Clearing the field stops later show methods and finish() from dismissing
                        // a dialog that is already closed.
                        RemoteScreenShotDisplay.this.dialog = null;
                        displayView.setUploadingState(true);
                        displayView.uploadScreenshot(uploadUrl);
                    }

                    @Override
                    public void onCancelClick(AlertDialog dialog) {
                        dialog.dismiss();
                        RemoteScreenShotDisplay.this.dialog = null;
                    }
                })
                .build();
        dialog.show();
    }

    @Override
    public int getType() {
        // Returns the same value as StudentMutualScoreDisplay.getType().
        return 2;
    }

    @Override
    public View createView() {
        // Actions are registered before ACTION_BLOCK is posted and before the view is inflated.
        registerActions();
        CoreManager.getInstance().postAction(new Action(RemoteScreenshotLogic.ACTION_BLOCK), false);
        return inflateRootView();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            imageUrl = intent.getStringExtra("imgUrl");
            // The "spfKey" extra names a preference that holds a local file path; an existing file
            // there takes priority over imgUrl.
            String path = SharedPreferencesUtil.getString(intent.getStringExtra("spfKey"));
            if (!StringUtils.isBlank(path) && new File(path).exists()) {
                displayView.loadImage(path);
            } else if (imageUrl != null) {
                if (!imageUrl.startsWith("http")) {
                    imageUrl = "http://" + CommandClient.getInstance().getServerAddress() + ":" + imageUrl;
                }
                displayView.loadImage(imageUrl);
            }
            int port = intent.getIntExtra("port", 0);
            if (port == 0) {
                displayView.setUploadEnabled(false);
            } else {
                displayView.setUploadEnabled(true);
                uploadUrl = "http://" + CommandClient.getInstance().getServerAddress() + ":" + port + "/upload";
            }
            // Posted only after the image and uploadUrl have been set.
            CoreManager.getInstance().postAction(new Action(RemoteScreenshotLogic.ACTION_CHECK_COLLECT));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // displayView is null if createView has not run yet.
        if (displayView != null) {
            displayView.resetToolBar();
        }
    }

    @Override
    public void release() {
        // Only dismisses the dialog; unlike finish(), it leaves the registered actions in place.
        if (dialog != null) {
            try {
                // Any Throwable from dismiss is ignored, so release never fails because of the
                // dialog.
                dialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void finish() {
        // The actions are removed after super.finish(), so later posts of these actions no longer
        // reach handleAction.
        super.finish();
        unregisterActions();
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
        }
    }

    private void registerActions() {
        // Ten actions are registered here; the list in unregisterActions must stay identical, or
        // actions would stay registered after finish().
        registerActions(actionCallback
                , RemoteScreenshotLogic.ACTION_STOP
                , RemoteScreenshotLogic.ACTION_UPLOAD_REPLY
                , RemoteScreenshotLogic.ACTION_LOAD_FINISHED
                , RemoteScreenshotLogic.ACTION_SAVE_FINISHED
                , RemoteScreenshotLogic.ACTION_UPLOAD_FINISH
                , RemoteScreenshotLogic.ACTION_UPLOAD_FAILED
                , RemoteScreenshotLogic.ACTION_PRESENTATION
                , RemoteScreenshotLogic.ACTION_COLLECT_FINISH
                , RemoteScreenshotLogic.ACTION_CHECK_COLLECT
                , RemoteScreenshotLogic.ACTION_COLLECT_STATUE
        );
    }

    private void unregisterActions() {
        // Mirrors the registerActions list entry for entry.
        removeActions(RemoteScreenshotLogic.ACTION_STOP
                , RemoteScreenshotLogic.ACTION_UPLOAD_REPLY
                , RemoteScreenshotLogic.ACTION_LOAD_FINISHED
                , RemoteScreenshotLogic.ACTION_SAVE_FINISHED
                , RemoteScreenshotLogic.ACTION_UPLOAD_FINISH
                , RemoteScreenshotLogic.ACTION_UPLOAD_FAILED
                , RemoteScreenshotLogic.ACTION_PRESENTATION
                , RemoteScreenshotLogic.ACTION_COLLECT_FINISH
                , RemoteScreenshotLogic.ACTION_CHECK_COLLECT
                , RemoteScreenshotLogic.ACTION_COLLECT_STATUE
        );
    }

    @Override
    public void onUploadClicked() {
        // presenting is updated only by ACTION_PRESENTATION, so uploads stay refused until a later
        // action sets it to false.
        if (presenting) {
            DialogUtils.INSTANCE.showAlert(context, R.string.upload_refused_cause_presentation_ongoing);
            return;
        }
        // After one successful upload, the user must confirm before the server copy is replaced.
        if (uploadedPath != null) {
            showCoverDialog();
        } else {
            displayView.setUploadingState(true);
            displayView.uploadScreenshot(uploadUrl);
        }
    }

    @Override
    public void onCollectClicked() {
        // The collecting state is set before the request, so the button reflects progress at once.
        displayView.setCollectingState(true);
        displayView.collectScreenshot(imageUrl);
    }


    /**
     * Asks for confirmation before an upload replaces the image already uploaded; confirming
     * starts the same upload as a first-time click.
     */
    private void showCoverDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.uploaded_image_will_be_replace)
                .setMessage(R.string.uploaded_image_will_be_replace_msg)
                .setActionText(R.string.cover_uploaded_image, context.getResources().getColor(R.color.primary))
                .setCancelText(R.string.common_cancel)
                .setClickListener(new IOnClickListener() {
                    @Override
                    public void onActionClick(AlertDialog dialog) {
                        dialog.dismiss();
                        RemoteScreenShotDisplay.this.dialog = null;
                        displayView.setUploadingState(true);
                        displayView.uploadScreenshot(uploadUrl);
                    }

                    @Override
                    public void onCancelClick(AlertDialog dialog) {
                        dialog.dismiss();
                        RemoteScreenShotDisplay.this.dialog = null;
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Dismisses any open dialog, records the URL, shows the success state and shows two toasts one
     * second apart.
     */
    private void onUploadFinished(String url) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Keeping the returned URL makes the next onUploadClicked() ask before overwriting.
        uploadedPath = url;
        displayView.showUploadSuccess();
        showToast(context.getResources().getString(R.string.upload_image_success));
        // View.postDelayed runs the Runnable on the UI thread after 1000 ms, as long as the view
        // stays attached.
        displayView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showToast(context.getResources().getString(R.string.remote_screenshot_save_success));
            }
        }, 1000);
    }

    /**
     * Updates the button in every case; a toast appears only when isStatue is false:
     * collect_success for true, remote_collect_failed for false.
     */
    private void onCollectResult(boolean result, boolean isStatue) {
        displayView.updateCollectButton(result);
        if (result && !isStatue){
            showToast(context.getResources().getString(R.string.collect_success));
        } else if (!result && !isStatue){
            showToast(context.getResources().getString(R.string.remote_collect_failed));
        }
    }
}
