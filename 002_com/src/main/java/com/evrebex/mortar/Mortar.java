package com.evrebex.mortar;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/** The downloader: one DownloadTask at a time, its results posted to the main thread. */
public class Mortar {
    private static Mortar sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DownloadTask mTask;

    public static synchronized Mortar getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Mortar();
        }
        return sInstance;
    }

    public synchronized void download(Context context, BaseUpdate update, File target, final OnDownloadListener listener) {
        if (mTask != null && !mTask.isCompleted()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(MortarStatus.ALREADY_DOWNLOADING, MortarStatus.ALREADY_DOWNLOADING.getMsg());
                }
            });
            return;
        }
        mTask = new DownloadTask(context, mHandler, update, target, listener);
        mTask.execute();
    }
}
