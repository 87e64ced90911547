/*
 * Builds upload requests wrapped in IHttpCall. A singleton field, uploadType, picks the backend.
 * Type 0 wraps the OkHttp Call returned by HttpUtil.uploadFile. Type 1 uploads through
 * PictureUploadBusiness and starts the upload in the constructor. createQiniuCall always takes the
 * picture-uploader path, but first compresses the image on a background thread. For the picture
 * uploader, results come back to the call object as IGetDataListener. They are forwarded through
 * CoreManager.postAction together with the source path, a success flag, the result or error code,
 * and the tag and priority set on the call.
 */
package com.renvivex.eclass.client.helper;

import android.os.Environment;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.http.IGetDataListener;
import com.renvivex.eclass.client.http.pic.PictureUploadBusiness;
import com.renvivex.eclass.client.utils.HttpUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;

/**
 * 该类提供创建文件上传请求
 *
 */
public class FileUploadHelper {

    private static FileUploadHelper instance;

    /**
     * 0 is the default and selects HttpUtil/OkHttp. 1 selects PictureUploadBusiness. Any other
     * value makes createHttpCall return null.
     */
    private int uploadType = 0;
    private FileUploadHelper() {

    }

    public static FileUploadHelper getInstance() {
        if (instance == null) {
            synchronized (FileUploadHelper.class) {
                if (instance == null) {
                    instance = new FileUploadHelper();
                }
            }
        }

        return instance;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public IHttpCall createCall(String filePath, int width, Action onSuccess, Action onFailed) {
        return createHttpCall(filePath, width, null, onSuccess, onFailed);
    }

    /**
     * The extra map reaches only the type 0 path.
     */
    public IHttpCall createHttpCall(String filePath, int width, Map<String, Object> map, Action onSuccess, Action onFailed) {
        switch (uploadType) {
            case 0:
                return new OkHttpCall(HttpUtil.uploadFile(filePath, width, map, onSuccess, onFailed));
            case 1:
                return new QiniuHttpCall(filePath, width, onSuccess, onFailed);
        }

        // Reached for any uploadType other than 0 or 1, so callers must allow for a null call.
        return null;
    }

    /**
     * Ignores uploadType. It always compresses to fit maxWidth and maxHeight before uploading.
     */
    public IHttpCall createQiniuCall(String filePath, Action onSuccess, Action onFailed, int maxWidth, int maxHeight) {
        return new QiniuHttpCall(filePath, onSuccess, onFailed, maxWidth, maxHeight);
    }

    /**
     * isCancelled reflects the wrapped OkHttp Call. Tag and priority are only stored.
     */
    private class OkHttpCall implements IHttpCall {

        private Call call;
        private String tag = "";
        private int priority = 0;

        OkHttpCall(Call call) {
            this.call = call;
        }

        @Override
        public boolean isCancelled() {
            return call.isCanceled();
        }

        @Override
        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public void setPriority(int priority) {
            this.priority = priority;
        }

        @Override
        public void cancel() {

        }
    }

    /**
     * The call acts as its own upload listener. The upload starts in the constructor, so a tag or
     * priority set afterwards is used only if it is set before the callback fires.
     */
    private class QiniuHttpCall implements IHttpCall, IGetDataListener {
        private PictureUploadBusiness uploader = new PictureUploadBusiness();

        private String tag = "";
        private int priority;
        /**
         * Holds the local source path, not a remote address. It is posted with every result so the
         * receiver can tell which file it belongs to.
         */
        String url;
        private Action action;

        Thread uploadThread = null;

        QiniuHttpCall(String filePath, int width, Action onSuccess, Action onFailed) {
            // A random UUID keys each upload. onFailed goes straight to the uploader, while a
            // success comes back through this object's onSuccess.
            uploader.uploadPicToWeb(UUID.randomUUID().toString(), filePath, false, this, onFailed);
            this.url = filePath;
            action =  onSuccess;
        }

        QiniuHttpCall(String filePath,  Action onSuccess, Action onFailed, int maxWidth, int maxHeight) {
            this.url = filePath;
            action =  onSuccess;
            // Compression runs on its own thread so the constructor returns at once. cancel
            // interrupts this thread.
            uploadThread = new Thread(() -> compressAndUpload(filePath, maxWidth, maxHeight, this, onFailed));
            uploadThread.start();
        }

        /**
         * Example: "photo.jpg" gives index 5, ext ".jpg" and an output of
         * "<external>/EasiClass/temp/img/<uuid>.jpg". A name like ".hidden" gives index 0, so it
         * gets no extension. Any exception is logged and reported as onFailure(-1).
         */
        private void compressAndUpload(String filePath, int maxWidth, int maxHeight, IGetDataListener listener, Action onFailed) {
            try {
                File file = new File(filePath);
                int index = file.getName().lastIndexOf(".");
                String ext = "";
                if(index > 0) {
                    ext = file.getName().substring(index);
                }
                String dir = Environment.getExternalStorageDirectory().getPath() + "/EasiClass/temp/img/";
                String fileName = dir + SystemUtil.generateUuid() + ext;
                File out = BitmapCompress.INSTANCE.compressToFile(file, fileName, maxWidth, maxHeight);
                // Fall back to the original file when compression produced nothing
                if (out == null || !out.exists()) {
                    uploader.uploadPicToWeb(UUID.randomUUID().toString(), filePath, false, listener, onFailed);
                    return;
                }
                uploader.uploadPicToWeb(UUID.randomUUID().toString(), out.getAbsolutePath(), false, listener, onFailed);
            } catch (Exception e) {
                FLog.error("QiniuHttpCall", e.getMessage());
                listener.onFailure(-1);
            }
        }

        @Override
        public void setTag(String tag) {
            this.tag = tag;
        }

        @Override
        public void setPriority(int priority) {
            this.priority = priority;
        }

        @Override
        public boolean isCancelled() {
            return uploader.isUploadCanceled();
        }

        @Override
        public void cancel() {
            // Cancels the uploader first, then interrupts the compression thread if there is one.
            // Exceptions from either step are only logged.
            try {
                uploader.cancelUpload();
                if (uploadThread != null) {
                    uploadThread.interrupt();
                }
            } catch (Exception e) {
                FLog.error("QiniuHttpCall", e.getMessage());
            }
        }

        @Override
        public void onSuccess(Object result) {
            this.notifySuccess((String) result);
        }

        /**
         * The uploader's result is cast to String and posted with the success flag set to true,
         * together with the source path, tag and priority.
         */
        public void notifySuccess(String result) {
            CoreManager.getInstance().postAction(
                    action, url, true, result, tag, priority);
        }

        @Override
        public void onFailure(int errorCode) {
            // Failures are posted to the same success Action, told apart by the false flag, with
            // the error code in place of a result.
            CoreManager.getInstance().postAction(action, url, false, errorCode, tag, priority);
        }
    }

    public interface IHttpCall {
        void setTag(String tag);

        void setPriority(int priority);

        boolean isCancelled();

        void cancel();
    }

}
