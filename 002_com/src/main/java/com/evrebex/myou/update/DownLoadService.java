/*
 * Bound Android service that downloads an app update file, checks it by MD5, can rebuild a full
 * APK from a binary patch, and then installs it or reports the result to remote listeners. A
 * client binds, registers IDownloadListener callbacks and calls download with a type and an
 * Update. The type is kept in a field and decides what happens once a verified file is ready.
 * Progress from the Mortar download listener drives both a notification and onProgress broadcasts,
 * while success and failure go out through the same RemoteCallbackList.
 */
package com.evrebex.myou.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evrebex.mortar.Mortar;
import com.evrebex.mortar.MortarStatus;
import com.evrebex.mortar.OnDownloadListener;
import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.IDownloadListener;
import com.evrebex.myou.R;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.util.ActivityUtil;
import com.evrebex.sdk.update.DeltaUpdate;
import com.evrebex.util.AppUtil;
import com.evrebex.util.LinuxUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;
import com.evrebex.util.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * Apart from listener registration, state lives in plain fields written from binder calls,
 * download callbacks and the AsyncTask, so serviceType and downloadProgress are shared across
 * these paths.
 */
public class DownLoadService extends Service {
    /**
     * RemoteCallbackList tracks remote listeners and drops those whose process dies, so broadcasts
     * skip dead clients.
     */
    private RemoteCallbackList<IDownloadListener> listeners = new RemoteCallbackList<IDownloadListener>();
    private NotificationManager notificationManager;
    private static int serviceCount = 0;
    private IBinder binder = new DownloadBinder();
    /**
     * Set by each download call and read later in installDownloadedFile, so a newer call changes
     * how an earlier download finishes.
     */
    private int serviceType;
    private int notificationId;
    private Notification notification;
    /**
     * Last whole percent shown, used to skip repeated notification updates for the same value.
     */
    private int downloadProgress;
    private String downloadPath;
    private File downloadDir;

    @Override
    public void onCreate() {
        super.onCreate();
        // Files are named by concatenating this path and a name, so its trailing separator matters
        // to fileInDownloadDir.
        downloadPath = PreferenceUtil.getDownloadPath(this);
        LogUtil.debug("download path is " + downloadPath);
        downloadDir = new File(downloadPath);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // The layout resource id doubles as the notification id, so one progress notification is
        // reused and cancelled by that id.
        notificationId = R.layout.mengyou_download_notification;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Built with the legacy icon and contentView fields, then refreshed in place by
        // updateProgressNotification.
        notification = new Notification();
        notification.icon = android.R.drawable.sym_def_app_icon;
        notification.contentView = new RemoteViews(getPackageName(), notificationId);
    }

