/*
 * Fetches the student's profile with a synchronous GET, stores it on the shared user info and
 * returns the serialized user info, the raw server body or an error JSON. The running thread and
 * the in-flight call are stored in the base class fields for the caller.
 */
package com.renvivex.eclass.login.loginworker;

import android.util.Log;

import com.google.gson.Gson;
import com.renvivex.eclass.login.model.SharedUserInfo;
import com.renvivex.eclass.login.model.UserInfoResponse;
import com.renvivex.eclass.login.util.Constants;
import com.renvivex.eclass.login.util.HttpHelper;
import com.renvivex.log.loglib.FLog;

import okhttp3.Call;
import okhttp3.Response;

public class GetUserInfoWorker extends BaseWorker {

    private final static String TAG = GetUserInfoWorker.class.getSimpleName();

    private HttpHelper httpHelper;

    public GetUserInfoWorker(HttpHelper httpHelper, SharedUserInfo sharedUserInfo) {
        this.httpHelper = httpHelper;
        this.userInfo = sharedUserInfo;
    }

    @Override
    public String work(String args) {
        FLog.info(TAG, "GetUserInfoWorker start work");
        Log.i("Campus", "GetUserInfoWorker start work");
        workerThread = Thread.currentThread();
        // The error code stays -1000 until a response arrives, so an exception before then reports
        // -1503.
        int errCode = -1000;
        try {
            Response response = httpHelper.getSync(Constants.host("https://school.example/") + "/api/security/v1/students/info", null, call -> {setCall(call);});
            // After a response, failures report status * 1000 - 503. Example: status 401 gives
            // 400497.
            errCode = response.code() * 1000;
            if (response.isSuccessful()) {
                result = response.body().string();
                UserInfoResponse userInfoResponse = new Gson().fromJson(result, UserInfoResponse.class);
                // The profile is stored whatever code the server returned.
                userInfo.setStudentInfo(userInfoResponse.getUser());

                // On a failure code, success is false and result stays the raw server body rather
                // than an error JSON.
                success = userInfoResponse.getCode() == Constants.CODE_SUCCESS;
                if (success) {
                    result = new Gson().toJson(userInfo);
                }
            } else {
                FLog.info(TAG, "GetUserInfoWorker unsuccessful");
                Log.i("Campus", "GetUserInfoWorker unsuccessful");
                success = false;
                result = HttpHelper.buildErrorJson("{\"code\": -4}", "GetUserInfoWorker unsuccessful",
                        errCode - 503);
            }
        } catch (Exception e) {
            // Any exception ends here, including a missing body or a JSON parse failure.
            success = false;
            result = HttpHelper.buildErrorJson("{\"code\": -4}", e.getMessage(), errCode - 503);

            FLog.info(TAG, "GetUserInfoWorker " + e.getMessage());
            Log.i("Campus", "GetUserInfoWorker " + e.getMessage());
        }
        return result;
    }

    /**
     * Passed to getSync as a callback so the in-flight Call is kept in the shared field.
     */
    private void setCall(Call call) {
        this.call = call;
    }
}
