/*
 * Drives uploads from an IPostDataSource on one background thread, one batch at a time. A sending
 * flag blocks new rounds while one is active. scheduleUpload, uploadNow and the retry path each
 * set the flag and submit a task that calls load(), and load() reports back through onBatchLoaded.
 * When data comes back it is posted as JSON. A success response starts the retry task, which
 * deletes the sent files through cancel() and loads the next batch, so rounds repeat until the
 * source reports 1002.
 */
package com.renvivex.fridayreport.internal.impl;

import com.renvivex.fridayreport.Define;
import com.renvivex.fridayreport.internal.IDataSourceCallBack;
import com.renvivex.fridayreport.internal.IPostDataSource;
import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.http.DefaultRetryPolicy;
import com.renvivex.fridayreport.util.http.HttpSender;
import com.renvivex.fridayreport.util.http.Response;
import com.renvivex.fridayreport.util.http.error.AuthFailureError;
import com.renvivex.fridayreport.util.http.error.ResponseError;
import com.renvivex.fridayreport.util.http.request.JsonObjectRequest;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送器
 */
public class PostDataHelper implements IDataSourceCallBack {
    private IPostDataSource dataSource;
    private ScheduledExecutorService executor;
    private Future sendTask;
    private HttpSender httpSender = HttpSender.getInstance();
    private Runnable uploadTask;
    private Runnable retryUpload;

    /**
     * True from the start of a round until the source reports no data, a response or error
     * arrives, or a failure goes through the retry path. Guarded by the class monitor.
     */
    private boolean sending;


    public PostDataHelper(IPostDataSource dataSource) {
        this.dataSource = dataSource;
        // A single thread runs the load tasks one after another. onBatchLoaded is reached from
        // load(), so it also runs on this thread.
        this.executor = Executors.newSingleThreadScheduledExecutor();
        uploadTask = new Runnable() {
            @Override
            public void run() {
                PostDataHelper.this.dataSource.load();
            }
        };

        // Deletes the files handed out by the previous load, then loads again, so the next load
        // picks a different file.
        retryUpload = new Runnable() {
            @Override
            public void run() {
                PostDataHelper.this.dataSource.cancel();
                PostDataHelper.this.dataSource.load();
            }
        };

        setSending(false);
    }

    /**
     * 延时1秒上传上报的数据
     */
    public void scheduleUpload() {
        if (isSending()) {
            return;
        }
        setSending(true);

        // The callback is registered only here. uploadNow and the retry path depend on this having
        // run once, or load() finds no callback.
        dataSource.setCallBack(this);

        sendTask = executor.schedule(uploadTask, 1000L, TimeUnit.MILLISECONDS);

    }

    /**
     * 立即上传数据
     */
    public void uploadNow() {
        if (isSending()) {
            return;
        }
        setSending(true);

        if (null != uploadTask) {
            sendTask = executor.submit(uploadTask);
        }
    }

    /**
     * 清理已请求的缓存文件，并立即继续上传
     */
    private void retryUpload() {

        // Callers clear the flag just before calling, so this check normally passes; if another
        // round started in between, the retry is skipped.
        if (isSending()) {
            return;
        }
        setSending(true);
        if (null != retryUpload) {
            sendTask = executor.submit(retryUpload);
        }
    }

    private void setSending(boolean isSending) {
        synchronized (PostDataHelper.class) {
            this.sending = isSending;
        }
    }

    private boolean isSending() {
        synchronized (PostDataHelper.class) {
            LogUtil.debug("post start=" + this.sending);
            return this.sending;
        }
    }

    /**
     * 获取事件，用于发送
     */
    @Override
    public void onBatchLoaded(int result, List<String> data) {
        LogUtil.error("resultCode|" + result);
        // Result 1002 ends the round. 1003 and 1004 clear the flag and go through the retry path,
        // which deletes the handed-out files first. 1001 sends the batch, and the flag stays set
        // until a listener clears it. Any other code changes nothing.
        if (result == 1002) {
            //没有数据，停止发送
            setSending(false);
            return;
        }

        if (result == 1004 || result == 1003) {
            //失败，则取消请求，重新请求
            setSending(false);
            retryUpload();
            return;
        }

        if (result == 1001) {
            //有数据的
            try {
                JSONObject postBody = DataGenerator.buildReportBody(data);
                JsonObjectRequest postRequest = buildRequest(postBody);
                httpSender.send(postRequest);
            } catch (JSONException e) {
                LogUtil.error("onResult", e);
                setSending(false);
                retryUpload();
            }
        }


    }

    @Override
    public void onComplete() {
        //数据太多，立即上传
        LogUtil.debug("data onFull");

        // The source calls this when its storage reaches its size limit. It does nothing if a
        // round is already running.
        uploadNow();
    }

    /**
     * 构建请求
     */
    private JsonObjectRequest buildRequest(JSONObject postBody) {
        LogUtil.debug("send body|" + postBody);
        // The base address is read from the lessons.url system property on each request, with a
        // built-in default, and the report path is appended.
        JsonObjectRequest postRequest = new JsonObjectRequest(1, System.getProperty("lessons.url", "https://analytics.example/") + "friday/agent/api/app/v2/report",
                postBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared first, so the retryUpload check below can pass.
                setSending(false);
                if (null == response) {
                    LogUtil.error("onResponse response = null");
                    return;
                }
                LogUtil.error("onResponse|response|" + response.toString());
                try {
                    int rspCode = response.getInt("code");
                    // Only a success code continues the loop. Other codes leave the sent files on
                    // disk until a later round.
                    if (rspCode == Define.CODE_SUCCESS) {
                        //上传成功，清理已发送的数据并继续上传
                        retryUpload();
                    } else {
                        String msg = response.getString("message");
                        LogUtil.error("onResponse|code:" + rspCode + "|msg:" + msg);

                    }
                } catch (JSONException e) {
                    LogUtil.error("onResponse|JSONException", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(ResponseError error) {
                // Network errors also leave the files on disk. Nothing new starts until another
                // scheduleUpload, uploadNow or onComplete call.
                setSending(false);
                LogUtil.error("onErrorResponse|Error:" + error.toString());

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are rebuilt on every getHeaders call, so each call gets a fresh time
                // header.
                Map<String, String> headers = DataGenerator.buildHeaders();
                LogUtil.debug("send header|" + headers);
                return headers;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(Define.TIMEOUT_MS, Define.NUM_RETRY, 1.0F));
        return postRequest;
    }


}
