/*
 * Runs the client side of a remote screenshot session. Socket command messages arrive as
 * ACTION_RECEIVE and, by command id, open the screenshot display, stop it, toggle presentation or
 * forward an upload reply. Foreground actions save an image to a public DCIM folder on a worker
 * thread and then scan it into the media store, upload it under a 30-second timer, or upload it
 * remotely and then post a JSON collect request. Command 501 sets taskId and mSpfKey, which later
 * uploads, collect and favourite checks read, so a session's start command must come before those
 * actions.
 */
package com.renvivex.eclass.client.logic;

import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;

import com.google.gson.Gson;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.RemoteScreenShotDisplay;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.helper.FileUploadHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.http.CheckFavoriteResponse;
import com.renvivex.eclass.client.model.http.CollectResponse;
import com.renvivex.eclass.client.model.http.ScreenShotCollectRequest;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.remotescreen.StartRemoteScreenRequest;
import com.renvivex.eclass.client.model.message.remotescreen.UploadImageReply;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Registers its action names with the base class and receives them through handleUnBlockAction;
 * ACTION_BLOCK is reported as the block action.
 */
public class RemoteScreenshotLogic extends BlockableLogic {
    private static final String TAG = RemoteScreenshotLogic.class.getSimpleName();
    /**
     * Each action name is prefixed with the class's simple name to keep it apart from actions of
     * other logic classes sharing the same core manager.
     */
    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_START = TAG + "_start";
    public static final String ACTION_STOP = TAG + "_stop";
    public static final String ACTION_SAVE = TAG + "_save";
    public static final String ACTION_BLOCK = TAG + "_block";
    public static final String ACTION_SAVE_FINISHED = TAG + "_save_finished";
    public static final String ACTION_LOAD_FINISHED = TAG + "_load_finished";
    public static final String ACTION_UPLOAD = TAG + "_upload";
    public static final String ACTION_COLLECT = TAG + "_collect";
    public static final String ACTION_UPLOAD_REQUEST = TAG + "_upload_request";
    public static final String ACTION_UPLOAD_REPLY = TAG + "_upload_reply";
    public static final String ACTION_PRESENTATION = TAG + "_presentation";
    public static final String ACTION_UPLOAD_FINISH = TAG + "_upload_finish";
    public static final String ACTION_COLLECT_FINISH = TAG + "_collect_finish";
    public static final String ACTION_COLLECT_STATUE = TAG + "_collect_statue";
    public static final String ACTION_REMOTE_UPLOAD_FINISHED = TAG + "action_remote_upload_finished";
    public static final String ACTION_REMOTE_UPLOAD_PROGRESS_CHANGED = TAG + "_remote_upload_progress_changed";
    public static final String ACTION_CHECK_COLLECT = TAG + "check_collect";
    public static final String ACTION_UPLOAD_FAILED = TAG + "_upload_failed";
    public static final String ACTION_UPLOAD_PROGRESS_CHANGED = TAG + "_upload_progress_changed";
    /**
     * Folder for every saved screenshot; the constructor creates it and each save adds a
     * millisecond-stamped jpg file inside it.
     */
    private String mScreenFolderPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + "/EasiClass/RemoteScreen/";
    /**
     * Handle of the upload in flight; it is cancelled when the foreground reports a load finished
     * or when the upload timer fires.
     */
    private FileUploadHelper.IHttpCall mUploadCall;
    /**
     * Preference key built on command 501 as userId_taskId_screen_shot; it stores the path being
     * uploaded and is removed on command 502.
     */
    private String mSpfKey;
    /**
     * Path of the file last handed to upload, read by the timeout task so it can delete a file
     * that never finished uploading.
     */
    private String mUploadingFile;
    private Gson mGson = new Gson();
    /**
     * Pending upload timeout; at most one exists because startUploadTimer cancels the previous one
     * first.
     */
    private Timer mTimer;

    /**
     * Task id from command 501, sent as both resource id and source id and used as the tag of
     * remote upload calls.
     */
    private String taskId;
    private Calendar cal = Calendar.getInstance();
    /**
     * Shared client for collect and favourite requests, limited to 3-second read and write
     * timeouts.
     */
    private OkHttpClient mOkHttpClient;

