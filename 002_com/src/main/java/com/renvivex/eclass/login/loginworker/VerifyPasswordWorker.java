/*
 * Logs the user in from a JSON argument string and records the token on both the shared user info
 * and the HTTP helper. A non-blank "token" field short-circuits to a token login with no network
 * call. Otherwise every top-level field is posted to the login endpoint. The result is the
 * serialized user info on success, or a JSON holding only the server's code, or an error JSON.
 */
package com.renvivex.eclass.login.loginworker;

import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;
import com.renvivex.eclass.login.model.LoginResponse;
import com.renvivex.eclass.login.model.SharedUserInfo;
import com.renvivex.eclass.login.util.Constants;
import com.renvivex.eclass.login.util.HttpHelper;
import com.renvivex.eclass.login.util.StringUtils;
import com.renvivex.log.loglib.FLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class VerifyPasswordWorker extends BaseWorker {

    private final static String TAG = VerifyPasswordWorker.class.getSimpleName();

    private HttpHelper httpHelper;

    public VerifyPasswordWorker(HttpHelper httpHelper, SharedUserInfo sharedUserInfo) {
        this.httpHelper = httpHelper;
        this.userInfo = sharedUserInfo;
    }

    @Override
    public boolean isSuccess() throws RemoteException {
        return success;
    }

    @Override
    public String work(String args) {
        FLog.info(TAG, "verify worker start work");
        Log.i("Campus", "verify worker start work");
        workerThread = Thread.currentThread();
        // The error code stays -1000 if args is not a JSON object or the request fails before a
        // response. Those cases report -1500.
        int errCode = -1000;
        try {
            JSONObject json = new JSONObject(args);
            // Every top-level key is copied, including "token", and nested objects keep their JSON
            // types in the map.
            Map<String, Object> map = new HashMap<>();
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                Object value = json.get(key);
                map.put(key, value);
            }

            String token = null;
            if (json.has("token")) {
                token = json.getString("token");
            }

            // The flag is reset on each call so an earlier token login does not carry over to a
            // password login.
            userInfo.setTokenLogin(false);
            // With a token, no request is made, the call field is not updated and success is set
            // without any server check.
            if (!StringUtils.isBlank(token)) {
                FLog.info(TAG, "token login");
                userInfo.setTokenLogin(true);
                userInfo.setToken(token);
                httpHelper.setAuthToken(token);

                success = true;
                result = new Gson().toJson(userInfo);
                return result;
            }
            Response response = httpHelper.postSync(Constants.host("https://school.example/") + "/api/security/v1/auth/login", map, call -> {setCall(call);});
            // After a response, failures report status * 1000 - 500. Example: status 503 gives
            // 502500.
            errCode = response.code() * 1000;
            if (response.isSuccessful()) {
                result = response.body().string();
                LoginResponse loginResponse = new Gson().fromJson(result, LoginResponse.class);
                // A rejected login returns only {"code": <server code>} and leaves any stored
                // token unchanged.
                if (loginResponse.getCode() != Constants.CODE_SUCCESS) {
                    json = new JSONObject();
                    json.put("code", loginResponse.getCode());
                    result = json.toString();
                    success = false;
                } else {
                    // The token is stored on both the user info and the helper.
                    userInfo.setToken(loginResponse.getData().getToken());
                    httpHelper.setAuthToken(loginResponse.getData().getToken());

                    success = true;
                    result = new Gson().toJson(userInfo);
                }
            } else {
                FLog.info(TAG, "VerifyPasswordWorker unsuccessful");
                Log.i("Campus", "VerifyPasswordWorker unsuccessful");
                success = false;
                result = HttpHelper.buildErrorJson("{\"code\": -4}", "VerifyPasswordWorker unsuccessful",
                        errCode - 500);
            }
        } catch (Exception e) {
            // Any exception ends here, including a missing body, missing login data or a parse
            // failure.
            success = false;
            result = HttpHelper.buildErrorJson("{\"code\": -4}", e.getMessage(), errCode - 500);

            FLog.info(TAG, "VerifyPasswordWorker " + e.getMessage());
            Log.i("Campus", "VerifyPasswordWorker " + e.getMessage());
        }
        return result;
    }

    /**
     * Passed to postSync as a callback so the in-flight Call is kept in the shared field.
     */
    private void setCall(Call call) {
        this.call = call;
    }
}