    private void startDownload(final Update update, final File destination) {
        // Download callbacks arrive from Mortar; update and destination are captured so each
        // callback reports against the same Update.
        Mortar.getInstance(getApplicationContext()).download(getApplicationContext(), update, destination, new OnDownloadListener() {
            @Override
            public void onStart() {
                notifyStart(update);
                updateProgressNotification();
            }

            @Override
            public void onProgress(final long countBytes, final long totalBytes) {
                if (totalBytes == 0) {
                    LogUtil.debug("文件大小为0");
                }
                // Example: 512 of 2048 bytes gives 512*100/2048 = 25; an unknown size of 0 is
                // treated as 100% to avoid dividing by zero.
                int progress = (int) ((totalBytes == 0) ? 100 : (countBytes * 100 / totalBytes));
                // Caps the value if more bytes arrive than the reported total.
                progress = Math.min(progress, 100);
                LogUtil.debug("Download " + progress + "%");
                // Listeners and the notification are touched only when the whole percent changes,
                // so many small chunks inside one percent cause one update.
                if (downloadProgress != progress) {
                    notifyProgress(update, progress);
                    updateProgressNotification();
                }
                downloadProgress = progress;
            }

            @Override
            public void onSuccess(final File downloadedFile) {
                // For a delta update, fileMd5 is the patch's hash; the rebuilt APK is checked
                // later against fullFileMd5.
                if (MD5.checkMd5(update.fileMd5, downloadedFile)) {
                    if (update.delta) {
                        LogUtil.debug("合并差分包 " + downloadedFile.getPath());
                        // Patching runs off the main thread; params[0] is the patch path and a
                        // second element is needed for mergePatch's length check.
                        new BSTask(update).execute(new String[]{downloadedFile.getPath(), "download"});
                    } else {
                        LogUtil.debug("安装整包 " + downloadedFile.getPath());
                        installDownloadedFile(downloadedFile, update);
                    }
                } else {
                    LogUtil.error("下载文件损坏");
                    // A file whose hash does not match is deleted so a later hasMatchingLocalFile
                    // scan cannot pick it up.
                    downloadedFile.delete();
                    notificationManager.cancel(notificationId);
                    notifyFailure(update, -1, "download file corrupted");
                }
                stopSelf();
            }

            @Override
            public void onError(MortarStatus mortarStatus, String responseString) {
                // The toast shows the Mortar status code, which is also passed to listeners as
                // responseCode.
                ToastUtil.show(DownLoadService.this, getString(R.string.download_failure) + mortarStatus.getCode());
                notificationManager.cancel(notificationId);
                notifyFailure(update, mortarStatus.getCode(), responseString);
                stopSelf();
            }
        });
    }

    /**
     * Shared last step for fresh downloads, rebuilt patches and files already in the download
     * folder; listeners get onSuccess before the type-specific action.
     */
    private void installDownloadedFile(File downloadedFile, Update update) {
        if (downloadedFile.exists()) {
            LogUtil.debug("new apk path=" + downloadedFile.getPath() + downloadedFile.getName() + "size=" + downloadedFile.length());
            //执行命令，使文件有读取权限
            LinuxUtil.runCommand(new String[]{"chmod", "705", downloadedFile.getParent()});
            // Mode 705 on the folder and 604 on the file let other users enter the folder and read
            // the APK, which the installer needs.
            LinuxUtil.runCommand(new String[]{"chmod", "604", downloadedFile.getPath()});
            LogUtil.debug("下载完成！" + downloadedFile.getPath() + downloadedFile.getName() + "size=" + downloadedFile.length());
            notifySuccess(update, downloadedFile.getAbsolutePath());
            // Type 0 opens the system installer, type 1 sends onCancel so the client can show its
            // own dialog, and other types stop after onSuccess.
            switch (serviceType) {
                case 0:
                    ActivityUtil.installApk(getBaseContext(), downloadedFile);
                    break;
                case 1:
                    notifyShowDialog(update);
                    break;
            }

        } else {
            LogUtil.error("文件不存在，下载失败");
        }
    }

    @Deprecated
    private class BSTask extends AsyncTask {

        private Update patchUpdate;

