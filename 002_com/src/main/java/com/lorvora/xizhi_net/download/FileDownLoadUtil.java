package com.lorvora.xizhi_net.download;

import android.os.Handler;
import android.os.Looper;

import com.lorvora.xizhi_net.XizhiOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one file at a time into a folder; the listener hears of it on the main thread.
 */
public class FileDownLoadUtil {

    public interface OnDownLoadListener {
        void onDownLoadStart();

        void onDownLoad(int progress);

        void onDownLoadCompleted(File file);

        void onDownLoadError(Exception e);
    }

    private static final FileDownLoadUtil INSTANCE = new FileDownLoadUtil();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private volatile OnDownLoadListener mListener;
    private Call mCall;

    public static FileDownLoadUtil getInstance() {
        return INSTANCE;
    }

    public FileDownLoadUtil setOnDownLoadListener(OnDownLoadListener listener) {
        mListener = listener;
        return this;
    }

    public synchronized FileDownLoadUtil startDownloadFile(String url, String path, String fileName) {
        stopFileDownLoad();
        final Call call = XizhiOkHttpClient.getInstance().newCall(new Request.Builder().url(url).build());
        mCall = call;
        final File file = new File(path, fileName);
        new Thread(() -> {
            post(l -> l.onDownLoadStart());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                file.getParentFile().mkdirs();
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (total > 0) {
                            final int progress = (int) (done * 100 / total);
                            post(l -> l.onDownLoad(progress));
                        }
                    }
                }
                post(l -> l.onDownLoadCompleted(file));
            } catch (Exception e) {
                if (!call.isCanceled()) {
                    post(l -> l.onDownLoadError(e));
                }
            }
        }).start();
        return this;
    }

    public synchronized void stopFileDownLoad() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
    }

    private interface Event {
        void send(OnDownLoadListener listener);
    }

    private void post(Event event) {
        mHandler.post(() -> {
            OnDownLoadListener listener = mListener;
            if (listener != null) {
                event.send(listener);
            }
        });
    }
}
