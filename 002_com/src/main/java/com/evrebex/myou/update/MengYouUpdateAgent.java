/*
 * Drives the app's self-update flow. Each public entry method stores an upgrade mode in
 * preferences, checks the network and Wi-Fi rules, builds a query URL and sends an update-info
 * request. The response becomes a status code for the update listener. Unless the mode is
 * check-only or the version is ignored, it also becomes a download type sent to the bound download
 * service. The constructor binds that service at once, and until it connects one download waits in
 * pendingRequest. Download events come back through a binder callback that forwards them to the
 * download listener, or reopens the update dialog when a download is cancelled.
 */
package com.evrebex.myou.update;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evrebex.myou.IDownloadInterface;
import com.evrebex.myou.IDownloadListener;
import com.evrebex.myou.MengYouConfig;
import com.evrebex.myou.update.model.MengYouError;
import com.evrebex.myou.update.model.MengYouVersion;
import com.evrebex.myou.update.model.Update;
import com.evrebex.myou.update.net.UpdateInfoRequest;
import com.evrebex.myou.update.ui.UpdateDialogActivity;
import com.evrebex.myou.util.ActivityUtil;
import com.evrebex.util.AppUtil;
import com.evrebex.util.DeviceUtil;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;
import com.evrebex.util.NetworkUtil;
import com.evrebex.util.ToastUtil;
import com.evrebex.util.UpInfoUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 *    MengYou Update Agent
 */

public class MengYouUpdateAgent {
    /**
     * Static, so the extra query parameters are shared by every agent instance and outlive any one
     * agent; buildUpdateUrl appends them after the built-in ones.
     */
    private static final List<BasicNameValuePair> updateParams = new LinkedList<>();
    /**
     * Also static, so one agent's setUpdateOnlyWifi changes the Wi-Fi rule for all agents. It
     * defaults to true, so checks on mobile data are refused until it is turned off.
     */
    private static boolean updateOnlyWifi = true;
    private Application application;
    /**
     * Holds at most one download that arrived while the service was not connected. A later one
     * replaces an earlier unsent one, and onServiceConnected sends it and clears it.
     */
    private CacheRequest pendingRequest;
    private MengYouUpdateListener updateListener;
    private MengYouDownloadListener downloadListener;
    private IDownloadInterface downloadInterface;
    /**
     * Registered with the service on every connection, so the service's download events reach
     * downloadListener.
     */
    private DownLoadListener downloadCallback = new DownLoadListener();
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Binds the download service right away, so the interface is usually connected by the time a
     * check result arrives.
     */
    public MengYouUpdateAgent(Application application, boolean debugMode) {
        this.application = application;
        setLog(debugMode);
        bindDownloadService();
    }


    /**
     * 为Android N 设置下载路径
     * @param androidNativeDownloadPath
     */
    public static final void setAndroidNDownloadPath(String androidNativeDownloadPath) {
        // Kept only in a static in-memory field, not saved. On API 24 and above getDownloadPath
        // prefers it over the saved path, so it must be set again after the process restarts.
        PreferenceUtil.setCachedDownloadPath(androidNativeDownloadPath);
    }

