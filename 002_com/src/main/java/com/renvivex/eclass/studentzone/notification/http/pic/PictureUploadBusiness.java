/*
 * Uploads a local file through two chained asynchronous OkHttp calls. A GET for the requestId
 * returns an upload policy, and the first policyList entry supplies the upload URL and the
 * key/value form fields. A multipart POST then sends those fields together with the file, and the
 * downloadUrl read from the reply's data object goes to onSuccess. Failures are reported as -1 and
 * cancelled calls as -2; the callbacks run on OkHttp's background threads, not the main thread.
 */
package com.renvivex.eclass.studentzone.notification.http.pic;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * 描述: 网页方式上传图片
 */

public class PictureUploadBusiness {

    /**
     * One client serves both requests of an upload; the field is public, so a caller can replace
     * it before calling uploadPicture.
     */
    public OkHttpClient httpClient;

    private Gson gson = new Gson();

    /**
     * Holds the request now in flight: first the policy call, which the file upload call then
     * replaces.
     */
    private Call currentCall;

    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");

    public PictureUploadBusiness() {
        this.httpClient = new OkHttpClient();
    }

    /**
     * Returns at once and the result arrives later through listener, except that an exception
     * while building or enqueuing the first request reaches onError(-1) at once on the calling
     * thread.
     */
    public void uploadPicture(final String requestId, final String filePath, final boolean isWebUrl, final IGetDataListener<String> listener) {
            try {
                // requestId is appended to the query string without URL encoding, so it must
                // already be valid there.
                String url = "https://upload.example/cstore/api/v2/uploadPolicy?appId=YOUR_APP_ID&clientIp=0.0.0.0&clientId=''&requestId="
                        + requestId;

                Request request = new Request.Builder()
                        .url(url)
                        .get()
                        .build();

                currentCall = httpClient.newCall(request);
                Log.i("PictureUploadBusiness","uploadPicToWeb: " + url);
                currentCall.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A cancelled call also ends here; isCanceled() reports it as -2,
                                // apart from network errors, which are -1.
                                if (call.isCanceled()) {
                                    listener.onError(-2);
                                } else {
                                    listener.onError(-1);
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    // string() reads the whole body and closes it; a missing body
                                    // or a reply that is not JSON throws and ends in the catch as
                                    // -1.
                                    String responseStr = response.body().string();
                                    Log.i("PictureUploadBusiness","uploadPicToWeb onResponse:" + responseStr);
                                    JsonParser jp = new JsonParser();
                                    JsonObject jsonObject = jp.parse(responseStr).getAsJsonObject();

                                    // Only code 0 counts as success; any other code, or no code at
                                    // all, ends as -1.
                                    if (jsonObject.getAsJsonPrimitive("code").getAsInt() == 0) {
                                        JsonArray policyListArray = jsonObject.getAsJsonObject("data").getAsJsonArray("policyList");
                                        // Only the first policy is used; an empty policyList
                                        // throws on get(0) and is reported as -1.
                                        String uploadUrl = policyListArray.get(0).getAsJsonObject().get("uploadUrl").getAsString();

                                        JsonArray formFildsArray = policyListArray.get(0).getAsJsonObject().getAsJsonArray("formFields");

                                        Map<String, String> formFildsMap = new HashMap<>();
                                        // Every formFields item needs a string key and a string
                                        // value; if a key repeats, the later value wins because
                                        // put overwrites it.
                                        for (int i = 0; i < formFildsArray.size(); i++) {
                                            JsonObject itemFormFildsObject = formFildsArray.get(i).getAsJsonObject();
                                            formFildsMap.put(itemFormFildsObject.getAsJsonPrimitive("key").getAsString(), itemFormFildsObject.getAsJsonPrimitive("value").getAsString());
                                        }

                                        // The second stage starts from this callback thread; the
                                        // listener is not called here but from the upload's own
                                        // callback.
                                        uploadToQiniu(filePath, formFildsMap, uploadUrl,listener);

                                    } else {
                                        listener.onError(-1);
                                    }
                                } catch (Exception e) {
                                    Log.e("PictureUploadBusiness",e.toString());
                                    listener.onError(-1);
                                }
                            }
                        }
                );
            } catch (Exception e) {
                Log.e("PictureUploadBusiness",e.toString());
                listener.onError(-1);
            }

    }

    /**
     * Second stage: posts the file under the policy's form fields and passes the returned download
     * URL to the listener.
     */
    private void uploadToQiniu(String filePath, Map<String, String> formFildsMap, String uploadUrl, final IGetDataListener<String> listener) {
        Log.i("PictureUploadBusiness","uploadPicToQiliu");
        File file = new File(filePath);
        // The file's name becomes the multipart filename; the file is only read when OkHttp sends
        // the body, so a missing file shows up later as onFailure with -1.
        Request request = buildUploadRequest(formFildsMap, file.getName(), uploadUrl, file);
        currentCall = httpClient.newCall(request);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("PictureUploadBusiness","uploadPicToQiliu onFailure:" + e);
                if (call.isCanceled()) {
                    listener.onError(-2);
                } else {
                    listener.onError(-1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseStr = response.body().string();
                    Log.i("PictureUploadBusiness","uploadPicToQiliu response:" + responseStr);
                    JsonParser jp = new JsonParser();
                    JsonObject jsonObject = jp.parse(responseStr).getAsJsonObject();
                    // The HTTP status is not checked, only the JSON is; if the reply has no data
                    // object, fromJson returns null, the next call throws, and the result is -1.
                    QiliuResponseModel qiliuResponseModel = new GsonBuilder().create().fromJson(jsonObject.getAsJsonObject("data"), QiliuResponseModel.class);
                    listener.onSuccess(qiliuResponseModel.getDownloadUrl());
                } catch (Exception e) {
                    Log.e("PictureUploadBusiness",e.toString());
                    listener.onError(-1);
                }

            }

        });
    }

    private Request buildUploadRequest(Map<String, String> formFildsMap, String objectKey, String uploadUrl, File file) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        // All policy fields go in before the file part, in the HashMap's iteration order rather
        // than the server's list order; the file part, named "file", comes last.
        Iterator<Map.Entry<String, String>> iter = formFildsMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            builder.addFormDataPart(entry.getKey(), entry.getValue());
        }
        builder.addFormDataPart("file", objectKey, fileBody);
        MultipartBody multipartBody = builder.build();

        Request request = new Request.Builder()
                .url(uploadUrl)
                .post(multipartBody)
                .build();
        return request;
    }

    private <T> RequestBody createFileBody(final MediaType contentType, final File file, final int callBack) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    final long contentLength = contentLength();
                    if (contentLength == 0) {
                        // empty file, nothing to write
                        return;
                    }
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    source.read(buf, callBack);
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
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
}
