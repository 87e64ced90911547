/*
 * Connecting state: connect asks for a student's class status every 5 s and checkOnline polls the
 * online endpoint the same way; each loop runs until changeState cancels it. reconnect hands over
 * to the connected state and starts its polling. Replies are mapped to core actions, and a 403
 * raises ACTION_TOKEN_UNAVAILABLE only when notifyTokenInvalid does not grant another try.
 */
package com.renvivex.eclass.client.controller.connect;

import android.os.Handler;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.model.http.CheckOnlineResponse;
import com.renvivex.eclass.client.model.http.FridayDataInfoResponse;
import com.renvivex.eclass.client.model.http.ReceiverInfoResponse;
import com.renvivex.eclass.client.utils.HttpUtil;
import com.renvivex.eclass.client.utils.JsonParseUtil;
import com.renvivex.eclass.client.utils.StringUtils;
import com.renvivex.log.loglib.FLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConnectingState extends BaseUserState {

    private String studentId;
    private int tokenRetryCount;

    public ConnectingState(UserStateController controller, Handler handler) {
        super(controller, handler);
    }

    @Override
    public void connect(String studentId) {
        // A null id keeps the stored one, which retryConnect relies on since it passes the field
        // back.
        if (studentId != null) {
            this.studentId = studentId;
        }
        if (EClassModule.networkEnabled) {
            Action receiverInfoAction = new Action(ConnectLogic.ACTION_CLASS_DISCOVERED);
            // Each attempt gets a fresh mark from ++requestSeq.
            receiverInfoAction.setMark(++requestSeq);
            Map<String, String> params = new HashMap<>();
            params.put("studentid", this.studentId);
            HttpUtil.doGet(receiverInfoAction, EClassModule.classHost() + "api/teaching/v1/class/status/student", params);
        }
        // Posted even with the network off, so attempts resume when it returns.
        postDelayedAction(this::retryConnect, 5000);
    }

    private void retryConnect() {
        connect(studentId);
    }

    @Override
    public void checkOnline() {
        if (EClassModule.networkEnabled) {
            Action checkAction = new Action(ConnectLogic.ACTION_CHECK_TOKEN_AVAILABLE);
            checkAction.setMark(Integer.MAX_VALUE);
            HttpUtil.doGet(checkAction, EClassModule.classHost() + "api/security/v1/online", null);
        }
        postDelayedAction(this::retryCheckOnline, 5000);
    }

    private void retryCheckOnline() {
        checkOnline();
    }

    @Override
    public void reconnect() {
        // changeState runs first, so this state's retries are cancelled before the connected
        // state's polling is queued.
        changeState(controller.getConnectedState());
        controller.getConnectedState().checkOnline();
    }

    @Override
    public void requestUserInfo() {

    }

    @Override
    public void requestFridayInfo() {

    }

    @Override
    public void onAction(Action action) {

    }

    @Override
    public void onResponse(Action requestAction, String response, String headers) {
        if (requestAction.equals(ConnectLogic.ACTION_CLASS_DISCOVERED)) {
            ReceiverInfoResponse receiverInfoResp = JsonParseUtil.fromJson(response, ReceiverInfoResponse.class);
            // Unparseable replies are dropped; the retry loop sends the request again.
            if (receiverInfoResp == null) {
                return;
            }
            if (receiverInfoResp.getCode() == 0) {
                // The class status data is reposted under the original request action.
                CoreManager.getInstance().postAction(requestAction, receiverInfoResp.getData());
            } else if (receiverInfoResp.getCode() == 403) {
                boolean tokenPatch = notifyTokenInvalid(headers);
                if (!tokenPatch) {
                    CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_TOKEN_UNAVAILABLE));
                }
            }
        } else if (requestAction.equals(ConnectLogic.ACTION_CHECK_TOKEN_AVAILABLE)) {
            CheckOnlineResponse userResp = JsonParseUtil.fromJson(response, CheckOnlineResponse.class);
            if (userResp == null) {
                return;
            }
            if (userResp.getCode() == 0 && userResp.getData() != null) {
                CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_KICK_OFF));
            } else if (userResp.getCode() == 403) {
                boolean tokenPatch = notifyTokenInvalid(headers);
                if (!tokenPatch) {
                    CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_TOKEN_UNAVAILABLE));
                }
            }
        } else if (requestAction.equals(ConnectLogic.ACTION_GET_USER_FRIDAY_INFO)) {
            FridayDataInfoResponse userResp = JsonParseUtil.fromJson(response, FridayDataInfoResponse.class);
            if (userResp == null) {
                return;
            }
            if (userResp.getCode() == 0) {
                CoreManager.getInstance().postAction(requestAction, userResp.getData());
            }
        }
    }

    @Override
    public void onDisconnected() {

    }

    // 不能无限次尝试获取header中token方式
    private boolean notifyTokenInvalid(String headers) {
        // Example with headers holding a blank token: the first and second 403 return true,
        // raising the count to 1 and 2; the third returns false and resets it to 0, so the
        // unavailable action goes out once, and the cycle repeats.
        boolean isTokenPatch = false;
        try {
            // Blank headers, non-JSON text or a missing x-auth-token key all end in false, the
            // last two through the caught exception.
            if (!StringUtils.isBlank(headers)) {
                JSONObject header = new JSONObject(headers);
                String token = header.getString("x-auth-token");
                // Logs only whether a token was present, never its value.
                FLog.info("ConnectingState", "notifyTokenInvalid:" + (StringUtils.isBlank(token) ? "" : "***"));
                if (StringUtils.isBlank(token) && tokenRetryCount < 2) {
                    isTokenPatch = true;
                    tokenRetryCount++;
                } else {
                    // A non-blank token also resets the count, so later blank tokens get two fresh
                    // tries.
                    tokenRetryCount = 0;
                }
            }
        } catch (Exception e) {
        }
        return isTokenPatch;
    }
}