    private static final MediaType TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final String sVersionCode = SystemUtil.getVersionName(EClassModule.getContext());
    /**
     * Both type codes are sent unchanged in the collect request body.
     */
    private final int PHOTO_SOURCE_TYPE = 2;
    private final int SOURCE_TYPE = 2;
    /**
     * Relative endpoint paths, appended to EClassModule.classHost() when a request is built.
     */
    private final String COLLECT_URL =  "api/resource/v1/student/collection/interact";
    private final String CHECK_FAVORITE =  "api/resource/v1/student/collection/check/exists";
    public RemoteScreenshotLogic(CoreManager manager) {
        // The action list passed here names the actions this logic receives.
        super(manager,  ACTION_BLOCK, ACTION_RECEIVE, ACTION_START, ACTION_STOP, ACTION_LOAD_FINISHED, ACTION_SAVE, ACTION_SAVE_FINISHED,
                ACTION_UPLOAD, ACTION_UPLOAD_FINISH, ACTION_UPLOAD_FAILED, ACTION_UPLOAD_REQUEST, ACTION_UPLOAD_REPLY, ACTION_PRESENTATION, ACTION_UPLOAD_PROGRESS_CHANGED, ACTION_COLLECT,
                ACTION_REMOTE_UPLOAD_FINISHED, ACTION_REMOTE_UPLOAD_PROGRESS_CHANGED);
        // Creating the folder up front lets createNewFile in saveBitmapToFile succeed on the first
        // save.
        File dir = new File(mScreenFolderPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mOkHttpClient = new OkHttpClient.Builder()
                .writeTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build();
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... params) {
        if (action.equals(ACTION_RECEIVE)) {
            handleReceiveAction((CommandMessage) params[0]);
        } else if (action.equals(ACTION_LOAD_FINISHED)) {
            // Cancels any upload still running before forwarding the load result to the
            // foreground.
            if (mUploadCall != null) {
                mUploadCall.cancel();
            }
            notifyForeGround(action, params);
        } else if (action.equals(ACTION_SAVE)) {
            saveBitmapToFile((SaveFileRunnable) params[0], new ISaveFileCallback() {
                @Override
                public void onSaveFileFinished(String filePath) {
                    // Scanning adds the new file to the media store so gallery apps can list it,
                    // then the foreground is told the save finished.
                    MediaScannerConnection.scanFile(EClassModule.getContext(), new String[] { filePath },
                            null, null);
                    notifyForeGround(new Action(ACTION_SAVE_FINISHED));
                }
            });
        } else if (action.equals(ACTION_UPLOAD)) {
            // params[2] and params[3] name the actions the upload call posts on finish and on
            // failure; params[1] is not read here.
            upload((SaveFileRunnable) params[0], (String) params[2], (String) params[3]);
        } else if (action.equals(ACTION_COLLECT)) {
            // The remote upload's result returns to this method as ACTION_REMOTE_UPLOAD_FINISHED
            // or its progress action.
            uploadToRemote((SaveFileRunnable) params[0], ACTION_REMOTE_UPLOAD_FINISHED, ACTION_REMOTE_UPLOAD_PROGRESS_CHANGED);
        } else if (action.equals(ACTION_UPLOAD_FINISH)) {
            // The timeout is cancelled first so it cannot post a failure after a real result has
            // arrived.
            cancelUploadTimer();
            if ((Boolean) params[1]) {
                //上传成功
                if (params.length >= 3) {
                    // When a third parameter is present, it is sent to the peer in a photo-replace
                    // request before the local file is scanned.
                    CommandClient.getInstance().sendMessage(MessageUtil.createPhotoReplaceRequest((String) params[2]));
                }
                MediaScannerConnection.scanFile(EClassModule.getContext(), new String[] { (String) params[0] },
                        null, null);
                notifyForeGround(action, params);
            } else {
                //上传失败
                File file = new File((String) params[0]);
                // A failed upload leaves no local copy; the file is deleted before the failure is
                // reported.
                if (file.exists()) {
                    file.delete();
                }
                notifyForeGround(new Action(ACTION_UPLOAD_FAILED));
            }
        } else if (action.equals(ACTION_UPLOAD_REQUEST)) {
            // An upload request from the peer is answered only with an acknowledgement message.
            CommandClient.getInstance().sendMessage(MessageUtil.createAckMessage());
        } else if (action.equals(ACTION_UPLOAD_PROGRESS_CHANGED)) {
            notifyForeGround(action, params);
        } else if (action.equals(ACTION_CHECK_COLLECT)) {
            // Nothing is done for a collect check request.
        } else if (action.equals(ACTION_REMOTE_UPLOAD_FINISHED)) {
            // Collect runs only when the upload succeeded and more than three parameters arrived,
            // using params[2] as the resource URL; a successful result with exactly three
            // parameters is still reported as a failed collect.
            if ((Boolean) params[1] && params.length > 3) {
                collect((String) params[2]);
            } else {
                notifyForeGround(new Action(ACTION_COLLECT_FINISH), false);
            }
        }
    }

    /**
     * Saves the image, then starts the timeout, records the path, creates the upload call and
     * persists the path under mSpfKey, all on the saving worker thread.
     */
    private void upload(SaveFileRunnable saveFileRunnable, String finishAction, String failAction) {
        saveBitmapToFile(saveFileRunnable, new ISaveFileCallback() {
            @Override
            public void onSaveFileFinished(String filePath) {
                // The timer is started before mUploadCall is replaced, so the timeout task checks
                // it for null before cancelling.
                startUploadTimer();
                mUploadingFile = filePath;
                mUploadCall = FileUploadHelper.getInstance().createCall(filePath, 0,
                        new Action(finishAction), new Action(failAction));
                // The same key is handed to the display in the 501 bundle, so the display can look
                // up the path stored here.
                SharedPreferencesUtil.putString(mSpfKey, mUploadingFile);
            }
        });
    }

    private void uploadToRemote(SaveFileRunnable saveFileRunnable, String successAction, String failAction) {
        saveBitmapToFile(saveFileRunnable, new ISaveFileCallback() {
            @Override
            public void onSaveFileFinished(String filePath) {
                // The call is tagged with taskId and given the current screen width and height
                // along with the file.
                FileUploadHelper.getInstance()
                        .createQiniuCall(filePath, new Action(successAction), new Action(failAction), SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight()).setTag(taskId);

            }
        });
    }

    /**
     * Posts the uploaded image as a collected resource and waits for the response on the calling
     * thread. It reports ACTION_COLLECT_FINISH true only when HTTP succeeds, the code is 0 and
     * data.success is true. Non-2xx responses, non-zero codes and IOExceptions report false.
     */
    private void collect(String resourceUrl) {
        ScreenShotCollectRequest collectRequest = new ScreenShotCollectRequest();
        collectRequest.setResourceUrl(resourceUrl);
        collectRequest.setResourceId(taskId);
        collectRequest.setResourceName(getResourceName());
        collectRequest.setTeacherId(ConnectionInfoHelper.getInstance().getHost());
        collectRequest.setSourceId(taskId);
        collectRequest.setSourceType(PHOTO_SOURCE_TYPE);
        collectRequest.setResourceType(SOURCE_TYPE);
        collectRequest.setSubjectCode(ConnectionInfoHelper.getInstance().getSubjectCode());
        RequestBody body = RequestBody.create(TYPE, mGson.toJson(collectRequest));
        String token = UserHelper.getInstance().getToken();
        Request request = new Request.Builder().url(EClassModule.classHost() + COLLECT_URL)
                .addHeader("Content-Type", "application/json")
                .addHeader("x-app-code", "APP_CODE")
                .addHeader("x-app-version", sVersionCode)
                .addHeader("x-auth-token", token)
                .post(body).build();
        // Declared outside the try so the finally block can close the response on every exit.
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                String result = response.body().string();
                FLog.info(TAG, "collect check onResponse:" + result);
                CollectResponse collectResponse = mGson.fromJson(result, CollectResponse.class);
                if (collectResponse.getCode() == 0) {
                    if (collectResponse.getData().success) {
                        notifyForeGround(new Action(ACTION_COLLECT_FINISH), true);
                    } else {
                        notifyForeGround(new Action(ACTION_COLLECT_FINISH), false);
                    }
                } else {
                    notifyForeGround(new Action(ACTION_COLLECT_FINISH), false);
                }
            } else {
                notifyForeGround(new Action(ACTION_COLLECT_FINISH), false);
            }
        } catch (IOException e) {
            notifyForeGround(new Action(ACTION_COLLECT_FINISH), false);
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
    /**
     * Asks with a blocking GET whether the current task, used as both sourceId and resourceId, is
     * already collected. ACTION_COLLECT_STATUE is true only for a successful response with code 0,
     * non-null data and exists set.
     */
    private void checkFavorite() {
        String token = UserHelper.getInstance().getToken();
        Request request = new Request.Builder().url(EClassModule.classHost() + CHECK_FAVORITE + "?" + "sourceId=" + taskId + "&resourceId=" + taskId)
                .addHeader("Content-Type","application/x-www-form-urlencoded")
                .addHeader("x-app-code", "APP_CODE")
                .addHeader("x-app-version", sVersionCode)
                .addHeader("x-auth-token", token)
                .get()
                .build();
        Response response = null;
        try {
            response = mOkHttpClient.newCall(request).execute();
            // The body is read before the success check so error responses are logged too; only
            // successful ones are parsed.
            String result = response.body().string();
            FLog.info(TAG, "collect check onResponse:" + result);
            CheckFavoriteResponse collectResponse = response.isSuccessful()
                    ? mGson.fromJson(result, CheckFavoriteResponse.class) : null;
            if (collectResponse != null && collectResponse.getCode() == 0
                    && collectResponse.getData() != null && collectResponse.getData().exists) {
                notifyForeGround(new Action(ACTION_COLLECT_STATUE),  true);
            } else {
                notifyForeGround(new Action(ACTION_COLLECT_STATUE),  false);
            }
        } catch (IOException e) {
            notifyForeGround(new Action(ACTION_COLLECT_STATUE),  false);
            e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Builds the resource name as a fixed prefix plus MMddHHmm with zero padding; Calendar.MONTH
     * is zero-based, hence the +1, so March 5 at 09:07 gives 03050907.
     */
    private String getResourceName() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return "截屏推送-" + String.format("%02d", month) + String.format("%02d", day) + String.format("%02d", hour) + String.format("%02d", minute);
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    /**
     * Command ids not listed fall to the default branch and are ignored.
     */
    private void handleReceiveAction(CommandMessage message) {
        switch (message.getCommandId()) {
            case 501:
                StartRemoteScreenRequest remoteScreenRequest = (StartRemoteScreenRequest) message;
                mSpfKey = UserHelper.getInstance().getId() + "_" +
                        remoteScreenRequest.getTaskId() + "_screen_shot";
                Bundle args = new Bundle();
                // taskId is stored before checkFavorite runs below, because that request reads it.
                taskId = remoteScreenRequest.getTaskId();
                args.putString("imgUrl", remoteScreenRequest.getImgUrl());
                args.putInt("port", remoteScreenRequest.getPort());
                args.putString("spfKey", mSpfKey);
                DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), args,
                        RemoteScreenShotDisplay.class);
                // This runs directly in the receive handler, so the handler waits for the
                // favourite check response or the client timeout.
                checkFavorite();
                // Clears any upload timeout left from an earlier session.
                cancelUploadTimer();
                mIsNotifyBlocked = true;
                break;
            case 502:
                // Stopping tells the foreground, drops the persisted upload path for this session
                // and posts the lock-on-top action with false.
                notifyForeGround(new Action(ACTION_STOP));
                SharedPreferencesUtil.remove(mSpfKey);
                CoreManager.getInstance().postAction(
                        new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP), false);
                break;
            case 1001:
                UploadImageReply uploadImageReply = (UploadImageReply) message;
                // Forwards the reply's result and upload URL to the foreground in that order.
                notifyForeGround(new Action(ACTION_UPLOAD_REPLY), uploadImageReply.getResult(),
                        uploadImageReply.getUploadUrl());
                break;
            case 503:
                // Commands 503 and 504 differ only in the flag sent with ACTION_PRESENTATION: true
                // for 503, false for 504.
                notifyForeGround(new Action(ACTION_PRESENTATION), true);
                break;
            case 504:
                notifyForeGround(new Action(ACTION_PRESENTATION), false);
                break;
            default:
                break;
        }
    }

