/*
 * Starting state that loads the student's user info. A success stores the user, hands over to the
 * connecting state and reposts the action; a 403 posts ACTION_TOKEN_UNAVAILABLE and retries after
 * 2 s, as does an unparseable reply. Friday info is fetched with a fixed mark and retried only
 * when its reply cannot be parsed. onAction schedules a fresh user info request 2 s later,
 * whatever the action.
 */
package com.renvivex.eclass.client.controller.connect;

import com.renvivex.eclass.client.EClassModule;

import android.os.Handler;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.model.http.FridayDataInfoResponse;
import com.renvivex.eclass.client.model.http.UserInfoResponse;
import com.renvivex.eclass.client.utils.HttpUtil;
import com.renvivex.eclass.client.utils.JsonParseUtil;

public class UninitializedState extends BaseUserState {

    private int pendingRequestId;

    public UninitializedState(UserStateController controller, Handler handler) {
        super(controller, handler);
    }

    @Override
    public void requestUserInfo() {
        Action action = new Action(ConnectLogic.ACTION_GET_USER_INFO);
        action.setMark(++requestSeq);
        // Remembers the newest mark so older replies can be told apart.
        pendingRequestId = requestSeq;
        HttpUtil.doGet(action, EClassModule.classHost() + "api/security/v1/students/info", null);
    }

    @Override
    public void requestFridayInfo() {
        Action fridayAction = new Action(ConnectLogic.ACTION_GET_USER_FRIDAY_INFO);
        // Fixed mark, so Friday requests neither advance requestSeq nor face the stale check.
        fridayAction.setMark(Integer.MAX_VALUE);
        HttpUtil.doGet(fridayAction, EClassModule.classHost() + "api/security/v1/users/friday", null);
    }

    @Override
    public void onAction(Action action) {
        postDelayedAction(new Runnable() {
            @Override
            public void run() {
                requestUserInfo();
            }
        }, 2000);
    }

    @Override
    public void connect(String studentId) {

    }

    @Override
    public void checkOnline() {

    }

    @Override
    public void reconnect() {

    }

    @Override
    public void onResponse(final Action action, String data, String headers) {
        if (action.equals(ConnectLogic.ACTION_GET_USER_INFO)) {
            // Drops stale replies: after requests marked 3 and 4, a reply marked 3 arrives with 3
            // < 4 and is ignored, while the reply marked 4 is handled.
            if (action.getMark() < pendingRequestId) {
                return;
            }
            final UserInfoResponse userResp = JsonParseUtil.fromJson(data, UserInfoResponse.class);
            if (userResp == null) {
                postDelayedAction(new Runnable() {
                    @Override
                    public void run() {
                        requestUserInfo();
                    }
                }, 2000);
                return;
            }
            if (userResp.getCode() == 0) {
                // User info is stored before changeState, which cancels any pending retry, and
                // before the action is reposted.
                UserHelper.getInstance().setUserInfo(userResp.getUser());
                changeState(controller.getConnectingState());
                CoreManager.getInstance().postAction(action);
            } else if (userResp.getCode() == 403) {
                postDelayedAction(new Runnable() {
                    @Override
                    public void run() {
                        requestUserInfo();
                    }
                }, 2000);
                // The retry is queued before the action is posted; it stays pending until it runs
                // or a state change cancels it.
                CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_TOKEN_UNAVAILABLE));
            }
        } else if (action.equals(ConnectLogic.ACTION_GET_USER_FRIDAY_INFO)) {
            FridayDataInfoResponse userResp = JsonParseUtil.fromJson(data, FridayDataInfoResponse.class);
            if (userResp == null) {
                postDelayedAction(new Runnable() {
                    @Override
                    public void run() {
                        requestFridayInfo();
                    }
                }, 2000);
                return;
            }
            // Only code 0 is reposted; other codes post nothing and schedule no retry.
            if (userResp.getCode() == 0) {
                CoreManager.getInstance().postAction(action, userResp.getData());
            }
        }
    }

    @Override
    public void onDisconnected() {

    }
}
