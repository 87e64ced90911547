/*
 * HTTP helpers around HttpURLConnection. Two inspect response headers of a connection that is
 * already open: byte-range support and gzip encoding. One sends a HEAD request and returns its
 * headers. postJson sends a JSON body and reports whether the status was 200.
 */
package com.evrebex.util;

import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {
    /**
     * 是否支持 断点续传
     */
    public static boolean supportsRanges(HttpURLConnection connection) {
        // Returns true when Accept-Ranges is exactly "bytes", or when a Content-Range starting
        // with "bytes" is present, as in a 206 response.
        if (TextUtils.equals(connection.getHeaderField("Accept-Ranges"), "bytes")) {
            return true;
        }
        String contentRange = connection.getHeaderField("Content-Range");
        return contentRange != null && contentRange.startsWith("bytes");
    }

    /**
     * 获取http头
     */
    public static Map<String, List<String>> fetchHeaders(String url) {
        try {
            URL getUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
            connection.setRequestMethod("HEAD");
            // getHeaderFields triggers the request itself. Any failure is logged through
            // ExceptionUtil and gives an empty map, so callers cannot tell failure apart from an
            // empty header set.
            return connection.getHeaderFields();
        } catch (Exception e) {
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
            return new HashMap<String, List<String>>();
        }
    }

    /**
     * 向服务器端发送json信息
     */
    public static Boolean postJson(String url, Map<String, String> headers, JSONObject json) throws IOException {
        HttpURLConnection connection = null;
        OutputStream out = null;
        OutputStreamWriter writer = null;
        try {
            URL postUrl = new URL(url);
            connection = (HttpURLConnection) postUrl.openConnection();
            // Caller headers are optional and are added before Content-Type. addRequestProperty
            // appends values rather than replacing them.
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.addRequestProperty(entry.getKey().toString(), entry.getValue().toString());
                }
            }
            //提交json数据类型
            connection.addRequestProperty("Content-Type", "application/json");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Both the read and connect timeouts are 20 seconds.
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            out = connection.getOutputStream();
            writer = new OutputStreamWriter(out);
            writer.write(json.toString());
            writer.flush();
            // The writer is closed before getResponseCode, so the whole body is sent before the
            // status is read. The writer uses the platform default charset.
            writer.close();
            int code = connection.getResponseCode();
            // Only exactly 200 counts as success; 201 or 204 return false. IOExceptions from
            // connecting, writing or reading the status propagate to the caller.
            if (code != HttpURLConnection.HTTP_OK) {//返回码是200显示成功，否则失败
                return false;
            } else {
                return true;
            }
        } finally {
            // Runs on every path: close failures are ignored and the connection is always
            // disconnected.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ignored) {
                //关闭流时的异常忽略
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 是否gzip编码方式
     */
    public static boolean isGzipEncoded(HttpURLConnection connection) {
        if (connection == null) return false;
        String header = connection.getHeaderField("Content-Encoding");
        // endsWith also matches values such as "x-gzip"; a null connection or a missing header
        // gives false.
        return header != null && header.endsWith("gzip");
    }
}
