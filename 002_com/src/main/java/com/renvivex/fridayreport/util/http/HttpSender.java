package com.renvivex.fridayreport.util.http;

import com.renvivex.fridayreport.util.LogUtil;
import com.renvivex.fridayreport.util.http.error.ResponseError;
import com.renvivex.fridayreport.util.http.request.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests one after another on its own thread, with their retry policy, and hands the
 * parsed answer or the error to the request's listeners on that thread.
 */
public final class HttpSender {

    private static final HttpSender INSTANCE = new HttpSender();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HttpSender getInstance() {
        return INSTANCE;
    }

    public <T> void send(final Request<T> request) {
        executor.execute(() -> perform(request));
    }

    private static <T> void perform(Request<T> request) {
        while (true) {
            try {
                NetworkResponse network = execute(request);
                if (network.getStatusCode() < 200 || network.getStatusCode() > 299) {
                    throw new ResponseError(network);
                }
                Response<T> response = request.parseNetworkResponse(network);
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                return;
            } catch (ResponseError error) {
                try {
                    request.getRetryPolicy().retry(error);
                    LogUtil.debug("retry " + request.getUrl() + " after " + error);
                } catch (ResponseError last) {
                    request.deliverError(last);
                    return;
                }
            }
        }
    }

    private static NetworkResponse execute(Request<?> request) throws ResponseError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            int timeout = request.getRetryPolicy().getCurrentTimeout();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        data.write(buffer, 0, n);
                    }
                }
            }
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(status, data.toByteArray(), headers);
        } catch (IOException e) {
            throw new ResponseError(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
