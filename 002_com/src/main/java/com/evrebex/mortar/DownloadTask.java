/*
 * Downloads an update file in the background with resume support. download() checks the
 * parameters, accepts an existing target whose MD5 already matches, prepares the temporary file,
 * checks free space, and compares the server's Content-Length with the expected size.
 * downloadFile() then sends a ranged GET, appends the body to the temporary file, verifies the MD5
 * and renames the file onto the target. The temporary path is set in onPreExecute, so the task
 * must be started with execute. The last ETag is kept in shared preferences between runs and sent
 * as If-Range, so a partial file is only resumed against the same resource.
 */
package com.evrebex.mortar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.FileUtil;
import com.evrebex.util.HttpUtil;
import com.evrebex.util.LogUtil;
import com.evrebex.util.MD5;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result type carries nothing: download() always returns null. Outcomes reach the caller only
 * through listener callbacks posted on mHandler and through monitor reports.
 */
public class DownloadTask extends AsyncTask<String, String, Object> {

    /**
     * pre-connect retry count
     */
    private int retryCount;
    /**
     * max allowed retry count
     */
    private static final int MAX_NUM_RETRIES = 10;
    /**
     * retry interval in millis
     */
    private static final int RETRY_TIME = 10000;

    /**
     * default http time out
     */
    private static final int DEFAULT_TIMEOUT = (int) (2.5 * 1000);

    /**
     * file buffer size
     */
    private static final int BUFFER_SIZE = 65536;
    private static final String REQUEST_METHOD = "GET";
    /**
     * This string is both the response header name that is read and the preference key under which
     * the value is stored, so changing it affects both.
     */
    private static final String ETAG_KEY = "ETag";

    /**
     * Handler to which messages for download status are sent.
     */
    private Handler mHandler;
    private BaseUpdate mUpdate;
    /**
     * File into which the download is finally stored.
     */
    private File mTargetFile;
    /**
     * The temporary file is named after the target plus the expected MD5 and '.ota.tmp'. It stays
     * null until onPreExecute, and download() fails with PARAM_NULL if it is still null.
     */
    private File mTempFile;
    /**
     * The copy loop checks this once per buffer. When it is true the loop stops with PAUSE and
     * keeps the partial temporary file for a later resume.
     */
    private boolean mCancel;
    private OnDownloadListener mListener;
    /**
     * Preferences file 'etag' holding the last server ETag. It is written after each response and
     * cleared by notifySuccess.
     */
    private SharedPreferences mETagSp;
    private SharedPreferences mMonitorSP;
    private boolean mTaskCompleted; // true if task has completed
    private int mHttpResponseCode; // -1 while no HTTP response code is available
    /**
     * The ETag from the previous response, sent as If-Range. It is reloaded before every request,
     * so a retry sees the value saved by the attempt before it.
     */
    private String mOldETag;
    /**
     * The length reported for the remote file, -1 until fetched or when it cannot be parsed. It
     * also bounds the expected Content-Range and the space check after an I/O error.
     */
    private long mCDNFileTotalLength;

    @Override
    protected Object doInBackground(String... params) {
        return this.download(params);
    }


    /**
     * The constructor only stores references and reads the saved ETag. The temporary file is not
     * set here, so onPreExecute has to run before the download.
     */
    public DownloadTask(Context context, Handler handler, BaseUpdate update, File targetFile, OnDownloadListener listener) {
        mHandler = handler;
        mUpdate = update;
        mTargetFile = targetFile;
        mCancel = false;
        mListener = listener;
        mETagSp = context.getSharedPreferences("etag", Context.MODE_PRIVATE);
        mMonitorSP = MonitorCache.getCacheSharedPreferences(context);
        mTaskCompleted = false;
        mHttpResponseCode = -1;
        mCDNFileTotalLength = -1;
        retryCount = 0;
        mOldETag = loadETag();
    }

    private String loadETag() {
        // Returns an empty string when there is no preference file or no stored value.
        return mETagSp != null ? mETagSp.getString(ETAG_KEY, "") : "";
    }

