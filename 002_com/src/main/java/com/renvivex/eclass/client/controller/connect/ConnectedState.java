/*
 * Connected state: checkOnline polls the online endpoint every 5 s and maps its reply, code 0 with
 * data to ACTION_KICK_OFF and 403 to ACTION_TOKEN_UNAVAILABLE, while a successful Friday info
 * reply is reposted with its data. onDisconnected hands over to the connecting state; the
 * remaining calls do nothing here.
 */
package com.renvivex.eclass.client.controller.connect;

import android.os.Handler;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.model.http.CheckOnlineResponse;
import com.renvivex.eclass.client.model.http.FridayDataInfoResponse;
import com.renvivex.eclass.client.utils.HttpUtil;
import com.renvivex.eclass.client.utils.JsonParseUtil;

public class ConnectedState extends BaseUserState {

    public ConnectedState(UserStateController controller, Handler handler) {
        super(controller, handler);
    }

    @Override
    public void connect(String studentId) {

    }

    @Override
    public void checkOnline() {
        if (EClassModule.networkEnabled) {
            Action checkAction = new Action(ConnectLogic.ACTION_CHECK_TOKEN_AVAILABLE);
            // A fixed mark instead of ++requestSeq, so polling never advances the request counter.
            checkAction.setMark(Integer.MAX_VALUE);
            HttpUtil.doGet(checkAction, EClassModule.classHost() + "api/security/v1/online", null);
        }
        // Scheduled even with the network off, so polling resumes when it returns; only
        // cancelPending, through changeState, ends the loop.
        postDelayedAction(this::checkOnline, 5000);
    }

    @Override
    public void reconnect() {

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
    public void onDisconnected() {
        // changeState cancels the pending poll before the switch.
        changeState(controller.getConnectingState());
    }

    @Override
    public void onResponse(Action requestAction, String response, String headers) {
        if (requestAction.equals(ConnectLogic.ACTION_CHECK_TOKEN_AVAILABLE)) {
            CheckOnlineResponse userResp = JsonParseUtil.fromJson(response, CheckOnlineResponse.class);
            if (userResp == null) {
                // An unparseable reply is dropped; the next poll tries again.
                return;
            }
            if (userResp.getCode() == 0 && userResp.getData() != null) {
                CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_KICK_OFF));
            } else if (userResp.getCode() == 403) {
                CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_TOKEN_UNAVAILABLE));
            }
        } else if (requestAction.equals(ConnectLogic.ACTION_GET_USER_FRIDAY_INFO)) {
            FridayDataInfoResponse userResp = JsonParseUtil.fromJson(response, FridayDataInfoResponse.class);
            if (userResp == null) {
                return;
            }
            if (userResp.getCode() == 0) {
                // The original request action is reposted, carrying the response data.
                CoreManager.getInstance().postAction(requestAction, userResp.getData());
            }
        }
    }
}
