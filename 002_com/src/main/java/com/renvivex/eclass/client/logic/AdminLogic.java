/*
 * Carries out debug and support requests. It gathers one day's info and error logs of three
 * packages into a zip, captures bugreport and logcat output into files, and uploads each file with
 * a signed header. It also starts or stops a remote MIS client. Long jobs run on new threads,
 * while the MIS calls run on the handler's thread. Each upload is given an
 * ACTION_UPLOAD_LOG_FINISH action; handling that action uploads the next still-existing path from
 * mLogList, or tells the foreground that uploading has finished once the list is empty. MIS and
 * member connection changes are passed on to the foreground as booleans.
 */
package com.renvivex.eclass.client.logic;

import android.os.Environment;

import com.renvivex.RemoteMisClient.RemoteMisClient;
import com.renvivex.RemoteMisClient.RemoteMisClientObserverI;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.commons.utils.MD5Utils;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.utils.HttpUtil;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.ZipUtil;
import com.renvivex.log.loglib.FLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AdminLogic extends BaseLogic {
    private static final String TAG = "AdminLogic";

    public static final String ACTION_UPLOAD_LOG = TAG + "_upload_log";
    public static final String ACTION_UPLOAD_LOG_FINISH = TAG + "_upload_log_finish";
    public static final String ACTION_BUG_REPORT = TAG + "_bug_report";
    public static final String ACTION_LOGCAT = TAG + "_logcat";
    /** The debug screen's remote support: the device joins the MIS room named by its address for staff to reach it. */
    public static final String ACTION_SETUP_MIS = TAG + "_setup_mis";
    public static final String ACTION_RELEASE_MIS = TAG + "_release_mis";
    /**
     * Only sent to the foreground, never registered in the constructor; the boolean says whether
     * the MIS connection is up.
     */
    public static final String ACTION_MIS_CONNECTION_CHANGED = TAG + "_mis_connection_changed";
    /**
     * Carries true when a member joins the group and false when one leaves.
     */
    public static final String ACTION_CLIENT_CONNECTION_CHANGED = TAG + "_client_connection_changed";
    public static final String ACTION_UPLOAD_DENY = TAG + "_upload_deny";

    /**
     * zipLogFiles replaces the first entry inside mLogFolder with each other entry to reach their
     * log folders, so the first entry has to appear in mLogFolder.
     */
    private static final String[] TO_UPLOAD_PACKAGE = new String[]{
            "com.renvivex.eclass.client",
            "com.renvivex.eclass.studentlogin",
            "com.renvivex.elauncher",
    };

    /**
     * Log files are named <yyyy-MM-dd>~i~log.log for info and <yyyy-MM-dd>~e~log.log for errors.
     */
    private static final String FILE_SUFFIX = "log.log";

    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Ends with a separator, because every path below is built by appending names to it.
     */
    private String mLogFolder;
    /**
     * Queue of zip paths waiting for upload; filled on a worker thread and drained by the finish
     * handler.
     */
    private List<String> mLogList = new LinkedList<>();

    public AdminLogic(CoreManager coreManager) {
        // Registers six actions; the connection-changed and upload-deny actions are not among
        // them.
        super(coreManager, ACTION_UPLOAD_LOG, ACTION_UPLOAD_LOG_FINISH, ACTION_BUG_REPORT, ACTION_LOGCAT, ACTION_SETUP_MIS, ACTION_RELEASE_MIS);
        // Uses the app's external files/log folder when storage is mounted, otherwise a log folder
        // under the cache directory.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            mLogFolder = EClassModule.getContext().getExternalFilesDir("log").getPath() + File.separator;
        } else {
            mLogFolder = EClassModule.getContext().getCacheDir() + File.separator + "log" + File.separator;
        }
    }

    @Override
    public void onHandleAction(Action action, Object... objects) {
        if (action.equals(ACTION_UPLOAD_LOG)) {
            // ACTION_UPLOAD_LOG must carry the Date of the logs to send as its first argument.
            final Date date = (Date) objects[0];
            new Thread() {
                @Override
                public void run() {
                    String path = zipLogFiles(date);
                    // The path is queued before its upload starts, so the next finish action takes
                    // it from mLogList; getNeedUploadPath skips it only if the file is gone by
                    // then.
                    mLogList.add(path);
                    uploadFile(path);
                }
            }.start();
        } else if (action.equals(ACTION_UPLOAD_LOG_FINISH)) {
            // A null path means nothing is left to send, so the foreground is told uploading has
            // finished.
            String path = getNeedUploadPath();
            if (path == null) {
                notifyForeGround(new Action(ACTION_UPLOAD_LOG_FINISH));
            } else {
                uploadFile(path);
            }
        } else if (action.equals(ACTION_BUG_REPORT)) {
            new Thread() {
                @Override
                public void run() {
                    bugReport();
                }
            }.start();
        } else if (action.equals(ACTION_SETUP_MIS)) {
            // Runs on the handler's own thread, unlike the upload, bug report and logcat jobs.
            setupMis();
        } else if (action.equals(ACTION_RELEASE_MIS)) {
            releaseMis();
        } else if (action.equals(ACTION_LOGCAT)) {
            new Thread() {
                @Override
                public void run() {
                    logcat();
                }
            }.start();
        }
    }

    private RemoteMisClient misClient;
    private String misGroup;

    private void setupMis() {
        // Tears down any earlier client first, so only one client and group are active at a time.
        releaseMis();
        // The group name is the device address without colons; for example, AA:BB:CC:DD:EE:FF
        // becomes AABBCCDDEEFF.
        misGroup = SystemUtil.getDeviceAddress().replace(":", "");
        misClient = new RemoteMisClient();
        misClient.setMisObserver(new RemoteMisClientObserverI() {
            public void onConnectCallback(String serverIp, int serverPort, String groups) { }
            public void onDisconnectCallback(int errCode, String errMsg) {
                // Any disconnect reports the MIS connection as down.
                notifyForeGround(new Action(ACTION_MIS_CONNECTION_CHANGED), false);
            }
            public void onExclusionCallback() { }
            public void onPacketCallback(String test, int socketFd, byte[] data, int len) { }
            public void onResponseCallback(int respCategory, boolean status, String msg, String liveInfo) {
                // The connection counts as up only for response category 0 with a true status; any
                // other response reports false.
                notifyForeGround(new Action(ACTION_MIS_CONNECTION_CHANGED), respCategory == 0 && status);
            }
            public void onLogCallback(String level, int len, String log, int rawId, String file) { }
            public void onMemberStatusCallback(boolean add, String member, int socketFd) {
                notifyForeGround(new Action(ACTION_CLIENT_CONNECTION_CHANGED), add);
            }
        });
        misClient.startClient("mc-demo.server.example", 9066, "28", misGroup, 1, 20);
        misClient.joinGroupWithTimeoutCallback(misGroup);
    }

    private void releaseMis() {
        if (misClient != null) {
            // Leaves the group before stopping the client, then clears the field so that a second
            // call does nothing.
            misClient.leaveGroup(misGroup);
            misClient.stopClient();
            misClient = null;
        }
    }

    /**
     * Pops paths from the front until one exists on disk; missing ones are dropped, not kept for
     * later.
     */
    private String getNeedUploadPath() {
        while (!mLogList.isEmpty()) {
            String path = mLogList.remove(0);
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    private void uploadFile(String path) {
        FLog.info(TAG, "upload log: " + path);
        // The URL comes from a string resource filled in with the app id and the log host, and
        // each upload gets a new finish action.
        HttpUtil.uploadLog(EClassModule.getContext().getString(R.string.uploading_log_url, EClassModule.getContext().getApplicationContext().getString(R.string.sunday_app_id), EClassModule.logHost()), path, new Action(ACTION_UPLOAD_LOG_FINISH), buildHeader());
    }

    private Map<String, Object> buildHeader() {
        String appId = EClassModule.getContext().getApplicationContext().getString(R.string.sunday_app_id);
        String appSecret = EClassModule.getContext().getApplicationContext().getString(R.string.sunday_app_secret);
        long currentTime = System.currentTimeMillis();
        // Signs with an MD5 of the time and the app secret. With currentTime 1000, rawStr is
        // &time=1000&appSecret= followed by the secret, and the same 1000 goes into x-auth-time,
        // so the time header and the sign match.
        String rawStr = "&time=" + currentTime + "&appSecret=" + appSecret;
        String sign = MD5Utils.toMd5(rawStr);
        Map<String, Object> header = new HashMap<>();
        header.put("x-auth-time", currentTime);
        header.put("x-auth-app", appId);
        header.put("x-auth-sign", sign);
        return header;
    }

    private String zipLogFiles(Date date) {
        // Staging folder that holds a copy of each package's logs before zipping.
        File uploadDir = new File(mLogFolder + "upload_log" + File.separator);
        if (!uploadDir.exists()) {
            // mkdir creates only the last level, so mLogFolder must already exist.
            uploadDir.mkdir();
        } else {
            SystemUtil.deleteFile(uploadDir);
        }
        // One subfolder per package, named after it, keeps the same-named log files of different
        // packages apart.
        for (String item : TO_UPLOAD_PACKAGE) {
            File file = new File(uploadDir, item);
            if (!file.exists()) {
                file.mkdir();
            }
            // Both the info (~i~) and the error (~e~) log of the given day are copied.
            String fileName = mSimpleDateFormat.format(date);
            // Swaps this app's package for item in the folder path. For example,
            // .../com.renvivex.eclass.client/files/log/ becomes .../com.renvivex.elauncher/files/log/.
            SystemUtil.copyFile(mLogFolder.replace(TO_UPLOAD_PACKAGE[0], item) + fileName + "~i~" + FILE_SUFFIX,
                    file.getAbsolutePath() + File.separator + fileName + "~i~" + FILE_SUFFIX);
            SystemUtil.copyFile(mLogFolder.replace(TO_UPLOAD_PACKAGE[0], item) + fileName + "~e~" + FILE_SUFFIX,
                    file.getAbsolutePath() + File.separator + fileName + "~e~" + FILE_SUFFIX);
        }

        String path = null;
        try {
            // The zip path depends only on the MAC address, so every run writes to the same path.
            ZipUtil.zip(uploadDir.getAbsolutePath(), mLogFolder + SystemUtil.getMacAddress() + "_log.zip");
            // Set only after zip returns; if zipping throws, null is returned.
            path = mLogFolder + SystemUtil.getMacAddress() + "_log.zip";
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The staging copies are removed whether or not zipping worked.
        SystemUtil.deleteFile(uploadDir);
        return path;
    }

    private void bugReport() {
        FileWriter fileWriter = null;
        // Written again on every run; any old report is deleted first.
        String path = mLogFolder + SystemUtil.getMacAddress() + "_bugreport.log";
        File report = new File(path);
        if (report.exists()) {
            report.delete();
        }
        try {
            report.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FLog.info(TAG, "bug report: " + path);
            // Copies the command's standard output line by line into the report.
            Process process = Runtime.getRuntime().exec("bugreport");
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            fileWriter = new FileWriter(report);
            String line;
            while ((line = br.readLine()) != null) {
                fileWriter.write(line + "\n");
            }
            br.close();
            // Waits for the command to exit and closes the writer before the upload, so the whole
            // report is on disk when it is sent; any exception skips the upload.
            process.waitFor();
            fileWriter.close();
            uploadFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void logcat() {
        BufferedReader br;
        Process process;
        FileWriter fileWriter = null;
        String path = mLogFolder + SystemUtil.getMacAddress() + "_logcat.log";
        File logcat = new File(path);
        if (logcat.exists()) {
            logcat.delete();
        }
        try {
            logcat.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FLog.info(TAG, "logcat: " + path);
            // logcat keeps streaming and does not reach end of input by itself, so the loop below
            // stops on a pause instead.
            process = Runtime.getRuntime().exec("logcat");
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            fileWriter = new FileWriter(logcat);
            String line;
            long lastReadTime = System.currentTimeMillis();
            while ((line = br.readLine()) != null) {
                // Stops once more than 50 ms have passed since the previous line, and the line
                // that arrived after the pause is not written. For example, lines at 0, 10 and 20
                // ms followed by one at 120 ms give a 100 ms gap, which is more than 50, so the
                // loop ends without that line.
                if ((System.currentTimeMillis() - lastReadTime > 50)) {
                    break;
                }
                fileWriter.write(line + "\n");
                lastReadTime = System.currentTimeMillis();
            }
            br.close();
            fileWriter.close();
            uploadFile(path);
            // With the interrupt flag set, waitFor throws InterruptedException at once instead of
            // blocking on the still-running logcat.
            Thread.currentThread().interrupt();
            process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
