/*
 * Drives the student side of a mutual-scoring session. Command type 19 messages arriving as
 * ACTION_RECEIVE open the scoring or result display, end the session or toggle the top lock
 * screen. Save and upload actions write a rendered image into the DCIM folder on a fresh thread
 * through saveBitmapToFile. Uploads are also guarded by a 30-second Timer that cancels the call
 * and deletes the file if ACTION_UPLOAD_FINISH does not arrive first. The per-task
 * SharedPreferences keys built in initSPKeys are shared by the start, end and upload paths, so a
 * 501 message must be handled before the others use them.
 */
package com.renvivex.eclass.client.logic;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.StudentMutualScoreDisplay;
import com.renvivex.eclass.client.display.StudentMutualScoreResultDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.helper.FileUploadHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.StudentMutualScoreLockUnlockRequest;
import com.renvivex.eclass.client.model.StudentMutualScoreShowResultRequest;
import com.renvivex.eclass.client.model.StudentMutualScoreStartRequest;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class StudentMutualScoreLogic extends BlockableLogic {
    private static final String TAG = "StudentMutualScoreLogic";
    public static final String CONTEXT_ACTION = "com.renvivex.eclass.client.StudentMutualScoreService";

    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_FINISH = TAG + "_finish";
    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_SAVE = TAG + "_save";
    public static final String ACTION_SAVE_FINISHED = TAG + "_save_finished";
    public static final String ACTION_LOAD_FINISHED = TAG + "_load_finished";
    public static final String ACTION_UPLOAD = TAG + "_upload";
    public static final String ACTION_UPLOAD_FAILED = TAG + "_upload_failed";
    public static final String ACTION_UPLOAD_FINISH = TAG + "_upload_finish";

    public static final String KEY_COMMAND_ID = "key_command_id";
    public static final String KEY_PICTURE_URL = "key_picture_url";

    /**
     * Images land in a MutualScore folder under the public DCIM directory; the constructor creates
     * it so later createNewFile calls have a parent directory.
     */
    private String savedImageDirPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + "/EasiClass/MutualScore/";
    /**
     * Fixed preference keys that remember which per-task keys were last used, so initSPKeys can
     * tell when a new task replaces an old one.
     */
    private static final String KEY_SCORE_SP_KEY = "key_score_sp_key";
    private static final String KEY_SCORED_IMAGE_SP_KEY = "key_scored_image_sp_key";

    private String scoreSPKey;
    private String scoredImageSPKey;
    /**
     * Path of the file being uploaded; the timeout task reads it to delete that file when the
     * upload times out.
     */
    private String uploadingFile;
    /**
     * Handle of the upload in progress; it is cancelled on timeout and on ACTION_LOAD_FINISHED.
     */
    private FileUploadHelper.IHttpCall uploadCall;
    private Timer timer;


    public StudentMutualScoreLogic(CoreManager coreManager) {
        // Hands every action name this logic answers to BlockableLogic, including the result
        // actions it posts to itself later.
        super(coreManager, ACTION_BLOCK, ACTION_FINISH, ACTION_RECEIVE, ACTION_SAVE, ACTION_SAVE_FINISHED,
                ACTION_LOAD_FINISHED, ACTION_UPLOAD, ACTION_UPLOAD_FAILED, ACTION_UPLOAD_FINISH);

        File dir = new File(savedImageDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... extras) {
        if (action.equals(ACTION_RECEIVE)) {
            CommandMessage sourceMessage = (CommandMessage) extras[0];
            // Only command type 19 belongs to mutual scoring; other types received through the
            // same action are ignored.
            if (sourceMessage.getCommandType() == 19) {
                handleReceivedMessage(sourceMessage);
            }

        } else if (action.equals(ACTION_LOAD_FINISHED)) {
            // A finished load stops any upload still in flight before the action is forwarded.
            if (null != uploadCall) {
                uploadCall.cancel();
            }
            notifyForeGround(action, extras);

        } else if (action.equals(ACTION_UPLOAD)) {
            // The save runs on a background thread, and the callback arms the timeout before
            // creating the call, so a call that never answers still ends in ACTION_UPLOAD_FAILED
            // after 30 s. The saved path is recorded under the task's image key so that a later
            // task can delete this file.
            saveBitmapToFile((SaveFileRunnable) extras[0], (ISaveFileCallback) (String saveFilePath) -> {
                startUploadTimer();
                this.uploadingFile = saveFilePath;
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", 0);
                uploadCall = FileUploadHelper.getInstance().createHttpCall(saveFilePath,
                        0,
                        params,
                        new Action(ACTION_UPLOAD_FINISH),
                        new Action(""));
                SharedPreferencesUtil.putString(scoredImageSPKey, uploadingFile);
            });

        } else if (action.equals(ACTION_UPLOAD_FINISH)) {
            // Extras are read as [0] local file path, [1] success flag and optionally [2] a
            // message id; the timer is stopped first so the timeout cannot report failure for a
            // finished upload.
            cancelUploadTimer();
            boolean success = (boolean) extras[1];
            if (success) {
                // The message id is present only on some results; when it is, a photo-replace
                // request is sent back over the command socket.
                if (extras.length >= 3) {
                    String messageId = (String) extras[2];
                    CommandClient.getInstance().sendMessage(MessageUtil.createPhotoReplaceRequest(messageId));
                }

                // 通知相册更新
                MediaScannerConnection.scanFile(EClassModule.getContext(), new String[]{(String) extras[0]}, null, null);
                notifyForeGround(action, extras);

            } else {
                // On failure the local image is removed and a bare ACTION_UPLOAD_FAILED is posted,
                // without the extras.
                File file = new File((String) extras[0]);
                if (file.exists()) {
                    file.delete();
                }
                notifyForeGround(new Action(ACTION_UPLOAD_FAILED));
            }

        } else if (action.equals(ACTION_SAVE)) {
            // Plain save: once the file is written it is scanned so it shows in the gallery, then
            // the foreground is told the save finished.
            saveBitmapToFile((SaveFileRunnable) extras[0], (ISaveFileCallback) (String saveFilePath) -> {
                // 通知相册更新
                MediaScannerConnection.scanFile(EClassModule.getContext(), new String[]{saveFilePath}, null, null);
                notifyForeGround(new Action(ACTION_SAVE_FINISHED));
            });

        }
    }

    /**
     * Dispatches on command id: 501 opens the scoring display, 502 ends the session, 503 opens the
     * result display and 504 sets the top lock; any other id is only logged.
     */
    private void handleReceivedMessage(CommandMessage sourceMessage) {
        int commandId = sourceMessage.getCommandId();
        Log.i(TAG, "handleReceivedMessage: " + commandId + " ; " + (int) sourceMessage.getCommandType());
        if (commandId == 501) {
            StudentMutualScoreStartRequest request = (StudentMutualScoreStartRequest) sourceMessage;
            // The keys must be set before they go into the bundle, since the display receives the
            // key names rather than the cached values.
            initSPKeys(request.getTaskId());
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_COMMAND_ID, commandId);
            bundle.putString(KEY_PICTURE_URL, request.getPictureUrl());
            bundle.putString("mutual_score_cached_score", scoreSPKey);
            bundle.putString("mutual_score_cached_image", scoredImageSPKey);
            bundle.putString("key_receiver_id", request.getReceiverId());
            DisplayContextHelper.getInstance().startDisplay(
                    EClassModule.getContext(),
                    bundle,
                    StudentMutualScoreDisplay.class);

        } else if (commandId == 502) {
            // Ending the session drops the cached score and image-path entries for the current
            // task before the display is told to finish.
            SharedPreferencesUtil.remove(scoreSPKey);
            SharedPreferencesUtil.remove(scoredImageSPKey);
            notifyForeGround(new Action(ACTION_FINISH));

        } else if (commandId == 503) {
            StudentMutualScoreShowResultRequest request = (StudentMutualScoreShowResultRequest) sourceMessage;
            Bundle bundle = new Bundle();
            bundle.putInt(KEY_COMMAND_ID, commandId);
            bundle.putString(KEY_PICTURE_URL, request.getPictureUrl());
            bundle.putInt("key_score", request.getStar());
            bundle.putString("key_remark_url", request.getRemarkUrl());
            bundle.putString("key_remark_name", request.getRemarkName());
            DisplayContextHelper.getInstance().startDisplay(
                    EClassModule.getContext(),
                    bundle,
                    StudentMutualScoreResultDisplay.class);

        } else if (commandId == 504) {
            StudentMutualScoreLockUnlockRequest request = (StudentMutualScoreLockUnlockRequest) sourceMessage;
            // The lock flag is true only when isEvaluating() returns 1, so 0 posts false; the
            // second extra is always true.
            CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP),
                    request.isEvaluating() == 1, true);
        }
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    /**
     * Builds per-task keys from user id and task id, e.g. user "u1" and task "t9" give
     * "u1_t9_mutual_score_value" and "u1_t9_mutual_score". When the same task comes back nothing
     * is removed, so its cached values survive; when the task differs, the previous entries are
     * dropped.
     */
    private void initSPKeys(String taskId) {
        scoreSPKey = UserHelper.getInstance().getId() + "_" + taskId + "_mutual_score_value";
        scoredImageSPKey = UserHelper.getInstance().getId() + "_" + taskId + "_mutual_score";

        String cachedScoreKey = SharedPreferencesUtil.getString(KEY_SCORE_SP_KEY);
        String cachedScoredImageKey = SharedPreferencesUtil.getString(KEY_SCORED_IMAGE_SP_KEY);
        if (!scoreSPKey.equals(cachedScoreKey)) {
            SharedPreferencesUtil.putString(KEY_SCORE_SP_KEY, scoreSPKey);
            if (!TextUtils.isEmpty(cachedScoreKey)) {
                SharedPreferencesUtil.remove(cachedScoreKey);
            }
        }

        if (!scoredImageSPKey.equals(cachedScoredImageKey)) {
            SharedPreferencesUtil.putString(KEY_SCORED_IMAGE_SP_KEY, scoredImageSPKey);
            if (!TextUtils.isEmpty(cachedScoredImageKey)) {
                // The old image key holds a file path written by the upload path, so that file is
                // deleted before its entry is removed.
                String cachedFilePath = SharedPreferencesUtil.getString(cachedScoredImageKey);
                File file = new File(cachedFilePath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                SharedPreferencesUtil.remove(cachedScoredImageKey);
            }
        }
    }

    /**
     * Cancelling first keeps at most one pending timeout; the task runs on the Timer's own thread
     * after 30000 ms.
     */
    private void startUploadTimer() {
        cancelUploadTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (null != uploadCall) {
                    uploadCall.cancel();
                }
                if (uploadingFile != null) {
                    File file = new File(uploadingFile);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                notifyForeGround(new Action(ACTION_UPLOAD_FAILED));
            }
        }, 30000);
    }

    /**
     * Nulling the field lets startUploadTimer and ACTION_UPLOAD_FINISH call this repeatedly
     * without effect.
     */
    private void cancelUploadTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    private void saveBitmapToFile(SaveFileRunnable runnable, ISaveFileCallback callback) {
        // File names come from the current time in milliseconds, e.g. a clock reading of 42 gives
        // mutual_score_42.jpg in the DCIM folder.
        String fileName = "mutual_score_" + System.currentTimeMillis();
        final String path = savedImageDirPath + fileName + ".jpg";
        File file = new File(path);
        try {
            // An empty file is created on the caller's thread; an IOException is only printed and
            // the write still goes ahead.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The runnable writes to the path and the callback follows on the same new thread, so
        // callbacks do not run on the caller's thread.
        new Thread() {
            @Override
            public void run() {
                runnable.exec(path);

                if (null != callback) {
                    callback.onSaveFileFinished(path);
                }
            }
        }.start();
    }

    /**
     * Only exec(path) is called here; this class never calls the inherited run().
     */
    public interface SaveFileRunnable extends Runnable {
        void exec(String path);
    }

    /**
     * Called after exec returns, with the same path that was written.
     */
    public interface ISaveFileCallback {
        void onSaveFileFinished(String filePath);
    }
}