        public BSTask(Update patchUpdate) {
            this.patchUpdate = patchUpdate;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return mergePatch((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            File outputFile = (File) o;
            onPatchMerged(outputFile);
        }

        protected File mergePatch(String... params) {
            // Null when the installed APK cannot be found, which makes mergePatch return null and
            // onPatchMerged report "patch error".
            File oldFile = AppUtil.getInstalledApkFile(DownLoadService.this);
            File patchFile;
            File outputFile = null;
            if (oldFile != null && params.length >= 2 && patchUpdate != null) {
                patchFile = new File(params[0]);
                // Rebuilt APK is named by its expected full hash, matching the name used for full
                // downloads.
                outputFile = fileInDownloadDir(patchUpdate.fullFileMd5);
                if (outputFile == null) {
                    // The patch is removed even when no output path is allowed, so it is not left
                    // in the folder.
                    patchFile.delete();
                    return null;
                }
                LogUtil.debug("开始合并差分包，原包路径" + oldFile.getPath() + " 合并后生成路径：" + outputFile.getPath() + " 差分包路径：" + patchFile.getPath());
                // bspatch applies the patch to the installed APK to write the full APK at
                // outputFile.
                DeltaUpdate.bspatch(oldFile.getPath(), outputFile.getPath(), patchFile.getPath());
                LogUtil.debug("结束合并差分包");
                patchFile.delete();
            }
            // Null if any precondition failed, otherwise the output path whether or not bspatch
            // produced a correct file; onPatchMerged checks the hash.
            return outputFile;
        }

        protected void onPatchMerged(File outputFile) {
            if (outputFile == null) {
                LogUtil.error("patch error");
                notifyFailure(patchUpdate, -1, "patch error");
            } else {
                if (TextUtils.isEmpty(patchUpdate.fullFileMd5)) {
                    LogUtil.error("fullFileMd5 incorrect " + patchUpdate.fullFileMd5);
                    return;
                }
                // Verifying the rebuilt file guards against a patch made from a different base APK
                // than the one installed.
                if (MD5.checkMd5(patchUpdate.fullFileMd5, outputFile)) {
                    LogUtil.debug("安装合并完差分的整包");
                    installDownloadedFile(outputFile, patchUpdate);
                } else {
                    LogUtil.error("bspatch failed, make sure local app is the one you upload" + patchUpdate.fullFileMd5);
                    outputFile.delete();
                    notifyFailure(patchUpdate, -1, "bspatch failed");
                }
            }
        }
    }

    private void updateProgressNotification() {
        // Progress bar has max 100 and is determinate, matching the 0 to 100 range from
        // onProgress.
        notification.contentView.setProgressBar(R.id.mengyou_progress_bar, 100, downloadProgress, false);
        notification.contentView.setTextViewText(R.id.mengyou_notification_title, getString(R.string.downloaded) + downloadProgress + "%");
        notification.contentView.setImageViewResource(R.id.mengyou_notification_icon, getApplicationInfo().icon);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns a file only if the name stays directly inside the download folder. Example with
     * downloadPath "/sdcard/dl/": "abc" resolves to /sdcard/dl/abc and is accepted; "../abc" or
     * "a/abc" resolve under another parent and yield null.
     */
    private File fileInDownloadDir(String name) {
        File file = new File(downloadPath + name);
        try {
            // Appending "_" and taking the parent gives the folder itself when downloadPath ends
            // with a separator, without needing the folder to be canonical already.
            File base = new File(downloadPath + "_").getCanonicalFile().getParentFile();
            File parent = file.getCanonicalFile().getParentFile();
            if (base != null && base.equals(parent)) {
                return file;
            }
        } catch (IOException e) {
            LogUtil.error("invalid file name " + name);
            return null;
        }
        LogUtil.error("invalid file name " + name);
        return null;
    }

    /**
     * True if any file in dir hashes to fullFileMd5; an unreadable or empty folder returns false.
     */
    private boolean hasMatchingLocalFile(Update update, File dir) {
        if (dir.listFiles() == null) {
            return false;
        }
        for (File p : dir.listFiles()) {
            LogUtil.debug("Local file " + p.getAbsolutePath() + " md5 : " + MD5.getFileMd5(p) + ", update fullFileMd5 md5 : " + update.fullFileMd5);
            if (MD5.checkMd5(update.fullFileMd5, p)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // kill unregisters all listeners and blocks further registration once the service is gone.
        listeners.kill();
        notificationManager.cancel(notificationId);
    }

    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        // START_STICKY asks the system to recreate the service if it is killed; the intent is not
        // used.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void notifySuccess(Update update, String filePath) {
        LogUtil.debug("success file is " + filePath);
        // beginBroadcast and finishBroadcast must be paired; a RemoteException from one listener
        // is caught so the rest are still called.
        int length = listeners.beginBroadcast();
        for (int i = 0; i < length; i++) {
            try {
                listeners.getBroadcastItem(i).onSuccess(update, filePath);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        listeners.finishBroadcast();
    }

    private void notifyFailure(Update update, int responseCode, String failMessage) {
        LogUtil.debug("failed message is " + failMessage + "response code is " + responseCode);
        int length = listeners.beginBroadcast();
        for (int i = 0; i < length; i++) {
            try {
                listeners.getBroadcastItem(i).onFailure(update, responseCode, failMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        listeners.finishBroadcast();
    }

    private void notifyProgress(Update update, int progress) {
        LogUtil.debug("progress is " + progress);
        int length = listeners.beginBroadcast();
        for (int i = 0; i < length; i++) {
            try {
                listeners.getBroadcastItem(i).onProgress(update, progress);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        listeners.finishBroadcast();
    }

    private void notifyStart(Update update) {
        LogUtil.debug("start");
        int length = listeners.beginBroadcast();
        for (int i = 0; i < length; i++) {
            try {
                listeners.getBroadcastItem(i).onStart(update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        listeners.finishBroadcast();
    }

    private void notifyShowDialog(Update update) {
        LogUtil.debug("show dialog");
        int length = listeners.beginBroadcast();
        for (int i = 0; i < length; i++) {
            try {
                // Sends onCancel, which clients use here as the cue to show their dialog.
                listeners.getBroadcastItem(i).onCancel(update);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        listeners.finishBroadcast();
    }

    private void requestDownload(final Update update) {
        LogUtil.debug("request : \n " + update.downloadUrl);
        // Patch and full files get different names (fileMd5 + ".patch" versus fullFileMd5), so
        // both can sit in the same folder.
        File destination = update.delta ? fileInDownloadDir(update.fileMd5 + ".patch") : fileInDownloadDir(update.fullFileMd5);
        if (destination == null) {
            notifyFailure(update, -1, "invalid file name");
            stopSelf();
            return;
        }
        startDownload(update, destination);

    }

    public final class DownloadBinder extends IDownloadInterface.Stub {

        @Override
        public void registerListener(IDownloadListener listener) throws RemoteException {
            if (listener != null) {
                listeners.register(listener);
            }
        }

        @Override
        public void unregisterListener(IDownloadListener listener) throws RemoteException {
            if (listener != null) {
                listeners.unregister(listener);
            }
        }

        @Override
        public void download(int type, final Update update) throws RemoteException {
            LogUtil.debug("service type is " + type + "update is " + update);
            serviceType = type;
            // Computed before the switch; type 2 never uses it, so an invalid name is tolerated
            // only there.
            final File downloadFile = fileInDownloadDir(update.fullFileMd5);
            if (downloadFile == null && serviceType != 2) {
                notifyFailure(update, -1, "invalid file name");
                stopSelf();
                return;
            }
            switch (serviceType) {
                case 0:
                    // A file already matching the full hash skips the network download.
                    if (hasMatchingLocalFile(update, downloadDir)) {
                        LogUtil.debug("prepareToInstall Type.DOWNLOAD_INSTALL!");
                        installDownloadedFile(downloadFile, update);
                        stopSelf();
                    } else {
                        requestDownload(update);
                    }
                    break;
                case 1:
                    if (hasMatchingLocalFile(update, downloadDir)) {
                        notifyShowDialog(update);
                        stopSelf();
                    } else {
                        requestDownload(update);
                    }
                    break;
                case 2:
                    notifyShowDialog(update);
                    stopSelf();
                    break;
                case 3:
                    if (hasMatchingLocalFile(update, downloadDir)) {
                        // Reports the path derived from fullFileMd5 rather than the matching file
                        // found by the scan.
                        notifySuccess(update, downloadFile.getAbsolutePath());
                        stopSelf();
                    } else {
                        requestDownload(update);
                    }
                    break;
            }
        }
    }
}
