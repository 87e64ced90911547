/*
 * Uploads a local picture in two asynchronous OkHttp steps and reports the result through an
 * IGetDataListener. uploadPicToWeb first GETs an upload policy keyed by the destination and reads
 * the upload URL and form fields from the first policy. From that response callback it calls
 * uploadPicToQiliu, which POSTs those fields plus the file as a multipart form and passes the
 * download URL from the reply to onSuccess. currentCall holds the most recently started call, so
 * cancelUpload and isUploadCanceled act on whichever step is running. Failures report -2 when the
 * call was canceled and -1 otherwise, and upload progress goes out as a percentage through the
 * given Action.
 */
package com.renvivex.eclass.client.http.pic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.http.IGetDataListener;
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel;
import com.renvivex.log.loglib.FLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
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

public class PictureUploadBusiness {

    /**
     * Reassigned by each stage, so it points at the policy request first and at the multipart
     * upload once that starts; null until uploadPicToWeb runs.
     */
    private Call currentCall;

    public OkHttpClient httpClient = new OkHttpClient();

    /**
     * A call canceled here reaches its onFailure, which sees isCanceled and reports -2 to the
     * listener.
     */
    public void cancelUpload() {
        if (currentCall != null && !currentCall.isCanceled()) {
            currentCall.cancel();
        }
    }

    /**
     * False before any upload starts, since currentCall is null then; after that it reflects only
     * the latest stage's call.
     */
    public boolean isUploadCanceled() {
        return currentCall != null && currentCall.isCanceled();
    }

