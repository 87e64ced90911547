/*
 * Sends HTTP requests asynchronously. Multipart uploads with progress, log uploads and MD5-checked
 * downloads use one shared OkHttp client with 10-second timeouts, while GET and POST go through
 * HttpHelper. Uploads and downloads report by posting their given actions through CoreManager. GET
 * results fan out to every registered ReqCallBack, which must tell results apart by the action
 * passed back. The callback list and the current download call are the shared state.
 */
package com.renvivex.eclass.client.utils;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.HttpHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.log.loglib.FLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class HttpUtil {

    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=UTF-8");
    private static final MediaType multipartMediaType = MediaType.parse("multipart/form-data");
    private static final String userAgent = SystemUtil.getVersionName(EClassModule.getContext());
    /**
     * Copy-on-write lets callbacks be added or removed while a dispatch iterates on a network
     * thread; each dispatch walks a snapshot.
     */
    private static CopyOnWriteArrayList<ReqCallBack> callBacks = new CopyOnWriteArrayList<>();
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Receives doGet results. On success the last argument carries the response's headers as a
     * JSON object, not a path.
     */
    public interface ReqCallBack<T> {
        /**
         * 响应成功
         */
        void onSuccess(Action action, T response, String path);

        /**
         * 响应失败
         */
        void onFailure(Action action, String msg);
    }

    public static Call uploadFile(String filePath, int step, Map<String, Object> headMaps, Action resultAction, Action progressAction){
        String url = "http://" + CommandClient.getInstance().getServerAddress() + ":" + ConnectionInfoHelper.getInstance().getPort() + "/upload";
        return uploadMultipart(url, filePath, step, headMaps, resultAction, progressAction);
    }

    public static Call uploadMultipart(final String url,
                                       final String filePath,
                                       final int step,
                                       Map<String, Object> headMaps,
                                       final Action resultAction,
                                       Action progressAction) {
        // The single file part uses the progress body, which may start mid-file at step.
        File file = new File(filePath);
        RequestBody builder = new MultipartBody.Builder()
                .setType(multipartMediaType)
                .addFormDataPart("file", file.getName(), createProgressRequestBody(multipartMediaType, file, step, progressAction))
                .build();


        // Every upload carries studentId from the user's id and classId from the user's account,
        // then any extra headers. Each extra value must be non-null because toString is called on
        // it.
        Request.Builder requestBuilder = new Request.Builder()
                .addHeader("studentId", UserHelper.getInstance().getId())
                .addHeader("classId", UserHelper.getInstance().getAccount());

        if (headMaps != null) {
            for (Map.Entry<String, Object> entry : headMaps.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue().toString());
            }
        }

        Request request = requestBuilder
                .url(url)
                .post(builder)
                .build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            // A transport failure posts resultAction with the path and false. Any response that
            // arrives, whatever its status code, posts the path and true.
            @Override
            public void onFailure(Call call, IOException e) {
                FLog.info("HttpUtil", "upload failed：" + e);
                CoreManager.getInstance().postAction(resultAction, filePath, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FLog.info("HttpUtil", "upload success: " + resultAction.toString());
                CoreManager.getInstance().postAction(resultAction, filePath, true);
            }
        });
        // The returned Call lets the caller cancel the upload.
        return call;
    }

    public static void uploadLog(String url, final String filePath, final Action resultAction, Map<String, Object> headMaps) {
        final File file = new File(filePath);
        // A missing file posts "error" at once and sends nothing.
        if (!file.exists()) {
            FLog.error("HttpUtil", "upload file failed: file not exit");
            CoreManager.getInstance().postAction(resultAction, "error");
            return;
        }

        RequestBody builder = new MultipartBody.Builder()
                .setType(multipartMediaType)
                .addFormDataPart("file", file.getName(), new RequestBody() {
                    @Override public MediaType contentType() {
                        return multipartMediaType;
                    }

                    // Declaring the file length lets the multipart body report its total length.
                    @Override public long contentLength() {
                        return file.length();
                    }

                    @Override public void writeTo(BufferedSink sink) throws IOException {
                        Source source = null;
                        try {
                            source = Okio.source(file);
                            Buffer buf = new Buffer();
                            source.read(buf, 0);
                            long readLength;
                            // Streams the file into the request in chunks of up to 32768 bytes.
                            while ((readLength = source.read(buf, 32768)) != -1) {
                                sink.write(buf, readLength);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (source != null) {
                                source.close();
                            }
                        }
                    }
                })
                .addFormDataPart("name", file.getName())
                .addFormDataPart("message", SystemUtil.getVersionName(EClassModule.getContext()))
                .build();

        Request.Builder requestBuilder = new Request.Builder();
        // headMaps must be non-null here, unlike in uploadMultipart.
        for (Map.Entry<String, Object> entry : headMaps.entrySet()) {
            requestBuilder.addHeader(entry.getKey(), entry.getValue().toString());
        }
        Request request = requestBuilder
                .url(url)
                .post(builder)
                .build();

        // Both outcomes delete the local file. A failure posts "error"; a success posts the file
        // path after logging the consumed response body.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FLog.errorWithThrowable("HttpUtil", "upload log onFailure: " + e.getMessage(), e);
                file.delete();
                CoreManager.getInstance().postAction(resultAction, "error");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FLog.info("HttpUtil", "upload log result: " + response.body().string());
                file.delete();
                CoreManager.getInstance().postAction(resultAction, filePath);
            }
        });
    }

    /**
     * A registered callback receives every doGet result, not only those of its own requests.
     */
    public static void addCallBack(ReqCallBack callBack) {
        callBacks.add(callBack);
    }

    public static void removeCallBack(ReqCallBack callBack) {
        callBacks.remove(callBack);
    }

    /**
     * Network failures and non-2xx responses both report the fixed message "onResponse fail". A
     * success passes the body text and the headers as JSON.
     */
    public static void doGet(final Action action, String url, Map<String, String> params) {
        FLog.info("HttpUtil", "doGet: " + url);
        HttpHelper.getInstance(EClassModule.getContext()).get(url, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                dispatchFailCallBack(action, "onResponse fail");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.isSuccessful()){
                    dispatchSuccessCallBack(action, response.body().string(), headersJson(response.headers()));
                }else{
                    dispatchFailCallBack(action, "onResponse fail");
                }
            }
        });
    }

    /**
     * The callback is handed straight to HttpHelper, and registered ReqCallBacks are not notified.
     */
    public static void doPost(String url, Map<String, Object> params, Callback callback) {
        FLog.info("HttpUtil", "doPost: " + url);
        HttpHelper.getInstance(EClassModule.getContext()).post(url, params, callback);
    }

    /** The response's headers as a JSON object (name: value), as the callbacks read them. */
    private static String headersJson(Headers headers) {
        // For a repeated header name, OkHttp's get returns the last value, so earlier values are
        // dropped; a name that fails JSON insertion is skipped.
        JSONObject json = new JSONObject();
        for (String name : headers.names()) {
            try {
                json.put(name, headers.get(name));
            } catch (JSONException ignored) {
            }
        }
        return json.toString();
    }

    /**
     * The callbacks are raw types, so each receives the response as whatever T it declared, with
     * no type check.
     */
    private static <T> void dispatchSuccessCallBack(Action action, T response, String message){
        FLog.info("HttpUtil", "dispatchSuccessCallBack: " + response);
        for (ReqCallBack callBack : callBacks) {
            notifySuccess(action, response, callBack, message);
        }
    }

    private static void dispatchFailCallBack(Action action, String message){
        for (ReqCallBack callBack : callBacks) {
            notifyFailure(action, message, callBack);
        }
    }

    private static <T> void notifySuccess(Action action, T response, ReqCallBack<T> callBack, String path) {
        // Null entries in the list are skipped.
        if (callBack != null) {
            callBack.onSuccess(action, response, path);
        }
    }

    private static <T> void notifyFailure(final Action action, final String msg, ReqCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onFailure(action, msg);
        }
    }

    //自定义RequestBody，实现上传进度监听
    private static <T> RequestBody createProgressRequestBody(final MediaType contentType, final File file, final int index, final Action progressAction) {
        // contentLength counts only the bytes after the skipped prefix: a 10,000-byte file with
        // index 4,000 sends 6,000.
        return new RequestBody() {
            @Override public MediaType contentType() {
                return contentType;
            }

            @Override public long contentLength() {
                return file.length() - index;
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    final long fileLength = file.length();
                    // An empty file reports 100 at once and writes nothing, which also avoids
                    // dividing by zero below.
                    if (fileLength == 0) {
                        CoreManager.getInstance().postAction(progressAction, 100);
                        return;
                    }
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long readLength;
                    long skipped = 0;
                    // Reads and discards the first index bytes, looping because one read may
                    // return fewer than asked; buf.clear then drops them.
                    while (skipped < index && (readLength = source.read(buf, index - skipped)) != -1) {
                        skipped += readLength;
                    }
                    buf.clear();
                    // Counting starts at index, so progress covers the whole file. For example,
                    // 4,000 skipped plus 2,048 sent of 10,000 gives 100*6048/10000 = 60, computed
                    // in long before the int cast.
                    long currentReadLength = index;
                    while ((readLength = source.read(buf, 2048)) != -1) {
                        sink.write(buf, readLength);
                        currentReadLength += readLength;
                        int progress = (int) (100 * currentReadLength / fileLength);
                        //进度回调
                        CoreManager.getInstance().postAction(progressAction, progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }

    /**
     * Holds only the most recent download; starting another replaces it, so cancelDownload can
     * stop only the latest one.
     */
    private static Call currentDownloadCall;

    public static void download(final String url, final Action resultAction, final String expectedMd5) {
        final long startTime = System.currentTimeMillis();
        FLog.info("DOWNLOAD", "startTime=" + startTime + ", " + url);
        Request request = new Request.Builder().url(url).build();
        currentDownloadCall = client.newCall(request);
        currentDownloadCall.enqueue(new Callback() {
            // A transport failure, cancellation included, only clears the reference and logs;
            // resultAction is not posted.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                currentDownloadCall = null;
                FLog.info("DOWNLOAD", "download failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                currentDownloadCall = null;
                BufferedSink sink = null;
                try {
                    //下载到指定目录
                    String mSDCardPath = EClassModule.getContext().getExternalFilesDir("download").getAbsolutePath() + File.separator;
                    // The file is named after the last URL path segment: for example,
                    // .../files/app.apk becomes app.apk in the app's external download directory,
                    // replacing any file of that name.
                    final File file = new File(mSDCardPath, url.substring(url.lastIndexOf("/") + 1));

                    sink = Okio.buffer(Okio.sink(file));
                    sink.writeAll(response.body().source());
                    sink.close();

                    /* md5 计算放到独立线程中跑*/
                    new Thread() {
                        @Override
                        public void run() {
                            // A match posts true with the absolute path, and a mismatch posts
                            // false. The thread runs apart from this callback, so the totalTime
                            // log below excludes hashing.
                            if (FileUtil.INSTANCE.md5(file).equals(expectedMd5)) {
                                CoreManager.getInstance().postAction(resultAction, true, file.getAbsolutePath());
                            } else {
                                CoreManager.getInstance().postAction(resultAction, false);
                            }
                        }
                    }.start();

                    FLog.info("DOWNLOAD", "download success");
                    FLog.info("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));

                } catch (Exception e) {
                    e.printStackTrace();
                    FLog.info("DOWNLOAD", "download failed");
                    // Failures while writing the file, such as a missing external files directory,
                    // post false.
                    CoreManager.getInstance().postAction(resultAction, false);
                } finally {
                    if (sink != null) {
                        sink.close();
                    }
                }
            }
        });
    }

    public static void cancelDownload() {
        // Reading the field once means a callback clearing it between the check and the cancel
        // cannot cause a NullPointerException.
        Call call = currentDownloadCall;
        if (call != null) {
            call.cancel();
            currentDownloadCall = null;
        }

    }
}
