/*
 * Asks the server for the account's authorization type with a synchronous GET and stores it on the
 * shared user info. It returns either the whole user info as JSON or an error JSON string, and
 * sets success to match. The running thread and the in-flight call are stored in the base class
 * fields.
 */
package com.renvivex.eclass.login.loginworker;

import android.util.Log;

import com.google.gson.Gson;
import com.renvivex.eclass.login.model.AuthorizeTypeResponse;
import com.renvivex.eclass.login.model.SharedUserInfo;
import com.renvivex.eclass.login.util.Constants;
import com.renvivex.eclass.login.util.HttpHelper;
import com.renvivex.log.loglib.FLog;

import okhttp3.Call;
import okhttp3.Response;

public class AuthWorker extends BaseWorker {

    private final static String TAG = AuthWorker.class.getSimpleName();

    private HttpHelper httpHelper;

    public AuthWorker(HttpHelper httpHelper, SharedUserInfo sharedUserInfo) {
        this.httpHelper = httpHelper;
        this.userInfo = sharedUserInfo;
    }

    @Override
    public String work(String args) {
        FLog.info(TAG, "AuthWorker start work");
        Log.i("Campus", "AuthWorker start work");
        workerThread = Thread.currentThread();
        // The error code stays -1000 if no response arrives. Failures then report -1501.
        int errCode = -1000;
        try {
            Response response = httpHelper.getSync(Constants.host("https://school.example/") + "/api/security/v1/students/account/authorize", null, call -> {setCall(call);});
            // Once a response exists, failures report status * 1000 - 501. Example: status 404
            // gives 403499.
            errCode = response.code() * 1000;
            if (response.isSuccessful()) {
                result = response.body().string();
                FLog.info(TAG, "auth result: " + result);

                AuthorizeTypeResponse authorizeTypeResponse = new Gson().fromJson(result, AuthorizeTypeResponse.class);
                // The authorization value is stored before it is checked, so even a rejected value
                // ends up in userInfo.
                userInfo.setAuth(authorizeTypeResponse.getData());
                // Success needs both a success code and data above 0. Otherwise the result is a
                // fixed code -5 JSON.
                if (!(success = authorizeTypeResponse.getCode() == Constants.CODE_SUCCESS && authorizeTypeResponse.getData() > 0)) {
                    result = "{\"code\": -5}";
                    return result;
                }

                // On success the caller gets the serialized shared user info, not the server body.
                result = new Gson().toJson(userInfo);
            } else {
                FLog.info(TAG, "AuthWorker unsuccessful");
                Log.i("Campus", "AuthWorker unsuccessful");
                success = false;
                result = HttpHelper.buildErrorJson("{\"code\": -4}", "AuthWorker unsuccessful",
                        errCode - 501);
            }
        } catch (Exception e) {
            // Any exception lands here, including a missing body or a JSON parse failure.
            success = false;
            result = HttpHelper.buildErrorJson("{\"code\": -4}", e.getMessage(), errCode - 501);

            FLog.info(TAG, "AuthWorker " + e.getMessage());
            Log.i("Campus", "AuthWorker " + e.getMessage());
        }
        return result;
    }

    /**
     * Passed to getSync as a callback, so the request's Call is kept in the shared call field.
     */
    private void setCall(Call call) {
        this.call = call;
    }
}
