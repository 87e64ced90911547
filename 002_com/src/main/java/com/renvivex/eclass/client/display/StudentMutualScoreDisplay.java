/*
 * Shows an image for student mutual scoring, together with a score control, and reacts to results
 * from the logic layer. createView registers four actions, posts ACTION_BLOCK with false and
 * creates the score view. handleIntent picks a cached local image or a server URL, sets the
 * receiver, restores the score stored under a preference key and then shows a start tip. When
 * ACTION_UPLOAD_FINISH arrives, the score is sent and saved under that same key;
 * ACTION_UPLOAD_FAILED offers a retry. One dialog field is shared by the tip and retry dialogs,
 * and each show method dismisses the previous dialog before replacing it.
 */
package com.renvivex.eclass.client.display;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.logic.StudentMutualScoreLogic;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;
import com.renvivex.eclass.client.utils.dialog.AlertDialog;
import com.renvivex.eclass.client.utils.dialog.IOnClickListener;
import com.renvivex.eclass.client.view.StudentMutualScoreView;

import java.io.File;

public class StudentMutualScoreDisplay extends BaseInteractModuleDisplay {

    private StudentMutualScoreView scoreView;
    private Dialog dialog;
    /**
     * Holds a preference key, not a score; it is used both to read and to write the stored score.
     */
    private String cachedScore;

    public StudentMutualScoreDisplay() {
        // Assigned here so that the callback exists before createView calls registerActions.
        actionCallback = this::handleAction;
    }

    @Override
    public int getType() {
        // Returns the same value as RemoteScreenShotDisplay.getType().
        return 2;
    }

    @Override
    public View createView() {
        registerActions();
        // ACTION_BLOCK is posted with false after the actions are registered.
        CoreManager.getInstance().postAction(new Action(StudentMutualScoreLogic.ACTION_BLOCK), false);
        scoreView = new StudentMutualScoreView(context);
        return scoreView;
    }

    @Override
    public void handleIntent(Intent intent) {
        // The extra names a preference that holds a local path; an existing file there takes
        // priority over the URL.
        String picturePath = SharedPreferencesUtil.getString(intent.getStringExtra("mutual_score_cached_image"));
        String imgUrl = intent.getStringExtra("key_picture_url");
        if (!TextUtils.isEmpty(picturePath) && new File(picturePath).exists()) {
            scoreView.showImage(picturePath);
        } else if (!TextUtils.isEmpty(imgUrl)) {
            if (imgUrl.startsWith("http")) {
                scoreView.showImage(imgUrl);
            } else {
                imgUrl = "http://" + CommandClient.getInstance().getServerAddress() + ":" + imgUrl;
                scoreView.showImage(imgUrl);
            }
        }
        scoreView.setReceiverId(intent.getStringExtra("key_receiver_id"));
        cachedScore = intent.getStringExtra("mutual_score_cached_score");
        // Restores the score saved by an earlier ACTION_UPLOAD_FINISH under the same key.
        scoreView.setScore(SharedPreferencesUtil.getInt(cachedScore));
        // Shown on every intent, after the image and score are set.
        showTipDialog();

    }

    @Override
    public void onPause() {
        super.onPause();
        // The toolbar is reset and any open dialog closed whenever the display pauses.
        scoreView.resetToolBar();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void handleAction(Action action, Object... args) {
        if (action.equals(StudentMutualScoreLogic.ACTION_FINISH)) {
            finish();
        } else if (action.equals(StudentMutualScoreLogic.ACTION_SAVE_FINISHED)) {
            showToast(context.getString(R.string.mutual_score_save_img_success));
        } else if (action.equals(StudentMutualScoreLogic.ACTION_UPLOAD_FINISH)) {
            // Closes any open dialog, then sends the score, then stores it so a later intent with
            // the same key restores it.
            if (dialog != null) {
                dialog.dismiss();
            }
            scoreView.sendScore();

            SharedPreferencesUtil.putInt(cachedScore, scoreView.getScore());

        } else if (action.equals(StudentMutualScoreLogic.ACTION_UPLOAD_FAILED)) {
            // Returns the view to idle before offering a retry.
            scoreView.showUploadIdle();
            showUploadFailedDialog();
        }
    }

    private void showTipDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Sets only an action button, no cancel text.
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.homework_mutual_score)
                .setMessage(R.string.homework_mutual_score_tip)
                .setActionText(R.string.start, context.getResources().getColor(R.color.primary))
                .setClickListener(new IOnClickListener() {
                    @Override
                    public void onActionClick(AlertDialog dialog) {
                        StudentMutualScoreDisplay.this.dialog.dismiss();
                        StudentMutualScoreDisplay.this.dialog = null;
                    }

                    @Override
                    public void onCancelClick(AlertDialog dialog) {
                        StudentMutualScoreDisplay.this.dialog.dismiss();
                        StudentMutualScoreDisplay.this.dialog = null;
                    }
                })
                .build();
        dialog.show();
    }


    private void showUploadFailedDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.upload_image_failed)
                .setActionText(R.string.re_upload_image, context.getResources().getColor(R.color.primary))
                .setCancelText(R.string.common_cancel)
                .setClickListener(new IOnClickListener() {
                    @Override
                    public void onActionClick(AlertDialog dialog) {
                        // The retry upload starts before the dialog is dismissed and the field
                        // cleared.
                        scoreView.uploadImage();
                        StudentMutualScoreDisplay.this.dialog.dismiss();
                        StudentMutualScoreDisplay.this.dialog = null;
                    }

                    @Override
                    public void onCancelClick(AlertDialog dialog) {
                        StudentMutualScoreDisplay.this.dialog.dismiss();
                        StudentMutualScoreDisplay.this.dialog = null;
                    }
                })
                .build();
        dialog.show();
    }

    @Override
    public void release() {
        // Here the actions are removed in release(), whereas RemoteScreenShotDisplay removes them
        // in finish().
        unregisterActions();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public View getView() {
        return scoreView;
    }

    /**
     * Declared below the constructor but assigned there; it is the instance passed to
     * registerActions.
     */
    private ActionCallback actionCallback;

    private void registerActions() {
        // These four actions must match the removeActions list exactly.
        registerActions(actionCallback
                , StudentMutualScoreLogic.ACTION_FINISH
                , StudentMutualScoreLogic.ACTION_SAVE_FINISHED
                , StudentMutualScoreLogic.ACTION_UPLOAD_FINISH
                , StudentMutualScoreLogic.ACTION_UPLOAD_FAILED
        );
    }

    private void unregisterActions() {
        removeActions(StudentMutualScoreLogic.ACTION_FINISH
                , StudentMutualScoreLogic.ACTION_SAVE_FINISHED
                , StudentMutualScoreLogic.ACTION_UPLOAD_FINISH
                , StudentMutualScoreLogic.ACTION_UPLOAD_FAILED
        );
    }
}