    /**
     * Binds with BIND_AUTO_CREATE so the service is created if needed; each call creates a new
     * connection object.
     */
    private void bindDownloadService() {
        Intent downLoadServiceintent = new Intent(application, DownLoadService.class);
        ServiceConnection downLoadServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                downloadInterface = IDownloadInterface.Stub.asInterface(service);
                try {
                    // The listener is registered before the waiting request is sent, so events
                    // from that download reach downloadListener.
                    downloadInterface.registerListener(downloadCallback);
                    if (pendingRequest != null) {
                        downloadInterface.download(pendingRequest.type, pendingRequest.update);
                        // Cleared after sending so that a later reconnection does not download the
                        // same update twice.
                        pendingRequest = null;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                try {
                    downloadInterface.unregisterListener(downloadCallback);
                    downloadInterface = null;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        application.bindService(downLoadServiceintent, downLoadServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Uses Normal mode; with all three arguments null, startUpdate fills in the app's own key,
     * package name and version code.
     */
    public synchronized void update() {
        // 使用自带的参数
        update(null, null, null);
    }

    /**
     * In check-only mode handleUpdateResult reports the result to the listener and stops before
     * any download.
     */
    public synchronized void updateOnlyCheck() {
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.CheckOnly);
        startUpdate(null, null, null);
    }

    public synchronized void updateOnlyCheck(String appKey, String packageName, String versionCode) {
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.CheckOnly);
        startUpdate(appKey, packageName, versionCode);
    }

    /**
     * In download-only mode a found update is downloaded with type 3, which takes precedence even
     * over a forced update.
     */
    public synchronized void updateOnlyDownload() {
        PreferenceUtil.setUpgradeType(application,PreferenceUtil.UpgradeType.DownloadOnly);
        startUpdate(null, null, null);
    }

    public synchronized void updateOnlyDownload(String appKey, String packageName, String versionCode) {
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.DownloadOnly);
        startUpdate(appKey, packageName, versionCode);
    }

    /**
     * 外部使用的版本更新逻辑
     *
     * @param appKey
     * @param packageName
     * @param versionCode
     */
    public synchronized void update(String appKey, String packageName, String versionCode) {
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.Normal);
        startUpdate(appKey, packageName, versionCode);
    }

    /**
     * Common path of every entry method. The caller must have stored the upgrade mode first,
     * because handleUpdateResult reads it back from preferences when the response arrives. A later
     * entry call made before that response changes how the response is handled.
     */
    private synchronized void startUpdate(String appKey, String packageName, String versionCode) {
        LogUtil.d("start to update");
        if (application == null) {
            LogUtil.e("context is null");
            return;
        }
        try {
            // With no network at all the listener gets onUpdateError(4) and no request is made.
            if (!NetworkUtil.isNetworkAvailable(application)) {
                // 提示网络不可用
                if (updateListener != null) {
                    updateListener.onUpdateError(4);
                }
                return;
            }

            // Proceeds on Wi-Fi, or on any network once the Wi-Fi-only rule is off; otherwise the
            // listener gets onUpdateError(2).
            if (NetworkUtil.isWifiConnected(application) || !updateOnlyWifi) {
                //如果不是在wifi状态,但还是update, 进行升级的回调
                if (appKey == null && packageName == null && versionCode == null) {
                    checkUpdateWithDefaults();
                } else {
                    doCheckUpdate(appKey, packageName, versionCode);
                }
                Log.d("MengYouUpdateAgent","wifi");
            } else {
                LogUtil.e("Wifi is not connected");
                if(updateListener != null){
                    updateListener.onUpdateError(2);
                }
                Log.d("MengYouUpdateAgent","not wifi");
            }

        } catch (Exception ex) {
            // Exceptions thrown during the check are logged and swallowed; the listener is not
            // told.
            LogUtil.e("调用update 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
        }
    }

    /**
     * force update
     */
    public void forceUpdate() {
        forceUpdate(null, null, null);
    }

    /**
     * force update
     *
     * @param appKey
     * @param packageName
     * @param versionCode
     */
    public void forceUpdate(String appKey, String packageName, String versionCode) {
        // ForceUpgrade mode makes handleUpdateResult pick download type 0 for any found update.
        // The ignored-version test still applies in this mode, because it looks only at the
        // server's isForceUpdate flag.
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.ForceUpgrade);
        startUpdate(appKey, packageName, versionCode);
    }

    /**
     * 静默升级，只下载不安装
     */
    public void silentUpdate() {
        silentUpdate(null, null, null);
    }

    /**
     * 静默升级，只下载不安装
     */
    public void silentUpdate(String appKey, String packageName, String versionCode) {
        // SilenceDownload mode yields download type 1, unless the update is forced, which gives
        // type 0.
        PreferenceUtil.setUpgradeType(application, PreferenceUtil.UpgradeType.SilenceDownload);
        startUpdate(appKey, packageName, versionCode);
    }

    /**
     * A null listener is refused and the current one is kept, so a listener cannot be cleared
     * through this method.
     */
    public void setUpdateListener(MengYouUpdateListener mengYouUpdateListener) {
        if (mengYouUpdateListener == null) {
            LogUtil.e("MengYouUpdateListener is null");
            return;
        }

        this.updateListener = mengYouUpdateListener;
    }

    public void addUpdateParam(String key, String value) {
        if (key == null || value == null) {
            LogUtil.e("updateParams is null");
            return;
        }

        try {
            // Removing first keeps each key unique: adding ch=a and then ch=b leaves only ch=b.
            removeUpdateParam(key);
            updateParams.add(new BasicNameValuePair(key, value));
        } catch (Exception ex) {
            LogUtil.e("调用addUpdateParam 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
        }
    }

    public void removeUpdateParam(String key) {
        if (key == null) {
            LogUtil.e("the key that you want to remove is null");
            return;
        }

        // Matches are gathered first and removed afterwards, because removing from the list while
        // iterating over it would throw ConcurrentModificationException.
        List<BasicNameValuePair> updateParamsBackup = new LinkedList<>();
        for (BasicNameValuePair param : updateParams) {
            if (key.equals(param.getName())) {
                updateParamsBackup.add(param);
            }
        }
        updateParams.removeAll(updateParamsBackup);
    }

    public void setLog(boolean turnOn) {
        LogUtil.setEnabled(turnOn);
    }

    public void setToast(boolean turnOn) {
        ToastUtil.setEnabled(turnOn);
    }

    public void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public void setDownloadPath(String downloadPath) {
        // PreferenceUtil appends a trailing separator before saving. On API 24 and above, a path
        // set by setAndroidNDownloadPath still wins over this one.
        PreferenceUtil.setDownloadPath(application, downloadPath);
    }

    public void setCacheSize(long cacheSize) {
        PreferenceUtil.setCacheSize(application, cacheSize);
    }

    /**
     * 查找已下载的更新包
     *
     * @param update
     * @return 已下载完成的更新包，如果未找到，返回null
     */
    public File getUpdateDownloaded(Update update) {
        if (update == null) {
            LogUtil.e("update is null");
            return null;
        }
        try {
            // listFiles returns null for a missing or unreadable directory, which falls through to
            // the not-found result.
            File[] fs = new File(PreferenceUtil.getDownloadPath(application)).listFiles();
            if (fs != null && fs.length > 0) {
                for (File f : fs) {
                    // Files are matched by content hash, not by name, and the first match in
                    // listing order is returned.
                    boolean is = MD5.checkMd5(update.fileMd5, f);
                    if (is) {
                        return f;
                    }
                }
            }
            LogUtil.e("找不到更新包 ");
            return null;
        } catch (Exception ex) {
            LogUtil.e("调用getUpdateDownloaded 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
            return null;
        }
    }

    /**
     * 开始安装
     *
     * @param file
     */
    public void startInstall(File file) {
        if (application == null || file == null) {
            LogUtil.e("context is null or file is null");
            return;
        }
        try {
            ActivityUtil.installApk(application.getBaseContext(), file);
        } catch (Exception ex) {
            LogUtil.e("调用getUpdateDownloaded 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
        }
    }

    /**
     * Deprecated mapping: true stores ForceUpgrade and false stores Normal. The next update,
     * forceUpdate, silentUpdate or only-check call overwrites it, since each of those stores its
     * own mode.
     */
    public void setDownloadAutoInstall(boolean autoInstall) {
        try {
            PreferenceUtil.setDownloadAutoInstall(application, autoInstall);
        } catch (Exception ex) {
            LogUtil.e("调用setDownloadAutoInstall 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
        }
    }

    public void startDownload(Update update) {
        startDownload(update, true);
    }

    /**
     * 开始下载
     *
     * @param update
     * @param auto   是否自动安装
     */
    public void startDownload(Update update, boolean auto) {
        if (update == null || !update.hasUpdate) {
            LogUtil.e("update is null or has not update");
            return;
        }
        // auto true gives type 0 and false gives type 3, the same codes handleUpdateResult uses
        // for forced and download-only modes.
        int type = auto ? 0 : 3;
        try {
            if (downloadInterface != null) {
                downloadInterface.download(type, update);
            } else {
                // When the service is not connected, this binds again and leaves the request
                // waiting; onServiceConnected sends it.
                bindDownloadService();
                pendingRequest = new CacheRequest(type, update);
            }
        } catch (Exception ex) {
            LogUtil.e("调用startDownload 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
        }
    }

    /**
     * Deprecated mapping: true stores Normal and false stores ForceUpgrade. As with
     * setDownloadAutoInstall, the next entry call overwrites it.
     */
    public void setUpdateAutoPopup(boolean autoPopup) {
        try {
            PreferenceUtil.setAutoPopup(application, autoPopup);
        } catch (Exception ex) {
            LogUtil.e("调用setUpdateAutoPopup 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
        }
    }

    public void showUpdateDialog(Update update) {
        if (update == null || !update.hasUpdate) {
            LogUtil.e("there's not update or update is null");
            return;
        }
        try {
            Intent intent = new Intent(application, UpdateDialogActivity.class);
            intent.putExtra("update", update);
            // NEW_TASK is required to start an activity from the application context. CLEAR_TOP
            // clears activities above an existing dialog instance instead of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            application.startActivity(intent);
        } catch (Exception ex) {
            LogUtil.e("调用showUpdateDialog 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
        }
    }

    public void setIgnoreVersion(int versionCode) {
        // Version codes of zero or below are refused, which keeps the default -1 meaning that
        // nothing is ignored.
        if (versionCode <= 0) {
            LogUtil.e("versionCode <= 0");
            return;
        }
        try {
            PreferenceUtil.setIgnoreVersion(application, versionCode);
        } catch (Exception ex) {
            LogUtil.e("调用setIgnoreVersion 接口出错");
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
        }
    }

    public int getIgnoreVersion() {
        try {
            // Returns -1 both when nothing was stored and when reading fails.
            return PreferenceUtil.getIgnoreVersion(application);
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Takes the key from MengYouConfig, and the package name and version code from the running
     * app.
     */
    private void checkUpdateWithDefaults() {
        doCheckUpdate(MengYouConfig.getAppKey(application),
                application.getPackageName(),
                String.valueOf(AppUtil.getVersionCode(application)));
    }

    /**
     * An empty or null value in any argument stops the check with only a log line; the listener is
     * not called.
     */
    private void doCheckUpdate(String appKey, String packageName, String versionCode) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(versionCode)) {
            LogUtil.e("param in doCheckUpdate is empty");
            return;
        }
        // 删除已下载的安装包
        PreferenceUtil.deleteOldPackages(application, packageName, versionCode);
        // 更新检查
        URL url = buildUpdateUrl(appKey, packageName, versionCode);
        // Cleanup of old packages is queued on a background executor before the request. A null
        // URL from buildUpdateUrl ends the check without notifying the listener.
        if (url == null) return;
        // The callbacks route the response: an update object goes to handleUpdateResult, an error
        // goes to handleUpdateError, and a timeout is reported as status 3.
        UpdateInfoRequest updateInfoRequest = new UpdateInfoRequest(new UpdateInfoRequest.OnResponseListener() {
            @Override
            public void onUpdate(Update update) {
                LogUtil.i("update is " + update);
                handleUpdateResult(update);
            }

            @Override
            public void onError(MengYouError e) {
                LogUtil.e("onErrorResponse " + e.code + ":" + e.message);
                handleUpdateError(e);
            }

            @Override
            public void onTimeout() {
                notifyRequestFailed();
            }
        });
        updateInfoRequest.request(url);
    }

    private void notifyRequestFailed() {
        if (updateListener != null) {
            updateListener.onUpdateReturned(3,null);
        }
    }

    /**
     * Maps errors to statuses. An app key error gives 10, and any code from 500 to 599 gives 11 by
     * integer division (503 / 100 = 5). An error whose message is exactly IOException gives 13,
     * and all others give 14. Nothing is reported when no listener is set.
     */
    private void handleUpdateError(MengYouError e) {
        if (updateListener != null) {
            if (e.code == MengYouError.CODE_APPKEY_ERROR) {
                updateListener.onUpdateReturned(10,null);
            } else if (e.code / 100 == 5) {
                updateListener.onUpdateReturned(11,null);
            } else if ("IOException".equals(e.message)) {
                updateListener.onUpdateReturned(13,null);
            } else {
                updateListener.onUpdateReturned(14,null);
            }
        }
    }

    private void handleUpdateResult(Update update) {
        if (update.hasUpdate) {
            Log.i("yyj", "update.policId=" + update.policyId);
            // An update is offered when the server forces it or when its version differs from the
            // ignored one. With the ignored version set to 12, a non-forced update of version 12
            // yields status 7 and no download, while version 13 yields status 0.
            if ((update.isForceUpdate || update.versionCode != PreferenceUtil.getIgnoreVersion(application))) {
                if (updateListener != null) {
                    updateListener.onUpdateReturned(0,update);
                }
                // Status 0 has already gone to the listener, so check-only mode stops here.
                if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.CheckOnly) {
                    return;
                }

                // The mode is tested before the server flags. Download-only gives 3 even for
                // forced updates; then forced mode or flag gives 0, silent mode or flag gives 1,
                // and everything else gives 2.
                int type;
                if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.DownloadOnly) {
                    type = 3;
                } else if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.ForceUpgrade || update.isForceUpdate) {
                    type = 0;
                } else if (PreferenceUtil.getUpgradeType(application) == PreferenceUtil.UpgradeType.SilenceDownload || update.isSilentDown) {
                    type = 1;
                } else {
                    type = 2;
                }
                LogUtil.i("Do Update Type " + type);
                // The policy id is saved so that the next buildUpdateUrl sends it back.
                UpInfoUtil.savePolicyId(application, update.policyId);
                if (downloadInterface != null) {
                    try {
                        downloadInterface.download(type, update);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The service is not connected yet, so the request waits for
                    // onServiceConnected. Unlike startDownload, no new bind is made here.
                    pendingRequest = new CacheRequest(type, update);
                }
            } else {
                if (updateListener != null) {
                    LogUtil.i("ignore");
                    // The policy id of an ignored update is saved only when a listener is set.
                    updateListener.onUpdateReturned(7,update);
                    UpInfoUtil.savePolicyId(application, update.policyId);
                }
            }

        } else {
            // 无更新回调
            if (updateListener != null) {
                updateListener.onUpdateReturned(1,update);
            }
            // The cache is trimmed only in the no-update branch, and only when the config asks for
            // it.
            if (MengYouConfig.getClearCacheWhenNoUpdate()) {
                // 清理缓存的更新包
                CacheUtil.trimCache(application);
            }
        }
    }

    private URL buildUpdateUrl(String appKey, String packageName, String versionCode) {
        List<BasicNameValuePair> updateParamList = new LinkedList<>();
        updateParamList.add(new BasicNameValuePair("appKey", appKey));
        updateParamList.add(new BasicNameValuePair("packageName", packageName));
        updateParamList.add(new BasicNameValuePair("versionCode", versionCode));
        updateParamList.add(new BasicNameValuePair("platform", "android_app"));
        String deviceMac = DeviceUtil.getMacAddress(application);
        // The MAC is sent only if it is six colon-separated hex pairs, so empty or differently
        // formatted values are left out.
        if (!TextUtils.isEmpty(deviceMac) && deviceMac.matches("^([0-9a-fA-F]{2}[:]){5}([0-9a-fA-F]{2})$")) {
            updateParamList.add(new BasicNameValuePair("deviceMac", deviceMac));
        }
        String deviceId = DeviceUtil.getDeviceId(application);
        if (!TextUtils.isEmpty(deviceId)) {
            updateParamList.add(new BasicNameValuePair("deviceId", deviceId));
        }

        String policyId = UpInfoUtil.getPolicyId(application);
        LogUtil.d("policyId =" + policyId);
        if (!TextUtils.isEmpty(policyId)) {
            updateParamList.add(new BasicNameValuePair("policyId", policyId));
        }
        String sdkVersion = MengYouVersion.getVersion();
        if (!TextUtils.isEmpty(sdkVersion)) {
            updateParamList.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        }
        updateParamList.add(new BasicNameValuePair("updateType", "manualUpdate"));
        updateParamList.addAll(updateParams);

        try {
            // Port -1 leaves the port out so the scheme's default applies; the query is
            // form-encoded as UTF-8.
            URI uri = URIUtils.createURI("http",
                    MengYouConfig.getHostName(),
                    -1,
                    "/api/v1/update/",
                    URLEncodedUtils.format(updateParamList, "utf-8"),
                    null);
            URL url = uri.toURL();
            LogUtil.d("url =" + url);
            return url;
        } catch (URISyntaxException uriException) {
            uriException.printStackTrace();
            return null;
        } catch (MalformedURLException urlException) {
            urlException.printStackTrace();
            return null;
        }
    }

    /**
     * 清理缓存的更新包
     */
    public void clearCache() {
        CacheUtil.clearCache(application);
    }

    public MengYouDownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(MengYouDownloadListener downloadListener) {
        if (downloadListener == null) {
            LogUtil.e("MengYouDownloadListener is null");
            return;
        }

        this.downloadListener = downloadListener;
    }


    /**
     * Binder callback registered with the download service. Each event is logged and forwarded to
     * downloadListener if one is set, except cancel, which reopens the update dialog.
     */
    private final class DownLoadListener extends IDownloadListener.Stub {
        @Override
        public void onStart(Update update) throws RemoteException {
            LogUtil.i("onDownloadStart");
            if (downloadListener != null) {
                downloadListener.onDownloadStart(update);
            }
        }

        @Override
        public void onProgress(Update update, int percent) throws RemoteException {
            LogUtil.i("onDownloadUpdate " + percent);
            if (downloadListener != null) {
                downloadListener.onDownloadUpdate(percent, update);
            }
        }

        @Override
        public void onSuccess(Update update, String patch) throws RemoteException {
            LogUtil.i("onDownloadSuccess " + patch);
            if (downloadListener != null) {
                downloadListener.onDownloadSuccess(patch, update);
            }
        }

        @Override
        public void onFailure(Update update, int errorcode, String errorMsg) throws RemoteException {
            LogUtil.i("onDownloadFailed code " + errorcode + " message " + errorMsg);
            if (downloadListener != null) {
                downloadListener.onDownloadFailed(errorcode, errorMsg, update);
            }
        }

        @Override
        public void onCancel(Update update) throws RemoteException {
            LogUtil.i("onShowUpdateDialog ");
            // A cancelled download shows the update dialog again, but only if the update still
            // reports hasUpdate.
            showUpdateDialog(update);
        }
    }

    /**
     * Pairs a download type with its update while the service is not connected.
     */
    private static final class CacheRequest {
        int type;
        Update update;

        public CacheRequest(int type, Update update) {
            this.type = type;
            this.update = update;
        }
    }
}
