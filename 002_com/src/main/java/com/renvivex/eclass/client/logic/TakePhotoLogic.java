/*
 * Drives photo capture and upload for the class client: the constructor registers its actions with
 * BlockableLogic, handleUnBlockAction dispatches them, and results go to the UI through
 * notifyForeGround. Captured JPEG bytes wait in mTakenBytes until saveImageLocal writes them to a
 * timestamped file under EClassModule.STORAGE_PATH. That file path is uploaded through
 * FileUploadHelper while a 30-second timer stands ready to cancel the call and post
 * ACTION_UPLOAD_FAILED. Socket commands 501 to 506 open the photo screen, pause, stop or toggle
 * presentation. Command 501 sets mSpfKey, under which a successful upload stores its path so
 * ACTION_REQUEST_IMAGE_LIST can restore it later.
 */
package com.renvivex.eclass.client.logic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.commons.utils.BitmapUtils;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.camera2.callback.RequestCallback;
import com.renvivex.eclass.client.camera2.module.PhotoModule;
import com.renvivex.eclass.client.display.TakePhotoViewDisplay;
import com.renvivex.eclass.client.helper.DisplayContextHelper;
import com.renvivex.eclass.client.helper.FileUploadHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.listener.IDataChangeListener;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.interact.UploadPicMessage;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.PhotoUtil;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;
import com.renvivex.eclass.client.utils.StringUtils;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 负责拍照的相关逻辑
 */
public class TakePhotoLogic extends BlockableLogic implements Camera.PictureCallback, IDataChangeListener {


    // 为了谨慎，用类名作为前缀
    private static final String TAG = "TakePhotoLogic";

    // Action 为了避免冲突均已定义为常量
    public static final String ACTION_RECEIVE = TAG + "_receive";

    public static final String ACTION_BLOCK = TAG + "_block";

    public static final String ACTION_START = TAG + "_start";

    public static final String ACTION_STOP = TAG + "_stop";

    public static final String ACTION_PAUSE = TAG + "_pause";

    public static final String ACTION_PRESENTATION = TAG + "_presentation";


    public static final String ACTION_ADD_PHOTO = TAG + "_add_photo";

    public static final String ACTION_TAKE_PHOTO = TAG + "_take_photo";

    public static final String ACTION_DIRECTORY_TAKE_PHOTO = TAG + "_directory_take_photo";

    public static final String ACTION_PHOTO_TAKEN = TAG + "_photo_taken";

    public static final String ACTION_UPLOAD_PHOTO = TAG + "_upload_photo";

    public static final String ACTION_INSERT_PHOTO = TAG + "_insert_photo";
    public static final String ACTION_INSERT_FINISH = TAG + "_insert_finish";

    public static final String ACTION_UPLOAD_FAILED = TAG + "_upload_failed";

    public static final String ACTION_RE_TAKE_PHOTO = TAG + "_re_take_photo";

    public static final String ACTION_UPLOAD_PROGRESS_CHANGED = TAG + "_upload_progress_changed";

    public static final String ACTION_UPLOAD_FINISHED = TAG + "_upload_finished";

    public static final String ACTION_CANCEL_TAKING_PHOTO = TAG + "_cancel_taking_photo";

    public static final String ACTION_REQUEST_INIT_IMAGE_LIST = TAG + "_request_init_image_list";

    public static final String ACTION_IMAGE_LIST_CHANGED = TAG + "_image_list_changed";

    public static final String ACTION_REQUEST_IMAGE_LIST = TAG + "_request_image_list";

    public static final String ACTION_USE_LOCAL_FILE = TAG + "_use_local_file";

    public static final String ACTION_RESTORE_UPLOADED_IMAGE = TAG + "_restore_uploaded_image";

    /**
     * Raw JPEG bytes of the latest capture. They are cleared by a retake, by choosing a local
     * file, by command 504, by a successful save or by a successful upload. While non-null they
     * make ACTION_UPLOAD_PHOTO save a new file first.
     */
    private byte[] mTakenBytes;

    /**
     * Preference key for the last uploaded path, built by command 501 from the user id and
     * optional task id; for example, id 42 with task t1 gives "42_t1_photo" and a blank task gives
     * "42_photo".
     */
    private String mSpfKey;

    /**
     * Path most recently saved, uploaded or restored; it is the value reported on upload finish,
     * cancel and direct capture.
     */
    private String mLastPhotoPath;

    /**
     * Upload source used when no path is passed and no capture bytes are pending; it is set by
     * ACTION_USE_LOCAL_FILE, by an explicit upload path or by saveImageLocal.
     */
    private String mLocalImagePath;

    /**
     * Current upload call; it is cancelled by the timeout task or by command 502.
     */
    private FileUploadHelper.IHttpCall mUploadCall;

