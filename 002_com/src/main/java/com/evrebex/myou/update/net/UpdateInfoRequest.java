/*
 * Fetches update information over HTTP on a background AsyncTask and reports the outcome to one
 * listener. Each request runs a fresh task that performs a GET and parses the body with Gson into
 * an Update or a MengYouError, or flags a timeout, storing the result in the task's own fields.
 * onPostExecute then reads those fields and calls at most one listener method.
 */
package com.evrebex.myou.update.net;

import android.os.AsyncTask;

import com.evrebex.myou.update.model.MengYouError;
import com.evrebex.myou.update.model.Update;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * 请求更新信息 <br>
 */
public class UpdateInfoRequest {

    /**
     * 请求响应监听器
     */
    public interface OnResponseListener {
        /**
         * 获取到更新了
         *
         * @param update {@link Update}
         */
        public void onUpdate(Update update);

        /**
         * 检查错误
         *
         * @param error {@link MengYouError}
         */
        public void onError(MengYouError error);

        /**
         * 请求超时
         */
        public void onTimeout();
    }

    /**
     * The listener may be null; requests still run, but no outcome is delivered.
     */
    public UpdateInfoRequest(OnResponseListener l) {
        listener = l;
    }

    /**
     * 请求监听器
     */
    private OnResponseListener listener;

    /**
     * Each call builds a new RequestTask, so concurrent requests keep separate results;
     * doInBackground uses only the first URL passed.
     */
    public void request(URL url) {
        RequestTask task = new RequestTask();
        task.execute(url);
    }

    /**
     * The result travels in the update, error and timedOut fields rather than through the return
     * value, which is always null.
     */
    private class RequestTask extends AsyncTask<URL, String, Object> {
        /**
         * 请更新结果, 未更新时为空
         */
        private Update update;

        /**
         * 请求更新错误信息
         */
        private MengYouError error;

        /**
         * 是否超时
         */
        private boolean timedOut;

        @Override
        protected Object doInBackground(URL... params) {
            int httpCode = -1;
            String content = "";

            HttpURLConnection conn = null;
            InputStream in = null;
            try {
                URL url = params[0];
                LogUtil.debug("request : \n " + url);

                conn = (HttpURLConnection) url.openConnection();
                // A server that accepts the connection but sends nothing for 10 s, or a connect
                // that takes over 15 s, raises SocketTimeoutException and ends as a timeout.
                conn.setReadTimeout(10 * 1000);
                conn.setConnectTimeout(15 * 1000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                httpCode = conn.getResponseCode();
                LogUtil.debug("responseCode" + httpCode);
                // Dividing by 100 selects the status class: 404 gives 4 and reads the error
                // stream, 200 gives 2 and reads the normal body, and 302 or 500 fall to default
                // with an empty message.
                switch (httpCode / 100) {
                    case 4:
                        in = new BufferedInputStream(conn.getErrorStream());
                        content = readStream(in);
                        try {
                            error = new Gson().fromJson(content, MengYouError.class);
                            // Gson yields null for an empty body, so the status code and raw text
                            // are kept as the error instead.
                            if (error == null) {
                                error = new MengYouError(httpCode, content);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            error = new MengYouError(httpCode, content);
                        }
                        break;
                    case 2:
                        in = new BufferedInputStream(conn.getInputStream());
                        content = readStream(in);
                        try {
                            update = new Gson().fromJson(content, Update.class);
                            // A 2xx reply whose body parses to nothing becomes an error carrying
                            // the status code and raw body, so the caller still gets a callback.
                            if (update == null) {
                                error = new MengYouError(httpCode, content);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            error = new MengYouError(httpCode, content);
                        }
                        break;
                    default:
                        error = new MengYouError(httpCode, "");
                        break;
                }

            } catch (IllegalStateException ise) {
                LogUtil.error("IllegalStateException" + ExceptionUtil.getStackTraceString(ise));
                error = new MengYouError(-1,
                        "IllegalStateException");
            } catch (SocketTimeoutException ste) {
                LogUtil.error("IllegalStateException" + ExceptionUtil.getStackTraceString(ste));
                ste.printStackTrace();
                timedOut = true;
            } catch (MalformedURLException me) {
                LogUtil.error("IllegalStateException" + ExceptionUtil.getStackTraceString(me));
                error = new MengYouError(-1,
                        "MalformedURLException");
            } catch (IOException ioe) {
                LogUtil.error("IllegalStateException" + ExceptionUtil.getStackTraceString(ioe));
                error = new MengYouError(-1,
                        "IOException");
            } finally {
                LogUtil.debug("response : \n " + "httpCode=" + httpCode
                        + ", content=" + content);
                // Closing here covers every branch, including the exception paths, so the stream
                // opened for a 2xx or 4xx reply is released.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;

        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(update);
            if (listener != null) {
                // The checks run in priority order: an Update wins over an error, and an error
                // over a timeout. When none is set, no callback fires.
                if (update != null) {
                    listener.onUpdate(update);
                } else if (error != null) {
                    listener.onError(error);
                } else if (timedOut) {
                    listener.onTimeout();
                }
            }
        }
    }

    /**
     * Decodes the whole stream as UTF-8 in chunks of up to 1024 chars until read returns -1; a
     * 2500-char body could arrive as 1024, 1024 and 452. On an IOException it returns whatever was
     * decoded before the failure.
     */
    private String readStream(InputStream in) {
        Reader reader = null;
        final String encode = "UTF-8";
        StringBuilder content = new StringBuilder();
        try {
            reader = new InputStreamReader(in, encode);
            final int maxLen = 1024;
            char[] buffer = new char[maxLen];
            int len;
            while (true) {
                len = reader.read(buffer, 0, maxLen);
                if (len >= 0) {
                    content.append(buffer, 0, len);
                } else {
                    break;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content.toString();
    }
}
