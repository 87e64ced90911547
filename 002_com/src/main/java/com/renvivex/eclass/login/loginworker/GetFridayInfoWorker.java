/*
 * Fetches the "friday" info with a synchronous GET, stores it on the shared user info and returns
 * the serialized user info, the raw server body or an error JSON. The running thread and the
 * in-flight call are stored in the base class fields for the caller.
 */
package com.renvivex.eclass.login.loginworker;

import android.util.Log;

import com.google.gson.Gson;
import com.renvivex.eclass.login.model.FridayDataInfoResponse;
import com.renvivex.eclass.login.model.SharedUserInfo;
import com.renvivex.eclass.login.util.Constants;
import com.renvivex.eclass.login.util.HttpHelper;
import com.renvivex.log.loglib.FLog;

import okhttp3.Call;
import okhttp3.Response;

public class GetFridayInfoWorker extends BaseWorker {

    private final static String TAG = GetFridayInfoWorker.class.getSimpleName();

    private HttpHelper httpHelper;

    public GetFridayInfoWorker(HttpHelper httpHelper, SharedUserInfo sharedUserInfo) {
        this.httpHelper = httpHelper;
        this.userInfo = sharedUserInfo;
    }

    @Override
    public String work(String args) {
        FLog.info(TAG, "GetFridayInfoWorker start work");
        Log.i("Campus", "GetFridayInfoWorker start work");

        workerThread = Thread.currentThread();
        // The error code stays -1000 until a response arrives, so an exception before then reports
        // -1502.
        int errCode = -1000;
        try {
            Response response = httpHelper.getSync(Constants.host("https://school.example/") + "/api/security/v1/users/friday", null, call -> {setCall(call);});
            // After a response, failures report status * 1000 - 502. Example: status 500 gives
            // 499498.
            errCode = response.code() * 1000;
            if (response.isSuccessful()) {
                result = response.body().string();
                FridayDataInfoResponse fridayDataInfoResponse = new Gson().fromJson(result, FridayDataInfoResponse.class);
                // The data is stored whatever code the server returned.
                userInfo.setFradayInfo(fridayDataInfoResponse.getData());

                // When the code is not a success, success is false and result stays the raw server
                // body rather than an error JSON.
                success = fridayDataInfoResponse.getCode() == Constants.CODE_SUCCESS;
                if (success) {
                    result = new Gson().toJson(userInfo);
                }
            } else {
                FLog.info(TAG, "GetFridayInfoWorker unsuccessful");
                Log.i("Campus", "GetFridayInfoWorker unsuccessful");
                success = false;
                result = HttpHelper.buildErrorJson("{\"code\": -4}", "GetFridayInfoWorker unsuccessful", errCode - 502);
            }
        } catch (Exception e) {
            // Any exception ends here, including a missing body or a JSON parse failure.
            success = false;
            result = HttpHelper.buildErrorJson("{\"code\": -4}", e.getMessage(), errCode - 502);

            FLog.info(TAG, "GetFridayInfoWorker " + e.getMessage());
            Log.i("Campus", "GetFridayInfoWorker " + e.getMessage());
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