    /**
     * Called on the worker thread that wrote the file, not on the thread that asked for the save.
     */
    public interface ISaveFileCallback {
        void onSaveFileFinished(String filePath);
    }

    private void saveBitmapToFile(final SaveFileRunnable saveFileRunnable,
                                  final ISaveFileCallback callback) {
        // Names each file with the current millisecond time under the screenshot folder.
        final String filePath = mScreenFolderPath + "remote_screen_" +
                System.currentTimeMillis() + ".jpg";
        final File file = new File(filePath);
        try {
            // If the file cannot be created, the stack trace is printed and the write is still
            // attempted.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The image is written off the calling thread; the callback runs only after exec returns.
        new Thread() {
            @Override
            public void run() {
                saveFileRunnable.exec(filePath);
                if (callback != null) {
                    callback.onSaveFileFinished(filePath);
                }
            }
        }.start();
    }

    /**
     * Replaces any pending timeout with one that fires after 30,000 ms on the timer's own thread.
     * It cancels the upload call, deletes the uploading file if it exists and reports
     * ACTION_UPLOAD_FAILED.
     */
    private void startUploadTimer() {
        cancelUploadTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mUploadCall != null) {
                    mUploadCall.cancel();
                }

                if (mUploadingFile != null) {
                    File file = new File(mUploadingFile);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                notifyForeGround(new Action(ACTION_UPLOAD_FAILED));
            }
        }, 30 * 1000);
    }

    private void cancelUploadTimer() {
        // Timer.cancel drops any task not yet run; clearing the field lets later calls see no
        // timer is pending.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Supplies the code that writes the image to the given path; this class calls exec and never
     * calls run.
     */
    public interface SaveFileRunnable extends Runnable {
        void exec(String filePath);
    }

}