    /**
     * Upload timeout timer; startUploadTimer cancels any earlier one, so at most one is scheduled
     * from here.
     */
    private Timer mTimer;

    /**
     * Image paths from PhotoUtil; the list is replaced as a whole by the loader thread or by
     * onDataChanged, never edited in place.
     */
    private List<String> mImageList = new ArrayList<>();

    /**
     * When true, each capture is written to disk at once and its path is also posted as
     * "ExamLogic_photo".
     */
    private boolean mDirectoryTakePhoto;


    public TakePhotoLogic(CoreManager coreManager) {
        // Every action this logic reacts to must be listed here; an action left out of this list
        // is not handled by handleUnBlockAction.
        super(coreManager, ACTION_ADD_PHOTO, ACTION_TAKE_PHOTO, ACTION_PHOTO_TAKEN, ACTION_UPLOAD_PHOTO,
                ACTION_BLOCK, ACTION_RE_TAKE_PHOTO, ACTION_UPLOAD_PROGRESS_CHANGED, ACTION_RECEIVE,
                ACTION_START, ACTION_STOP, ACTION_PAUSE, ACTION_PRESENTATION, ACTION_UPLOAD_FAILED,
                ACTION_UPLOAD_FINISHED, ACTION_CANCEL_TAKING_PHOTO, ACTION_REQUEST_INIT_IMAGE_LIST,
                ACTION_IMAGE_LIST_CHANGED, ACTION_REQUEST_IMAGE_LIST, ACTION_USE_LOCAL_FILE,
                ACTION_RESTORE_UPLOADED_IMAGE, ACTION_DIRECTORY_TAKE_PHOTO, ACTION_INSERT_PHOTO,
                ACTION_INSERT_FINISH);
        // The storage directory is created up front so that saveImageLocal can open its output
        // file directly.
        File file = new File(EClassModule.STORAGE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    protected void handleUnBlockAction(Action action, Object... objects) {
        // Actions not matched by any branch below are ignored.
        if (action.equals(ACTION_ADD_PHOTO)) {
            notifyForeGround(action, objects);
        } else if (action.equals(ACTION_TAKE_PHOTO)) {
            // 拍照
            notifyForeGround(action, ((PhotoModule) objects[0]).takePicture(mRequestCallback));
        } else if (action.equals(ACTION_RE_TAKE_PHOTO)) {
            // 重拍
            mTakenBytes = null;
            notifyForeGround(action, objects);
        } else if (action.equals(ACTION_UPLOAD_PHOTO)) {
            // Upload source priority: an explicit path argument, then pending capture bytes (saved
            // to a new file first), then the last local file. With none of these nothing is
            // uploaded and no timer starts.
            if (objects.length > 0 && objects[0] != null) {
                mLastPhotoPath = (String) objects[0];
                FLog.info(TAG, "upload file: " + mLastPhotoPath);
                this.mLocalImagePath = mLastPhotoPath;
                // The timer is started before the call is created, so the 30-second limit also
                // covers the setup of the call.
                startUploadTimer();
                mUploadCall = FileUploadHelper.getInstance().createCall((String) objects[0], 0, new Action(ACTION_UPLOAD_FINISHED), new Action(ACTION_UPLOAD_PROGRESS_CHANGED));
            } else if (mTakenBytes != null) {
                // saveImageLocal assigns mLastPhotoPath, so it must run before the path is logged
                // and handed to createCall.
                saveImageLocal();
                FLog.info(TAG, "upload file: " + mLastPhotoPath);
                startUploadTimer();
                mUploadCall = FileUploadHelper.getInstance().createCall(mLastPhotoPath, 0, new Action(ACTION_UPLOAD_FINISHED), new Action(ACTION_UPLOAD_PROGRESS_CHANGED));
            } else if (mLocalImagePath != null) {
                mLastPhotoPath = mLocalImagePath;
                FLog.info(TAG, "upload file: " + mLastPhotoPath);
                startUploadTimer();
                mUploadCall = FileUploadHelper.getInstance().createCall(mLastPhotoPath, 0, new Action(ACTION_UPLOAD_FINISHED), new Action(ACTION_UPLOAD_PROGRESS_CHANGED));
            }
        } else if (action.equals(ACTION_INSERT_PHOTO)) {
            // The finish action is posted before the insert itself, so listeners receive them in
            // that order.
            notifyForeGround(new Action(ACTION_INSERT_FINISH));
            notifyForeGround(new Action(ACTION_INSERT_PHOTO), objects);
        } else if (action.equals(ACTION_UPLOAD_FINISHED)) {
            // objects[1] is the success flag. When a third element is present, it is a string that
            // is sent to the command server through MessageUtil.createPhotoUploadRequest.
            if ((boolean) objects[1]) {
                // 上传完成
                mTakenBytes = null;
                cancelUploadTimer();
                if (objects.length >= 3) {
                    CommandClient.getInstance().sendMessage(MessageUtil.createPhotoUploadRequest((String) objects[2]));
                }
                notifyForeGround(action, mLastPhotoPath);
                // Stored under the key from command 501, so ACTION_REQUEST_IMAGE_LIST can offer
                // this image again later.
                SharedPreferencesUtil.putString(mSpfKey, mLastPhotoPath);
            } else {
                cancelUploadTimer();
                notifyForeGround(new Action(ACTION_UPLOAD_FAILED));
            }

        } else if (action.equals(ACTION_RECEIVE)) {
            handleReceiveMessage((CommandMessage) objects[0]);
        } else if (action.equals(ACTION_UPLOAD_PROGRESS_CHANGED)) {
            // Progress is posted again as a fresh action that carries the same arguments.
            notifyForeGround(new Action(ACTION_UPLOAD_PROGRESS_CHANGED), objects);
        } else if (action.equals(ACTION_UPLOAD_FAILED)) {
            // A timeout posts this action after it has already cleared the timer; the second
            // cancel is then a no-op because mTimer is null.
            cancelUploadTimer();
            notifyForeGround(action);
        } else if (action.equals(ACTION_CANCEL_TAKING_PHOTO)) {
            notifyForeGround(action, mLastPhotoPath);
        } else if (action.equals(ACTION_REQUEST_INIT_IMAGE_LIST)) {
            // Photos load on a new thread. PhotoUtil also receives this object as its listener, so
            // later changes arrive through onDataChanged.
            new Thread() {
                @Override
                public void run() {
                    mImageList = PhotoUtil.getInstance().loadPhotos(TakePhotoLogic.this);
                    notifyForeGround(new Action(ACTION_IMAGE_LIST_CHANGED), mImageList);
                }
            }.start();
        } else if (action.equals(ACTION_REQUEST_IMAGE_LIST)) {
            // The current list goes out at once and may be empty if loading has not finished. The
            // previous upload is restored only when its saved path is non-blank and the file still
            // exists.
            notifyForeGround(action, mImageList);
            String path = SharedPreferencesUtil.getString(mSpfKey);
            if (!StringUtils.isBlank(path) && new File(path).exists()) {
                mLastPhotoPath = path;
                notifyForeGround(new Action(ACTION_RESTORE_UPLOADED_IMAGE), path);
            }
        } else if (action.equals(ACTION_USE_LOCAL_FILE)) {
            // Dropping pending bytes makes the next ACTION_UPLOAD_PHOTO without a path use this
            // file instead of a capture.
            this.mLocalImagePath = (String) objects[0];
            mTakenBytes = null;
        } else if (action.equals(ACTION_DIRECTORY_TAKE_PHOTO)) {
            mDirectoryTakePhoto = (boolean) objects[0];
        }
    }

    @Override
    protected String getBlockAction() {
        return ACTION_BLOCK;
    }

    /**
     * After 30 s (30 * 1000 ms) the task cancels the pending call, clears the timer and posts
     * ACTION_UPLOAD_FAILED through CoreManager, so the failure goes through the normal action
     * path.
     */
    private void startUploadTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mUploadCall != null) {
                    mUploadCall.cancel();
                }
                cancelUploadTimer();
                CoreManager.getInstance().postAction(new Action(ACTION_UPLOAD_FAILED));
            }
        }, 30 * 1000L);
    }

    /**
     * Repeated calls are harmless; once mTimer is null they do nothing.
     */
    private void cancelUploadTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /* 拍照 BEGIN */
    private RequestCallback mRequestCallback = new RequestCallback() {
        @Override
        public void onDataBack(byte[] data, int width, int height) {
            // The bytes are stored before either branch, so a later ACTION_UPLOAD_PHOTO can use
            // them even when no file was saved here.
            mTakenBytes = data;
            if (mDirectoryTakePhoto) {
                saveImageLocal();
                notifyForeGround(new Action("ExamLogic_photo"), mLastPhotoPath);
                // The preview is stretched to the reported width and height, and the saved path is
                // sent along so the UI can use the file directly.
                notifyForeGround(new Action(ACTION_PHOTO_TAKEN), decodeAndZoomBitmapFromData(data, width, height), mLastPhotoPath);
            } else {
                notifyForeGround(new Action(ACTION_PHOTO_TAKEN), decodeAndZoomBitmapFromData(data, width, height));
            }
        }

        @Override
        public void onViewChange(int width, int height) {

        }

        @Override
        public void onAFStateChanged(int state) {
        }
    };

    /**
     * Uses the android.hardware.Camera API with this object as the JPEG callback, so the result
     * reaches onPictureTaken; a null camera does nothing.
     */
    private void takePhoto(Camera camera) {
        if (camera != null) {
            camera.takePicture(null, null, this);
        }
    }
    /* 拍照 END */

    private void handleReceiveMessage(CommandMessage msg) {
        // Commands with ids other than 501 to 506 fall through to the empty default.
        switch (msg.getCommandId()) {
            case 501: {
                String taskId = ((UploadPicMessage) msg).getTaskId();
                if (StringUtils.isBlank(taskId)) {
                    mSpfKey = UserHelper.getInstance().getId() + "_photo";
                } else {
                    mSpfKey = UserHelper.getInstance().getId() + "_" + taskId + "_photo";
                }
                // Clearing the timer keeps an upload timeout from an earlier session from posting
                // a failure into the newly opened display.
                cancelUploadTimer();
                DisplayContextHelper.getInstance().startDisplay(EClassModule.getContext(), new Bundle(), TakePhotoViewDisplay.class);
                mIsNotifyBlocked = true;
            }
            break;

            case 502: {
                // Command 502 cancels a running upload and tells the UI to pause (true); command
                // 503 sends false to resume.
                if (mUploadCall != null && !mUploadCall.isCancelled()) {
                    mUploadCall.cancel();
                }
                // 停止结果上传
                notifyForeGround(new Action(ACTION_PAUSE), true);
            }
            break;

            case 503: {
                notifyForeGround(new Action(ACTION_PAUSE), false);
            }
            break;

            case 504: {
                // Stopping forgets the stored upload and all capture state, and posts
                // ACTION_LOCK_ON_TOP to TopLockScreenLogic with false before telling the UI to
                // stop.
                SharedPreferencesUtil.remove(mSpfKey);
                mLastPhotoPath = null;
                mTakenBytes = null;
                CoreManager.getInstance().postAction(new Action(TopLockScreenLogic.ACTION_LOCK_ON_TOP), false);
                notifyForeGround(new Action(ACTION_STOP));
            }
            break;

            case 505: {
                // Commands 505 and 506 switch presentation mode on and off.
                notifyForeGround(new Action(ACTION_PRESENTATION), true);
            }
            break;

            case 506: {
                notifyForeGround(new Action(ACTION_PRESENTATION), false);
            }
            break;

            default: {
            }
            break;
        }
    }

    /* Camera.PictureCallback BEGIN */
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // The preview is decoded and scaled to the full screen size reported by SystemUtil.
        mTakenBytes = data;
        notifyForeGround(new Action(ACTION_PHOTO_TAKEN), decodeSampleBitmapFromData(data, SystemUtil.getScreenWidth(), SystemUtil.getScreenHeight()));
    }
    /* Camera.PictureCallback END */


    private void saveImageLocal() {
        // The name embeds the current epoch milliseconds, as in "EasiClass_<millis>.jpg". Both
        // path fields are set before writing, so they point at the file even if the write fails.
        // mTakenBytes is cleared only after a successful write and media scan.
        mLastPhotoPath = EClassModule.STORAGE_PATH + "EasiClass_" + System.currentTimeMillis() + ".jpg";
        mLocalImagePath = mLastPhotoPath;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mLocalImagePath);
            fos.write(mTakenBytes);
            fos.flush();
            MediaScannerConnection.scanFile(EClassModule.getContext(), new String[]{mLastPhotoPath}, null, null);
            mTakenBytes = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A first decode reads only the bounds to pick a sample size, a second decode subsamples, and
     * the result is stretched to exactly reqWidth by reqHeight without keeping the aspect ratio.
     * For example, 4000x3000 data with a sample size of 2 gives 2000x1500, and a 1920x1080 target
     * then scales by 0.96 and 0.72.
     */
    public static Bitmap decodeSampleBitmapFromData(byte[] data, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = ((float) reqWidth) / ((float) width);
        float scaleY = ((float) reqHeight) / ((float) height);
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * The data is decoded at full resolution with no subsampling, then stretched to the requested
     * size; for example, 1920x1080 data with a 960x540 request scales by 0.5 on both axes.
     */
    public static Bitmap decodeAndZoomBitmapFromData(byte[] data, int reqWidth, int reqHeight) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX = ((float) reqWidth) / ((float) width);
        float scaleY = ((float) reqHeight) / ((float) height);
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void onDataChanged(Object o) {
        // The unchecked cast relies on PhotoUtil passing a List of path strings; the list replaces
        // mImageList and is posted to the UI.
        mImageList = (List<String>) o;
        notifyForeGround(new Action(ACTION_IMAGE_LIST_CHANGED), mImageList);
    }
}
