/*
 * Starts ScreenPermissionActivity to ask for screen capture. dispatchResult passes a result code
 * and Intent to the one registered listener, and drops them when no listener is set. Setting a new
 * listener replaces the old one.
 */
package com.renvivex.eclass.client.helper;

import android.content.Context;
import android.content.Intent;

import com.renvivex.eclass.client.activity.ScreenPermissionActivity;

/**
 * 该类提供屏幕投屏请求
 *
 */
public class MediaProjectionRequestHelper {
    private IMediaProjectionListener listener;
    private static MediaProjectionRequestHelper instance;

    public static MediaProjectionRequestHelper getInstance() {
        if (instance == null) {
            synchronized (MediaProjectionRequestHelper.class) {
                if (instance == null) {
                    instance = new MediaProjectionRequestHelper();
                }
            }
        }

        return instance;
    }

    private MediaProjectionRequestHelper() {

    }

    public void setListener(IMediaProjectionListener listener) {
        this.listener = listener;
    }

    public void requestPermission(Context context) {
        Intent intent = new Intent(context, ScreenPermissionActivity.class);
        // Android requires this flag when startActivity is called from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void dispatchResult(int resultCode, Intent data) {
        if (listener != null) {
            listener.onResult(resultCode, data);
        }
    }

    public interface IMediaProjectionListener {
        void onResult(int resultCode, Intent data);
    }
}
