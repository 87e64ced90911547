/*
 * Downloads and applies updates ordered by the server, either an APK or an enow package, and
 * reports the outcome over the command socket. For ACTION_UPDATE_ENOW requests it also reports
 * through a version_response broadcast. Command 501 stores the task id and starts an HTTP
 * download, and command 502 cancels it. The download's completion comes back as
 * ACTION_DOWNLOAD_APK_RESULT or ACTION_DOWNLOAD_ENOW_RESULT, carrying a success flag and the file
 * path. ACTION_UPDATE_ENOW starts an enow download from parameters supplied by another component.
 * taskId, remoteTaskId and version link a request to its later result, so only one download is
 * tracked at a time.
 */
package com.renvivex.eclass.client.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.upgrade.UpgradeRequest;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.EnowUtils;
import com.renvivex.eclass.client.utils.HttpUtil;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ZipUtil;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class UpgradeLogic extends BaseLogic {

    private static final String TAG = "UpgradeLogic";
    public static final String ACTION_RECEIVE = TAG + "_receive";
    private static final String ACTION_DOWNLOAD_APK_RESULT = TAG + "_DOWNLOAD_APK_RESULT";
    private static final String ACTION_DOWNLOAD_ENOW_RESULT = TAG + "_DOWNLOAD_ENOW_RESULT";
    public static final String ACTION_UPDATE_ENOW = TAG + "_update_enow";
    public static final String ACTION_UPDATE_ENOW_CANCEL = TAG + "_update_enow_cancel";

    private static final String PKG_LAUNCHER = "com.renvivex.elauncher";
    /**
     * Server task id from the last 501 command, echoed in the result messages sent over the
     * socket.
     */
    private String taskId;
    /**
     * Task id of the current ACTION_UPDATE_ENOW request. It is null when there is none, and a null
     * id suppresses the broadcast in notifyUpdateResult.
     */
    private String remoteTaskId;
    /**
     * Version code saved with the unzipped enow package. Either the 501 command or
     * ACTION_UPDATE_ENOW sets it before the download starts.
     */
    private int version;

    public UpgradeLogic(CoreManager coreManager) {
        super(coreManager, ACTION_RECEIVE, ACTION_DOWNLOAD_APK_RESULT, ACTION_DOWNLOAD_ENOW_RESULT, ACTION_UPDATE_ENOW, ACTION_UPDATE_ENOW_CANCEL);
    }

    @Override
    public void onHandleAction(Action action, Object... params) {
        if (action.equals(ACTION_RECEIVE)) {
            handleUpdateLogic((CommandMessage) params[0]);
        } else if (action.equals(ACTION_DOWNLOAD_APK_RESULT)) {
            // params[0] is the download's success flag, and params[1] is the local file path.
            if ((boolean) params[0]) {

                // The receiver is registered before installation starts, so the launcher's
                // package-added or package-replaced broadcast cannot arrive before it exists.
                registerLauncherInstallReceiver();
                FLog.info(TAG, "install: " + params[1]);

                SystemUtil.installApk(EClassModule.getContext(), (String) params[1]);

                // Success is reported as soon as installApk has been called, without waiting for
                // the installation to finish.
                CommandClient.getInstance().sendMessage(MessageUtil.createUpgradeResultMessage(taskId, true));
            } else {
                CommandClient.getInstance().sendMessage(MessageUtil.createUpgradeResultMessage(taskId, false));
            }
        } else if (action.equals(ACTION_DOWNLOAD_ENOW_RESULT)) {
            if ((boolean) params[0]) {
                try {
                    // Every entry is checked before unzipping. If one resolves outside the target
                    // folder, the IOException stops the process before any file is written, and
                    // failure is reported.
                    String enowDir = Environment.getExternalStorageDirectory() + "/EasiClass/.enow";
                    checkZipEntries((String) params[1], enowDir);
                    ZipUtil.unzip((String) params[1], enowDir);
                    EnowUtils.saveEnowInfo(version, (String) params[1]);
                    CommandClient.getInstance().sendMessage(MessageUtil.createUpgradeResultMessage(taskId, true));
                    notifyUpdateResult(remoteTaskId, true);
                } catch (IOException e) {
                    FLog.error(TAG, "unzip error: " + Log.getStackTraceString(e));
                    CommandClient.getInstance().sendMessage(MessageUtil.createUpgradeResultMessage(taskId, false));
                    notifyUpdateResult(remoteTaskId, false);
                }
            } else {
                // A failed enow download sends no socket message. It only sends the broadcast, and
                // only for an ACTION_UPDATE_ENOW request.
                notifyUpdateResult(remoteTaskId, false);
            }
            // Cleared after every enow result, so a later enow download started by command 501
            // does not broadcast for an old request.
            remoteTaskId = null;
        } else if (action.equals(ACTION_UPDATE_ENOW)) {
            // Expected params are the task id, the download URL, the version code as an int, and
            // the value passed where the 501 path passes the MD5.
            remoteTaskId = (String) params[0];
            version = (int) params[2];
            HttpUtil.download((String) params[1], new Action(ACTION_DOWNLOAD_ENOW_RESULT), (String) params[3]);
        } else if (action.equals(ACTION_UPDATE_ENOW_CANCEL)) {
            // Cancels only when the id matches the current request; while remoteTaskId is null, no
            // id matches.
            if (params[0].equals(remoteTaskId)) {
                HttpUtil.cancelDownload();
            }
        }
    }

    /**
     * Resolves each entry against destDir with getCanonicalPath, and throws if the result is not
     * under the canonical destDir. The second condition accepts an entry that resolves to destDir
     * itself. Example: with destDir /x/.enow, an entry ../a resolves to /x/a and is rejected,
     * while sub/b resolves to /x/.enow/sub/b and passes.
     */
    private static void checkZipEntries(String zipPath, String destDir) throws IOException {
        String base = new File(destDir).getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zipPath);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String path = new File(destDir, entry.getName()).getCanonicalPath();
                if (!path.startsWith(base) && !(path + File.separator).equals(base)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
            }
        } finally {
            zipFile.close();
        }
    }

    /**
     * Does nothing for a null id, so enow upgrades started by command 501 produce no broadcast.
     */
    private void notifyUpdateResult(String remoteTaskId, boolean success) {
        if(remoteTaskId == null) {
            return;
        }
        Intent updateEnowResultIntent = new Intent("version_response");
        updateEnowResultIntent.putExtra("taskId", remoteTaskId);
        updateEnowResultIntent.putExtra("success", success);

        EClassModule.getContext().sendBroadcast(updateEnowResultIntent);
    }

    private void registerLauncherInstallReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addDataScheme("package");
        EClassModule.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Launches the launcher package once it is added or replaced. The package name is
                // read from the scheme-specific part of the intent's data URI.
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) || intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
                    if (PKG_LAUNCHER.equals(intent.getData().getSchemeSpecificPart())) {
                        SystemUtil.launchApp(EClassModule.getContext(), PKG_LAUNCHER);
                    }
                }
            }
        }, intentFilter);
    }

    private void handleUpdateLogic(CommandMessage message) {
        if (message.getCommandId() == 501) {

            UpgradeRequest upgradeRequest = (UpgradeRequest) message;
            taskId = upgradeRequest.getTaskId();

            // update type 1 is an apk, anything else is an enow package
            if (upgradeRequest.getUpdateType() == 1) {
                // The URL joins the command socket's server address, the request's port and its
                // path, so files come from the same host the socket is connected to.
                HttpUtil.download("http://" + CommandClient.getInstance().getServerAddress() + ":" + upgradeRequest.getPort() + upgradeRequest.getUrl(),
                        new Action(ACTION_DOWNLOAD_APK_RESULT), upgradeRequest.getMd5());
            } else {
                // version is set only here, for enow packages, because only the enow result path
                // saves it.
                version = upgradeRequest.getVersionCode();
                HttpUtil.download("http://" + CommandClient.getInstance().getServerAddress() + ":" + upgradeRequest.getPort() + upgradeRequest.getUrl(),
                        new Action(ACTION_DOWNLOAD_ENOW_RESULT), upgradeRequest.getMd5());
            }
        } else if (message.getCommandId() == 502) {
            // Cancels whatever download HttpUtil has in progress, whether APK or enow.
            HttpUtil.cancelDownload();
        }
    }
}
