/*
 * Uploads image or audio files on background threads in two HTTP steps: a GET fetches an upload
 * policy (target URL plus form fields) keyed by the client task id, then a multipart POST sends
 * those fields and the file to that URL. Each upload runs in a TaskThread registered in the
 * synchronized tasks map under its client task id, so cancelTask and cancelAll can flag and
 * interrupt it, and the thread removes its entry when it ends. Results go back through
 * UploadClassBack: progress during the POST, success with the download URL from the response, or
 * failure with error code -1. When a task has been cancelled, its exception is only logged and no
 * failure is reported.
 */
package com.renvivex.eclass.client.view.exam;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.eclass.client.http.FileProgressRequestBody;
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AudioUploadBusiness {

    private static final String TAG = "AudioUploadBusiness";
    /**
     * The base comes from the lessons.url system property or the default; fetchUploadPolicy
     * appends the client task id after requestId=.
     */
    private static final String UPLOAD_PIC_URL = System.getProperty("lessons.url", "http://cstore.example/") + "cstore/api/v2/uploadPolicy?appId=YOUR_APP_ID&clientIp=0.0.0.0&clientId=''&requestId=";
    private static final String UPLOAD_PIC_URL_EXCEPTION = "get cstore info failed";
    private static final String UPLOAD_FILE_EXCEPTION = "upload to qiliu failed";
    private static final String UPLOAD_FILE_TO_QINIU = "uploadFileToQiliu";


    /**
     * Type codes stored on the model through setType, so the callback can tell an image upload
     * from an audio upload.
     */
    private static final int UPLOAD_TYPE_ImAGE = 1;
    private static final int UPLOAD_TYPE_AUDIO = 2;

    private UploadClassBack callback;

    /**
     * One client is shared by all task threads, and the 60-second write and read timeouts limit
     * how long a large upload or its response can block a worker.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder().writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();

    public AudioUploadBusiness(UploadClassBack callback) {
        this.callback = callback;
    }

    /**
     * Single get, put and remove calls are synchronized, but iterating over the map needs the
     * explicit lock used in cancelAll. A second upload with the same id replaces the entry, so
     * cancelTask then reaches only the newer thread.
     */
    Map<String, TaskThread> tasks = Collections.synchronizedMap(new HashMap<String, TaskThread>());

    /**
     * The flag is set before the interrupt so the catch block in run sees the cancellation and
     * logs it instead of calling notifyFailed; an unknown or already finished id does nothing.
     */
    public void cancelTask(String clientTaskId) {
        TaskThread task = tasks.get(clientTaskId);
        if (null != task) {
            task.setCancelled(true);
            task.interrupt();
        }
    }

    public void cancelAll() {
        if (null == tasks) {
            return;
        }
        // Holding the map's lock during iteration makes a finishing thread's tasks.remove wait
        // until the loop ends, so the map is not modified mid-iteration.
        synchronized (tasks) {
            Iterator<Map.Entry<String, TaskThread>> iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                try {
                    TaskThread taskThread = iterator.next().getValue();
                    if (taskThread.isAlive()) {
                        taskThread.setCancelled(true);
                        taskThread.interrupt();
                    }
                } catch (Exception e) {
                    // Exceptions are caught per entry, so one failing thread does not stop the
                    // others from being cancelled.
                    FLog.errorWithThrowable(TAG, TAG, e);
                }
            }
        }
    }

    /**
     * Only carries the cancel flag; its own run does nothing, and the upload methods supply the
     * work through anonymous subclasses.
     */
    class TaskThread extends Thread {
        private boolean cancelled = false;

        boolean isCancelled() {
            return cancelled;
        }

        void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
        }
    }

    /**
     * upload image to qiliu oss
     */
    public void uploadImage(final String clientTaskId, final String questionId, final String localPath, final int questionOrder) {

        Thread task = new TaskThread() {
            @Override
            public void run() {
                // The model is filled before the network calls, so a failure callback still
                // carries the question id, order, task id and path.
                QiliuResponseModel responseModel = new QiliuResponseModel();
                try {
                    FLog.info(TAG, "start uploadImage for clientTaskId:"
                            + clientTaskId);
                    responseModel.setQuestionId(questionId);
                    responseModel.setQuestionOrder(questionOrder);
                    responseModel.setClientTaskId(clientTaskId);
                    responseModel.setLocalPath(localPath);
                    responseModel.setType(UPLOAD_TYPE_ImAGE);
                    // Blocks this worker for both HTTP calls; the success callback fires inside
                    // uploadToQiliu.
                    fetchUploadPolicy(responseModel);
                    FLog.info(TAG, "upload success taskId:" + clientTaskId);
                } catch (Exception e) {
                    if (!isCancelled()) {
                        FLog.error(TAG, e.toString());
                        notifyFailed(responseModel);
                    } else {
                        FLog.info(TAG, "cancel clientTaskId:"
                                + clientTaskId);
                    }
                } finally {
                    FLog.info(TAG, "done clientTaskId:"
                            + clientTaskId);
                    // Runs in finally, so the entry is cleared after success, failure or
                    // cancellation alike.
                    tasks.remove(clientTaskId);
                }

            }

        };
        // Registered before start, so the thread cannot finish and remove its entry before it has
        // been added.
        tasks.put(clientTaskId, (TaskThread) task);
        task.start();
    }

    /**
     * upload audio to qiliu oss
     */
    public void uploadAudio(final String clientTaskId, final String questionId, final String localPath, final int duration, final int questionOrder) {
        Thread task = new TaskThread() {
            @Override
            public void run() {
                QiliuResponseModel responseModel = new QiliuResponseModel();
                try {
                    // Logged before any field is set, so it shows an empty model.
                    FLog.info(TAG, "start upload audio : "
                            + responseModel.toString());
                    responseModel.setQuestionId(questionId);
                    responseModel.setQuestionOrder(questionOrder);
                    responseModel.setClientTaskId(clientTaskId);
                    responseModel.setLocalPath(localPath);
                    // Only audio uploads carry a duration.
                    responseModel.setDuration(duration);
                    responseModel.setType(UPLOAD_TYPE_AUDIO);
                    fetchUploadPolicy(responseModel);
                    FLog.info(TAG, "upload audio success: "
                            + responseModel.toString());
                } catch (Exception e) {
                    if (!isCancelled()) {
                        FLog.error(TAG, e.toString());
                        notifyFailed(responseModel);
                    } else {
                        FLog.info(TAG, "cancel clientTaskId:"
                                + clientTaskId);
                    }
                } finally {
                    FLog.info(TAG, "done clientTaskId:"
                            + clientTaskId);
                    tasks.remove(clientTaskId);
                }

            }

        };
        tasks.put(clientTaskId, (TaskThread) task);
        task.start();
    }

    /**
     * A non-2xx response throws an IOException, which run turns into notifyFailed unless
     * cancelled. A body code of 0 leads to the upload step. Any other code reports failure here
     * and returns without throwing.
     */
    private void fetchUploadPolicy(QiliuResponseModel responseModel)
            throws IOException {
        String url = UPLOAD_PIC_URL + responseModel.getClientTaskId();
        Request request = new Request.Builder().url(url).get().build();

        Call call = httpClient.newCall(request);
        FLog.info(TAG, "uploadPicToWeb: " + url);
        Response httpResponse = call.execute();
        if (!httpResponse.isSuccessful()) {
            throw new IOException(UPLOAD_PIC_URL_EXCEPTION);
        }
        String result = httpResponse.body().string();
        FLog.info(TAG, "upload audio to web onResponse:" + result);
        JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
        int code = jsonObject.getAsJsonPrimitive("code").getAsInt();
        if (code == 0) {
            JsonObject jsonObjS = jsonObject.getAsJsonObject("data");
            JsonArray pojectArray = jsonObjS.getAsJsonArray("policyList");
            // Only the first policy in policyList is used; an empty list throws from get(0), and
            // run reports that as a failure.
            String uploadURL = pojectArray.get(0).getAsJsonObject().get("uploadUrl").getAsString();
            JsonArray formFields = pojectArray.get(0).getAsJsonObject().getAsJsonArray("formFields");
            Map<String, String> fields = new HashMap<>();
            // Each formFields entry becomes one key/value pair, and a repeated key keeps the last
            // value.
            for (int i = 0; i < formFields.size(); i++) {
                JsonObject formField = formFields.get(i).getAsJsonObject();
                fields.put(formField.getAsJsonPrimitive("key").getAsString(), formField.getAsJsonPrimitive("value").getAsString());
            }

            uploadToQiliu(responseModel, fields, uploadURL);
        } else {
            notifyFailed(responseModel);
        }

    }

    /**
     * Sets error code -1 on the shared model before calling back; does nothing when no callback
     * was given.
     */
    final void notifyFailed(QiliuResponseModel responseModel) {
        if (callback != null) {
            responseModel.setErrorCode(-1);
            callback.onUploadFailed(responseModel);
        }
    }

    /**
     * Reports success only after a 2xx response whose body parses.
     */
    private void uploadToQiliu(final QiliuResponseModel responseModel, Map<String, String> fields, String uploadURL) throws IOException {
        FLog.info(TAG, UPLOAD_FILE_TO_QINIU);

        File file = new File(responseModel.getLocalPath());

        Request request = buildUploadRequest(fields, URLEncoder.encode(file.getName(), "utf-8"), uploadURL, file, responseModel);

        Call call = httpClient.newCall(request);
        Response httpResponse = call.execute();
        if (!httpResponse.isSuccessful()) {
            throw new IOException(UPLOAD_FILE_EXCEPTION);
        }

        String responseStr = httpResponse.body().string();
        FLog.info(TAG, "upload to qiliu response:" + responseStr);
        JsonObject jsonObject = new JsonParser().parse(responseStr).getAsJsonObject();
        JsonObject jsonObjS = jsonObject.getAsJsonObject("data");
        // Gson maps the response's data object onto a temporary model, and only its download URL
        // is copied into the task's own model, which keeps its other fields.
        QiliuResponseModel response = new GsonBuilder().create().fromJson(jsonObjS, QiliuResponseModel.class);
        responseModel.setDownloadUrl(response.getDownloadUrl());
        callback.onUploadSuccess(responseModel);
    }

    /**
     * builder request for multipart request
     */
    private Request buildUploadRequest(Map<String, String> fields, String fileName, String url, File file, final QiliuResponseModel responseModel) {
        // The policy fields are added as form parts before the file part, so the file is always
        // the last part.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        for (Map.Entry<String, String> entry : fields.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        builder.addFormDataPart("file", file.getName(), body);
        MultipartBody multipartBody = builder.build();
        // Wraps the whole multipart body so that progress rates reach the callback through the
        // shared model.
        FileProgressRequestBody progressBody = new FileProgressRequestBody(multipartBody, file, new FileProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(float rate) {
                try {
                    FLog.info(TAG, "rate: " + rate);
                    responseModel.setUploadProgress(rate);
                    if (callback != null) {
                        callback.onUploadProgress(responseModel);
                    }
                } catch (Exception e) {
                    FLog.error("AudioUploadBusiness", e.getMessage());
                }

            }
        });
        return new Request.Builder().url(url).post(progressBody).build();
    }

    /**
     * All three methods receive the same model instance for a given task, updated in place.
     */
    public interface UploadClassBack {
        void onUploadSuccess(QiliuResponseModel responseModel);

        void onUploadFailed(QiliuResponseModel responseModel);

        void onUploadProgress(QiliuResponseModel responseModel);
    }
}