    private void saveETag(String ETag) {
        if (mETagSp == null) {
            return;
        }

        SharedPreferences.Editor editor = mETagSp.edit();
        editor.putString(ETAG_KEY, ETag);
        // commit writes synchronously. That is acceptable here because saveETag is only called
        // from downloadFile on the background thread.
        editor.commit();
    }

    boolean isCompleted() {
        return mTaskCompleted;
    }

    @Override
    protected void onPreExecute() {
        MonitorSender.markRequestTime();
        if (mETagSp != null) {
            mOldETag = mETagSp.getString(ETAG_KEY, "");
        }
        if (mTargetFile != null) {
            // For example, target '/x/app.apk' with fileMd5 'abc' gives '/x/app.apk.abc.ota.tmp'.
            // A different expected MD5 therefore never reuses another version's partial data.
            mTempFile = new File(mTargetFile.toString() + "." + mUpdate.fileMd5 + ".ota.tmp");
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // This runs after download returns, including after failures and retries. isCompleted
        // therefore means the run has ended, not that it succeeded.
        mTaskCompleted = true;
    }

    protected Object download(String... params) {
        try {

            // check base params
            if (mUpdate == null) {
                reportFailure(MortarStatus.PARAM_NULL, "mUpdate is null");
                return null;
            }

            if (mTargetFile == null || mTempFile == null) {
                reportFailure(MortarStatus.PARAM_NULL, "mSrcFile or mTargetFile is null");
                return null;
            }

            if (mListener == null) {
                reportFailure(MortarStatus.PARAM_NULL, "mListener is null");
                return null;
            }

            if (mHandler == null) {
                reportFailure(MortarStatus.HANDLER_IS_NULL, "mHandler is null");
                return null;
            }

            // 1.目标文件已存在或者已完成，检查MD5
            if (mTargetFile.exists()) {
                // An existing target whose MD5 matches counts as finished without any network
                // access. Otherwise the target is deleted, and a failed delete is only reported to
                // the monitor; the download still goes on.
                if (MD5.checkMd5(mUpdate.fileMd5, mTargetFile)) { // 1.1 已存在下载成功了
                    notifySuccess();
                    return null;
                }

                // 1.2 删除 目标文件
                if (!mTargetFile.delete()) {
                    LogUtil.e("md5 not match,delete failure:" + mTargetFile.getAbsolutePath());
                    MonitorSender.sendMonitor(mMonitorSP, mUpdate.downloadUrl, MortarStatus.DELETE_LOCAL_FILE_FAIL.getCode()
                            , buildMonitorMessage(mTargetFile.getAbsolutePath()), "GET");
                } else {
                    LogUtil.e("md5 not match,delete success:" + mTargetFile.getAbsolutePath());
                }
            }
            // 2.缓存文件不存在
            if (!mTempFile.exists()) {
                // 2.1 缓存文件父文件目录不存在
                if (!mTempFile.getParentFile().exists()) { // 2.2 创建缓存文件所在的文件目录
                    // The parent directory is created only when the temporary file is missing. A
                    // failure ends the task with MKDIR_FAILURE.
                    if (!FileUtil.makeDirectories(mTempFile.getParentFile())) {
                        reportFailure(MortarStatus.MKDIR_FAILURE, mTempFile.getParent());
                        return null;
                    }
                }
                // 2.3 创建缓存文件
                try {
                    // createNewFile also returns false if the file appeared between the exists
                    // check and this call, and that case is treated as a failure too.
                    if (!mTempFile.createNewFile()) { // 创建文件失败
                        LogUtil.e("新建文件失败:" + mTempFile.getAbsolutePath());
                        reportFailure(MortarStatus.CREATE_FILE_FAILURE, mTempFile.getAbsolutePath());
                        return null;
                    }
                } catch (IOException e) {
                    LogUtil.e("新建文件失败:" + mTempFile.getAbsolutePath());
                    reportFailure(MortarStatus.CREATE_FILE_FAILURE, ExceptionUtil.getStackTraceString(e));
                    return null;

                }
            }

            // 3、 缓存文件目录设置权限
            mTempFile.getParentFile().setReadable(true, false);
            // setWritable(true) changes only the owner's permission. The read and execute calls
            // pass false and so apply to all users.
            mTempFile.getParentFile().setWritable(true);
            mTempFile.getParentFile().setExecutable(true, false);
            // 4. 缓存文件获取权限
            mTempFile.setWritable(true);
            mTempFile.setReadable(true, false);
            mTempFile.setExecutable(true, false);

            // Both checks run after the permission changes, so they reflect the final state of the
            // file.
            if (!mTempFile.canRead()) { // 缓存文件无法读
                reportFailure(MortarStatus.File_CANNOT_READ, MortarStatus.File_CANNOT_READ.getMsg());
                return null;
            }
            if (!mTempFile.canWrite()) { // 缓存文件无法写
                reportFailure(MortarStatus.FILE_CANNOT_WRITE, MortarStatus.FILE_CANNOT_WRITE.getMsg());
                return null;
            }

            //5.删除文件夹下其他的缓存文件
            File[] files = null;
            if (mTempFile.getParentFile() != null) {
                files = mTempFile.getParentFile().listFiles();
            }
            if (files != null) {
                for (File file : files) {

                    String fileName = file.getName();
                    // The current temporary file ends with the expected MD5 plus '.ota.tmp' and is
                    // kept. Any other '.ota.tmp' file in the folder belongs to a different
                    // expected MD5 and is deleted.
                    if (fileName.endsWith(mUpdate.fileMd5 + ".ota.tmp")) {
                        continue;
                    }
                    if (fileName.endsWith(".ota.tmp")) {
                        if (!file.delete()) {
                            MonitorSender.sendMonitor(mMonitorSP, mUpdate.downloadUrl, MortarStatus.DELETE_LOCAL_FILE_FAIL.getCode()
                                    , buildMonitorMessage(file.getAbsolutePath()), "GET");
                        }
                    }
                }
            }

            // 6.检查目标文件所在空间是否够用
            if (FileUtil.getAvailableSpace(mTempFile.getParent()) < mUpdate.fileSize - mTempFile.length()) {
                // Only the missing part has to fit. With fileSize 10000 and 3000 bytes already in
                // the temporary file, at least 7000 bytes must be free.
                reportFailure(MortarStatus.SPACE_NOT_ENOUGH, MortarStatus.SPACE_NOT_ENOUGH.getMsg());
                return null;
            }

            // 7.获取下载网络文件length
            mCDNFileTotalLength = fetchContentLength(mUpdate.downloadUrl);

            // -1 means HttpUtil.fetchHeaders gave no usable Content-Length.
            if (mCDNFileTotalLength == -1) {
                reportFailure(MortarStatus.NETWORK_ERROR, MortarStatus.CDN_FILE_ERROR.getMsg());
                return null;
            }

            // The remote length must equal the configured size exactly; otherwise nothing is
            // downloaded.
            if ( mCDNFileTotalLength != mUpdate.fileSize) { // Configuration中的文件大小与CDN上实际的文件长度不等，返回错误
                reportFailure(MortarStatus.CDN_FILE_ERROR, MortarStatus.CDN_FILE_ERROR.getMsg());
                return null;
            }

        } catch (Exception e) {
            // Any unexpected exception during the checks ends the task. downloadFile runs only
            // after every check has passed.
            reportFailure(MortarStatus.UNKNOWN_ERROR, ExceptionUtil.getStackTraceString(e));
            return null;
        }

        downloadFile();

        return null;
    }

    /**
     * http head 请求，获取Content-Length
     */
    private long fetchContentLength(String url) {
        // Any exception while reading the header, such as null headers, no Content-Length entry or
        // a non-numeric value, is caught and leaves -1.
        long cdnLength = -1;
        Map<String, List<String>> headers = HttpUtil.fetchHeaders(url);
        try {
            cdnLength = Long.parseLong(headers.get("Content-Length").get(0));
        } catch (Exception e) {
            LogUtil.e(ExceptionUtil.getStackTraceString(e));
        }

        return cdnLength;
    }

    /**
     * Download the selected mUpdate from the network
     */
    private void downloadFile() {
        // Get the existing downloaded file length
        long downloadedSize = 0;
        RandomAccessFile outputStream = null;
        InputStream input = null;
        HttpURLConnection connection = null;
        boolean retry = false;
        try {
            // The file is opened before the request so it can be either truncated or appended to
            // later. Mode 'rw' keeps the existing content.
            outputStream = new RandomAccessFile(mTempFile, "rw");
            // Part 1 request for incompletely downloaded file
            downloadedSize = mTempFile.length();
            mOldETag = loadETag();
            URL url = new URL(mUpdate.downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(DEFAULT_TIMEOUT);
            connection.setConnectTimeout(DEFAULT_TIMEOUT);
            connection.setRequestMethod(REQUEST_METHOD);
            connection.setInstanceFollowRedirects(true);


            /**
             * If-Range 请求首部字段
             * “If 范围请求”。附带指定的唯一标识If-Range即可，服务器就会做出判断。若资源无变更，
             * 则处理为范围请求；否则，返回全体资源，但使用状态码200。因此，此标识要使用从服务器上
             * 之前获取资源时随Last-Modified或ETag首部字段一起回送来的At-Modified或ETag首部字段中的值。
             */
            connection.setRequestProperty("If-Range", mOldETag);
            // With If-Range, the server sends only the tail while the ETag still matches and the
            // whole body when it does not. The size and resume checks below handle both replies.
            connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            connection.connect();
            mHttpResponseCode = connection.getResponseCode();
            // Getting a response code resets the retry budget, so MAX_NUM_RETRIES limits
            // consecutive network failures, not the total over the whole task.
            retryCount = 0;

            /**
             * HTTP 协议中的 Chunked 机制
             * 此次，服务器为了减少传输延时，防止在返回资源大小是却不知道资源大小时，传回一大堆数据，
             * 而添加后，传输是采用 “分块” 模式,当输出内容大小为0时,此部分表示信息包传输结束。
             */
            long fileLength = connection.getContentLength();
            // The new ETag is stored before the body is read, so an interrupted transfer can later
            // resume against it.
            String newETag = connection.getHeaderField(ETAG_KEY);
            saveETag(newETag);

            boolean isCDNRangeSupport = HttpUtil.supportsRanges(connection);

            if (isCDNRangeSupport) {

                if (!TextUtils.isEmpty(connection.getHeaderField("Content-Range"))) {

                    // This is the header expected for a tail starting at downloadedSize, e.g.
                    // 'bytes 3000-9999' with 3000 done out of 10000. It is matched as a substring,
                    // so the '/total' part does not matter.
                    String assumeRage = "bytes " + downloadedSize + "-" + (mCDNFileTotalLength - 1);
                    if (TextUtils.indexOf(connection.getHeaderField("Content-Range"), assumeRage) == -1) {

                        /*
                        *Content-Range的匹配解析不成功：清掉缓存文件
                        * */
                        reportFailure(MortarStatus.LOCAL_FILE_INVALID, "The Content-Range Header is invalid " +
                                "Assume[" + assumeRage + "] vs Real[" + connection.getHeaderField("Content-Range") +
                                "], If exists, please remove the temporary file [" + mTempFile + "].");
                        // Deleting the temporary file makes the next run start from zero.
                        mTempFile.delete(); // clear old file

                        return;
                    }
                }
            }

            //断点续传的前提是相同的是同一个任务因为临时文件的新旧已经由文件MD5保持一致
            // 8.判断服务器是否支持断点续传
            boolean isResume = isCDNRangeSupport && newETag != null && mOldETag.endsWith(newETag);
            // Resuming needs range support, a non-null new ETag and a stored ETag ending with it.
            // Otherwise the file is truncated and counting restarts at zero, which fits a full 200
            // body.
            if (!isResume) {
                // 从头开始下载
                outputStream.setLength(0);
                downloadedSize = 0;
            }



            // The sizes must add up: with a resume, 3000 kept plus 7000 sent equals 10000; a full
            // body after truncation gives 0 plus 10000. Any other sum removes the temporary file.
            LogUtil.d("已下载：" + downloadedSize + ",还剩：" + fileLength);

            //seek to end
            // 11. matirx = downloadedLength + remainDownload == totalSize
            if (downloadedSize + fileLength == mUpdate.fileSize) {
                // Writing starts exactly at the kept length, so new bytes follow the resumed part.
                outputStream.seek(downloadedSize);

                // Only 200 and 206 bodies are written. Any other code reports HTTP_CODE_ERROR and
                // leaves the temporary file as it is.
                if (mHttpResponseCode == 200 || mHttpResponseCode == 206) {
                    input = connection.getInputStream();
                    LogUtil.e(HttpUtil.isGzipEncoded(connection) + "," + (input instanceof GZIPInputStream));

                    // A gzip-encoded body is wrapped only if the platform has not already returned
                    // a GZIPInputStream. Unencoded bodies just get buffering.
                    if (HttpUtil.isGzipEncoded(connection)) {//如果安卓底层使用gzip解压，则不需包装
                        if (!(input instanceof GZIPInputStream)) {
                            input = new GZIPInputStream(input);
                        }
                    }
                    else {
                        //手动包装BufferedInputStream
                        input = new BufferedInputStream(input);
                    }

                    byte data[] = new byte[BUFFER_SIZE];
                    int count;

                    // onStart is posted only when the body is about to be read, after all
                    // validation has passed.
                    onDownloadStart();

                    while ((count = input.read(data)) != -1) {

                        outputStream.write(data, 0, count);
                        downloadedSize += count;

                        // Update the downloaded progress status
                        reportProgress(downloadedSize);

                        // Cancellation is checked after each write and progress report, so the
                        // current buffer is always saved before the task pauses.
                        if (mCancel) {
                            reportFailure(MortarStatus.PAUSE, MortarStatus.PAUSE.getMsg());
                            return;
                        }
                    }
                    // The whole file is hashed after the loop. A mismatch deletes it, so the next
                    // run downloads from scratch.
                    if (!MD5.checkMd5(mUpdate.fileMd5, mTempFile)) {
                        reportFailure(MortarStatus.LOCAL_FILE_INVALID, "md5 not match, " +
                                "If exists, please remove the temporary file [" + mTempFile + "].");
                        mTempFile.delete(); // clear old file
                        return;
                    }
                    //重命名成功，替换掉老文件
                    if (mTempFile.renameTo(mTargetFile)){
                        mTempFile.setWritable(true,false);
                        mTempFile.setReadable(true,false);
                        mTempFile.setExecutable(true,false);
                        // notifySuccess also clears the stored ETag, since no partial file is left
                        // to resume.
                        notifySuccess();
                    }else{
                        // When the rename fails, the verified temporary file is left where it is.
                        reportFailure(MortarStatus.RENAME_FAILURE, MortarStatus.RENAME_FAILURE.getMsg());
                    }
                }
                else {
                    reportFailure(MortarStatus.HTTP_CODE_ERROR, MortarStatus.HTTP_CODE_ERROR.getMsg());
                }

            }
            else {
                //clear the temporary file
                reportFailure(MortarStatus.LOCAL_FILE_INVALID, "downloadedSize + remainDownload != totalSize," +
                        downloadedSize + "," + fileLength + "," + mUpdate.fileSize + ", " +
                        "If exists, please remove the temporary file [" + mTempFile + "].");
                mTempFile.delete(); // clear old file
            }
        }
        catch (SocketTimeoutException socketTimeoutException) {
            // SocketTimeoutException is a subclass of InterruptedIOException. It is caught first
            // so that it is retried instead of reported as PAUSE.
            retry = shouldRetry(socketTimeoutException);
        }
        catch (SocketException socketException) {
            // Socket errors and failed host lookups are also retried. Once the budget is used up,
            // shouldRetry reports NETWORK_ERROR instead.
            retry = shouldRetry(socketException);
        }
        catch (UnknownHostException unknownHostException) {
            retry = shouldRetry(unknownHostException);
        }
        catch (InterruptedIOException interruptedIOException) {
            LogUtil.e(ExceptionUtil.getStackTraceString(interruptedIOException));
            // Other interrupted reads are reported as a pause and are not retried.
            reportFailure(MortarStatus.PAUSE, MortarStatus.PAUSE.getMsg());
        }
        catch (IOException ioe) {
            LogUtil.e(ExceptionUtil.getStackTraceString(ioe));
            // Free space is compared with the bytes still missing to tell a full disk apart from
            // other I/O errors.
            long availabeleSpace = FileUtil.getAvailableSpace(mTempFile.getParent());
            long remain = mCDNFileTotalLength - mTempFile.length();

            if (availabeleSpace < remain) {
                reportFailure(MortarStatus.SPACE_NOT_ENOUGH, ExceptionUtil.getStackTraceString(ioe));
            }
            else {
                reportFailure(MortarStatus.UNKNOWN_ERROR, "[DownloadTask.IOException]" + ExceptionUtil.getStackTraceString(ioe));
            }
        } catch (Exception ex)
        {
            LogUtil.e(ExceptionUtil.getStackTraceString(ex));
            reportFailure(MortarStatus.UNKNOWN_ERROR, "[DownloadTask.Exception]" + ExceptionUtil.getStackTraceString(ex));
        }
        finally {
            LogUtil.v("结束文件下载");
            // Everything is released here on every path, including the early returns inside the
            // try block.
            closeQuietly(outputStream);
            closeQuietly(input);
            disconnect(connection);
        }

        // retry only after the previous file and connection have been released
        if (retry) {
            // Each retry waits RETRY_TIME and calls downloadFile again. That call re-reads the
            // temporary file length and the saved ETag, so it continues from the bytes already
            // written.
            try {
                LogUtil.e("网络异常,10秒后重试第" + retryCount + "次,最多重试" + MAX_NUM_RETRIES + "次");
                Thread.sleep(RETRY_TIME);
                downloadFile();
            }
            catch (InterruptedException e) {
                LogUtil.e(ExceptionUtil.getStackTraceString(e));
                // An interrupt during the wait ends the task as PAUSE without another attempt.
                reportFailure(MortarStatus.PAUSE, MortarStatus.PAUSE.getMsg());
            }
        }
    }

    private boolean shouldRetry(Exception unknownHostException) {
        // The count is raised before each retry, so up to MAX_NUM_RETRIES attempts follow a first
        // failure. The exception is used only in the final report.
        if (retryCount < MAX_NUM_RETRIES) {
            retryCount++;
            return true;
        } else {
            reportFailure(MortarStatus.NETWORK_ERROR, ExceptionUtil.getStackTraceString(unknownHostException));
        }

        return false;
    }

    /**
     * Close failures are only printed, so a failed close never replaces the outcome already
     * reported.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void disconnect(HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    private void onDownloadStart() {
        if (mListener != null) {
            // Callbacks go through mHandler, so the listener runs on the handler's thread rather
            // than the download thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onStart();
                }
            });
        }
        LogUtil.d("start download:" + mUpdate.downloadUrl);
    }

    private void notifySuccess() {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The ETag is removed on the handler thread just before onSuccess, so a later
                    // download sends an empty If-Range value.
                    SharedPreferences.Editor editor = mETagSp.edit();
                    editor.remove(ETAG_KEY);
                    editor.commit();
                    mListener.onSuccess(mTargetFile);
                }
            });
        }
        LogUtil.d("download success:" + mTargetFile.getAbsolutePath());
    }

    /**
     * 此处的失败，包含了错误下载
     */
    private void reportFailure(final MortarStatus status, String exception) {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener gets the status message, not the exception text. The detailed
                    // text goes only to the monitor and the log.
                    mListener.onError(status, status.getMsg());
                }
            });
        }
        // PAUSE and ALREADY_DOWNLOADING reach only the listener and the log, never the monitor.
        if (status != MortarStatus.ALREADY_DOWNLOADING && status != MortarStatus.PAUSE) {
            String exceptionMessages = buildMonitorMessage(exception);
            MonitorSender.sendMonitor(mMonitorSP, mUpdate.downloadUrl, status.getCode(), exceptionMessages, "GET");
        }
        LogUtil.e("download failure:" + status.getCode() + "," + exception);
    }

    private void reportProgress(final long downloaded) {
        if (mListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // One message is posted per buffer read, each carrying the running total and
                    // the configured size.
                    mListener.onProgress(downloaded, mUpdate.fileSize);
                }
            });
        }
        LogUtil.v("downloaded:" + downloaded + ",total=" + mUpdate.fileSize);
    }

    private String buildMonitorMessage(String log) {
        // The monitor payload combines the log text, a task snapshot, CDN, network and file
        // details, and a timestamp in one JSON object.
        JSONObject monitorErrorMessage = new JSONObject();
        JSONObject downloadTaskInfo = buildTaskInfo();
        JSONObject httpHeadInfo = MonitorUtil.getCdnInfo(mUpdate);
        JSONObject wifiInfo = MonitorUtil.getNetworkInfo();
        JSONObject fileInfo = MonitorUtil.getFileInfo(mTempFile);

        try {
            monitorErrorMessage.put("default", log);
            monitorErrorMessage.put("taskInfo", downloadTaskInfo);
            monitorErrorMessage.put("cdnHeadInfo", httpHeadInfo);
            monitorErrorMessage.put("baiduMyouHeadInfo", wifiInfo);
            monitorErrorMessage.put("fileInfo", fileInfo);
            monitorErrorMessage.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        } catch (Exception e) {
            try {
                // If building fails, the partial object and the stack trace are stored under one
                // key. A second failure is ignored, and whatever was built is returned.
                monitorErrorMessage.put("monitorErrorMessage", monitorErrorMessage.toString() + ExceptionUtil.getStackTraceString(e));
            } catch (JSONException e1) {
            }
        }

        return monitorErrorMessage.toString();
    }

    JSONObject buildTaskInfo() {
        // A snapshot of the constants and fields for monitor reports. The handler, listener and
        // preferences appear only as 'null' or 'not null'.
        JSONObject result = new JSONObject();
        try {
            result.put("taskInfoTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            result.put("mCurrentRetryCount", this.retryCount);
            result.put("sMAX_NUM_RETRIES", this.MAX_NUM_RETRIES);
            result.put("sRETRY_TIME", this.RETRY_TIME);
            result.put("sDEFAULT_TIMEOUT", this.DEFAULT_TIMEOUT);
            result.put("sBUFFER_SIZE", this.BUFFER_SIZE);
            result.put("sREQUEST_METHOD", this.REQUEST_METHOD);
            result.put("sETAG_KEY", this.ETAG_KEY);
            result.put("mHandler", mHandler == null ? "null" : "not null");
            result.put("mSrcFile", mTargetFile == null ? "null" : mTargetFile.getAbsoluteFile());
            result.put("mListener", mListener == null ? "null" : "not null");
            result.put("mCancel", mCancel);
            result.put("mETagSp", mETagSp == null ? "null" : "not null");
            result.put("mHttpResponseCode", mHttpResponseCode);
            result.put("mOldETag", mOldETag);
            result.put("mCDNFileTotalLength", mCDNFileTotalLength);
            result.put("mTaskCompleted", mTaskCompleted);
        }
        catch (Exception e) {
            try {
                result.put("taskInfo", result.toString() + ExceptionUtil.getStackTraceString(e));
            } catch (JSONException e1) {
            }
        }
        return result;
    }
}
