/*
 * Sends HTTP requests through a proxy service bound over AIDL, and turns the service's replies
 * back into OkHttp Callback calls. The constructor starts an asynchronous bind. Until
 * onServiceConnected stores the binder, enable() is false and every call does nothing, and doGet
 * and doPost return 0. doGet and doPost return an id that cancelCall accepts, and proxyHost
 * registers host rewrites with the service. RemoteHttpCallback builds the Call and Response
 * objects that the caller's callback receives.
 */
package com.renvivex.student.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renvivex.student.ShareInfoConfig;
import com.renvivex.student.utils.StringUtils;
import com.renvivex.students.IProxyService;
import com.renvivex.students.IRequestCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ProxyHandler {

    /**
     * Content type of each Response body built from a service reply.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Used only to create the Call objects passed to callbacks; this class never executes them.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Set and cleared by the connection callbacks on the main thread; null means not connected.
     */
    private IProxyService mProxyService;

    public ProxyHandler(Context context) {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();

        // The package is read once here, so ShareInfoConfig must be updated before this
        // constructor runs for the change to apply.
        Intent intent = new Intent("com.renvivex.eclass.proxyService");
        intent.setPackage(ShareInfoConfig.getServicePackageName());
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mProxyService = IProxyService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mProxyService = null;
            }
        };
        // Binding is asynchronous, so calls made right after construction find mProxyService null
        // and are dropped.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public boolean enable() {
        return mProxyService != null;
    }

    /**
     * 简单的host替换
     */
    public void proxyHost(String org, String target) {
        // Same as the three-argument form with a null id.
        proxyHost(null, org, target);
    }

    /**
     * 简单的host替换
     *
     * @param id     标识
     */
    public void proxyHost(String id, String org, String target) {
        // Ignored while unbound; a RemoteException is only logged.
        if (mProxyService != null) {
            try {
                mProxyService.updateProxyMap(id, org, target);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
    }

    public int doGet(String path, Map<String,String> headers, Callback callback) {
        if (mProxyService != null) {
            try {
                // A new wrapper per request lets the service report back across processes. A
                // return of 0 can also mean the request was never sent, because the service is
                // unbound or the remote call failed.
                return mProxyService.doGet(path, headers,
                        new RemoteHttpCallback(callback).getRemoteCallBack());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 外部callback成功信息返回的reponse对象，全部默认HTTP_2
     */
    private class RemoteHttpCallback {

        /**
         * May be null, in which case replies from the service are discarded.
         */
        private Callback mCallback;

        private RemoteHttpCallback(Callback callback) {
            mCallback = callback;
        }

        /**
         * Field initializers run before the constructor body assigns mCallback, but the stub reads
         * mCallback only when a reply arrives, by which time it is set.
         */
        private IRequestCallback.Stub mRemoteCallBack = new IRequestCallback.Stub() {

            @Override
            public void onFailure(String ex) throws RemoteException {
                if (mCallback != null) {
                    // The service's failure text is wrapped in an IOException; the Call carries a
                    // fixed URL, not the requested path.
                    Call fakeCall = mOkHttpClient.newCall(new Request.Builder().url("https://lesson.vendor.example").build());
                    mCallback.onFailure(fakeCall, new IOException(ex));
                }
            }

            @Override
            public void onSuccess(int code, String body, String message) throws RemoteException {
                // A blank status message becomes "{}" before it is set on the Response.
                if (StringUtils.isBlank(message)) {
                    message = "{}";
                }
                if (mCallback != null) {
                    try {
                        Call fakeCall = mOkHttpClient.newCall(new Request.Builder().url("https://lesson.vendor.example").build());
                        // OkHttp's Response builder needs a request and a protocol, so a fixed
                        // request and HTTP_2 are always supplied together with the service's code,
                        // message and body.
                        mCallback.onResponse(fakeCall, new Response.Builder().code(code).message(message).body(ResponseBody.create(MEDIA_TYPE, body)).request(new Request.Builder().url("https://lesson.vendor.example").build())
                                .protocol(Protocol.HTTP_2).build());
                    } catch (IOException e) {
                        // An IOException thrown by the caller's onResponse is only logged.
                        e.printStackTrace();
                    }
                }
            }
        };

        private IRequestCallback.Stub getRemoteCallBack() {
            return mRemoteCallBack;
        }
    }

    /**
     * Same contract as doGet, but sends a body map instead of headers.
     */
    public int doPost(String path, Map<String,Object> body, Callback callback) {
        if (mProxyService != null) {
            try {
                return mProxyService.doPost(path, body,
                        new RemoteHttpCallback(callback).getRemoteCallBack());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void cancelCall(int id) {
        // No-op while unbound; id is a value returned by doGet or doPost.
        if (mProxyService != null) {
            try {
                mProxyService.cancelCall(id);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