    /**
     * Starts the policy request and returns at once. The listener is normally called later from
     * OkHttp's background thread; only a failure while building the request calls it
     * synchronously.
     */
    public void uploadPicToWeb(String destination, final String filePath, boolean isCover, final IGetDataListener<String> listener, final Action action) {
        try {
            String url = "http://storage.example/cstore/api/v2/uploadPolicy?appId=YOUR_APP_ID&clientIp=0.0.0.0&clientId=''&requestId=" + destination;
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            currentCall = httpClient.newCall(request);
            FLog.info("PictureUploadBusiness", "uploadPicToWeb: " + url);
            currentCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp also delivers cancellation through onFailure, so isCanceled tells a
                    // user cancel (-2) apart from a network error (-1).
                    if (call.isCanceled()) {
                        listener.onFailure(-2);
                    } else {
                        listener.onFailure(-1);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String ret = response.body().string();
                        FLog.info("PictureUploadBusiness", "uploadPicToWeb onResponse:" + ret);
                        JsonParser parser = new JsonParser();  //创建JSON解析器,解析返回Json
                        JsonObject json = parser.parse(ret).getAsJsonObject();
                        // Any code other than 0, and any missing field below, ends in
                        // onFailure(-1). A missing key makes the Gson getter return null, the next
                        // call throws, and the outer catch turns that into -1.
                        int code = json.getAsJsonPrimitive("code").getAsInt();
                        if (code == 0) {
                            JsonObject jsonData = json.getAsJsonObject("data");
                            JsonArray jsonArrPolicyList = jsonData.getAsJsonArray("policyList");
                            // Only the first policy is used; an empty policyList makes get(0)
                            // throw, which also reports -1.
                            String uploadUrl = jsonArrPolicyList.get(0).getAsJsonObject().get("uploadUrl").getAsString();
                            JsonArray jsonArrFormFields = jsonArrPolicyList.get(0).getAsJsonObject().getAsJsonArray("formFields");
                            // Collects the policy's key/value pairs. A repeated key keeps the last
                            // value, and the HashMap does not keep the order the server sent them
                            // in.
                            Map<String, String> map = new HashMap<>();
                            for (int i = 0; i < jsonArrFormFields.size(); i++) {
                                JsonObject formFileJson = jsonArrFormFields.get(i).getAsJsonObject();
                                map.put(formFileJson.getAsJsonPrimitive("key").getAsString(), formFileJson.getAsJsonPrimitive("value").getAsString());
                            }
                            try {
                                // Runs on the same OkHttp callback thread and only enqueues the
                                // second call, so the errors caught here come from setting that
                                // call up.
                                uploadPicToQiliu(filePath, map, uploadUrl, listener, action);
                            } catch (Exception e) {
                                FLog.error("PictureUploadBusiness", e.toString());
                                listener.onFailure(-1);
                            }
                        } else {
                            listener.onFailure(-1);
                        }
                    } catch (Exception e) {
                        FLog.error("PictureUploadBusiness", e.toString());
                        listener.onFailure(-1);
                    }
                }
            });
        } catch (Exception e) {
            FLog.error("PictureUploadBusiness", e.toString());
            listener.onFailure(-1);
        }
    }

    /**
     * Second stage: posts the file with the policy fields to uploadUrl. It replaces currentCall
     * before enqueueing, so a later cancelUpload stops the upload rather than the finished policy
     * call.
     */
    private void uploadPicToQiliu(String filePath, Map<String, String> paramsMap, String uploadUrl, final IGetDataListener<String> listener, Action action) {
        FLog.info("PictureUploadBusiness", "uploadPicToQiliu");
        File file = new File(filePath);
        Request request = buildUploadRequest(paramsMap, file.getName(), uploadUrl, file, action);
        currentCall = httpClient.newCall(request);  //创建一个Call
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FLog.info("PictureUploadBusiness", "uploadPicToQiliu onFailure:" + e);
                if (call.isCanceled()) {
                    listener.onFailure(-2);
                } else {
                    listener.onFailure(-1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Neither the HTTP status nor any code field is checked; success depends only
                    // on a data object that Gson can map to QiliuResponseModel. If data is absent,
                    // fromJson gets null and returns null, getDownloadUrl then throws, and the
                    // listener sees -1.
                    String ret = response.body().string();
                    FLog.info("PictureUploadBusiness", "uploadPicToQiliu response:" + ret);
                    JsonParser parser = new JsonParser();  //创建JSON解析器,解析返回Json
                    JsonObject json = parser.parse(ret).getAsJsonObject();
                    Gson mGson = new GsonBuilder().create();
                    QiliuResponseModel responseData = mGson.fromJson(json.getAsJsonObject("data"), QiliuResponseModel.class);
                    listener.onSuccess(responseData.getDownloadUrl());
                } catch (Exception e) {
                    FLog.error("PictureUploadBusiness", e.toString());
                    listener.onFailure(-1);
                }
            }
        });
    }

    /**
     * Builds the multipart form: each policy field as a plain part, then the file as the part
     * named file, sent as application/octet-stream under the file's own name.
     */
    private Request buildUploadRequest(Map<String, String> paramsMap, String fileName, String uploadUrl, File file, Action action) {
        MultipartBody.Builder multiBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        MediaType MEDIA_TYPE_PNG = MediaType.parse("application/octet-stream");
        // Created with a start offset of 0, so the whole file is sent and progress counts from the
        // first byte.
        RequestBody fileBody = createProgressRequestBody(MEDIA_TYPE_PNG, file, 0, action);
        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
            multiBuilder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        multiBuilder.addFormDataPart("file", fileName, fileBody);
        RequestBody multiBody = multiBuilder.build();
        return new Request.Builder().url(uploadUrl).post(multiBody).build();
    }

    /**
     * Wraps the file in a streaming body that posts upload progress from 0 to 100 through action
     * while OkHttp writes it.
     */
    private <T> RequestBody createProgressRequestBody(final MediaType mediaType, final File file, final int progress, Action action) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public long contentLength() {
                // Read from disk on each call; File.length gives 0 for a missing file, which
                // writeTo treats as an empty upload.
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    long contentLength = contentLength();
                    // An empty file would make the percentage divide by zero, so it reports 100
                    // and writes nothing.
                    if (contentLength == 0) {
                        CoreManager.getInstance().postAction(action, 100);
                        return;
                    }
                    source = Okio.source(file);
                    long total = 0;
                    long read;
                    Buffer buf = new Buffer();
                    // With the offset of 0 that buildUploadRequest passes, this reads nothing and
                    // total starts at 0.
                    source.read(buf, progress);
                    total += progress;
                    // Streams in chunks of up to 2048 bytes and posts a percentage after each one.
                    // For a 10000-byte file, the first chunk gives 100*2048/10000 = 20 by integer
                    // division, and the last chunk gives 100.
                    while ((read = source.read(buf, 2048)) != -1) {
                        sink.write(buf, read);
                        total += read;
                        CoreManager.getInstance().postAction(action,(int) (100 * total / contentLength));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the file source whether the copy finished or threw.
                    if (source != null) {
                        source.close();
                    }
                }
            }
        };
    }
}
