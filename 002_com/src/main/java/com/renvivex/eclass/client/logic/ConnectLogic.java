/*
 * Drives the client's link to a classroom server. Actions posted through the core manager reach
 * onHandleAction, which updates the login and connection flags, steps the UserStateController,
 * opens sockets through CommandClient and passes most actions on to the foreground through
 * notifyForeGround. A normal run goes from class query to discovery, then a Wi-Fi step that
 * reports success at once, then a server connect over either an address list or a room-keyed
 * server. It ends with the connect-complete action, which sends a connect message, and a 1001
 * reply that marks the session connected. Offline mode reuses the same completion path but
 * identifies the device by a local id instead of the logged-in user.
 */
package com.renvivex.eclass.client.logic;

import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.text.TextUtils;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.controller.connect.UserStateController;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.FileUploadHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.http.ReceiverInfo;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.connect.ConnectServerResponse;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.StringUtils;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.log.loglib.FLog;

public class ConnectLogic extends BaseLogic {
    private static final String TAG = ConnectLogic.class.getSimpleName();
    /**
     * Each action name is the tag plus a suffix, so names are unique to this class;
     * ACTION_GET_USER_INFO uses the suffix _login, not its own name.
     */
    public static final String ACTION_SERVER_DISCONNECTED = TAG + "_disconnected";
    public static final String ACTION_RECEIVE = TAG + "_receive";
    public static final String ACTION_LOGOUT = TAG + "_logout";
    public static final String ACTION_START_MODULE = TAG + "_start_module";
    // ***************************************** connect logic actions start **************************************
    public static final String ACTION_QUERY_USER_INFO = TAG + "_query_user_info";
    public static final String ACTION_GET_USER_INFO = TAG + "_login";
    public static final String ACTION_CHECK_TOKEN_AVAILABLE = TAG + "_check_token_available";
    public static final String ACTION_CHECK_TOKEN_AVAILABLE_ON_SERVER_DISCONNECT = TAG + "_check_token_available_on_server_disconnect";
    public static final String ACTION_TOKEN_UNAVAILABLE = TAG + "_token_unavailable";
    public static final String ACTION_KICK_OFF = TAG + "_kick_off";
    public static final String ACTION_GET_USER_FRIDAY_INFO = TAG + "_get_user_friday_info";
    // 开始连接课堂
    public static final String ACTION_START_CLASS_QUERY = TAG + "_start_class_query";
    // 查询到可用教室
    public static final String ACTION_CLASS_DISCOVERED = TAG + "_class_discovered";
    // 开始连接WiFi
    public static final String ACTION_CONNECT_TO_WIFI = TAG + "_connect_to_wifi";
    // WiFi连接成功
    public static final String ACTION_WIFI_CONNECTED = TAG + "_wifi_connected";
    // 开始连接服务器
    public static final String ACTION_CONNECT_SERVER = TAG + "_connect_server";
    // 连接服务器完成
    public static final String ACTION_CONNECTING_SERVER_COMPLETE = TAG + "_connecting_server_complete";
    // 与服务器连接断开
    public static final String ACTION_SERVER_CONNECTION_CLOSED = TAG + "_server_connection_closed";
    // 没有权限接入当前教室
    public static final String ACTION_ACCESS_DENIED = TAG + "_access_denied";
    // 由于被踢下线而登出
    public static final String ACTION_LOGOUT_FOR_KICK_OFF = TAG + "_logout_for_kick_off";
    /**
     * ACTION_OFFLINE_CONNECT expects params[0] as the server address and params[1] as the user
     * name to show in offline mode.
     */
    public static final String ACTION_OFFLINE_CONNECT = TAG + "_offline_connect";
    public static final String ACTION_OFFLINE_CONNECT_ERROR = TAG + "_offline_connect_error";
    /**
     * Set to true only by a non-negative 1001 reply and cleared by ACTION_SERVER_DISCONNECTED.
     */
    private boolean mIsConnected;
    /**
     * Gates token-failure handling; set by the user-info query and class query, and cleared by
     * logout, kick-off and a second token failure.
     */
    private boolean mIsLogin;
    /**
     * Re-armed by ACTION_QUERY_USER_INFO and ACTION_START_CLASS_QUERY, so each session tolerates
     * one token failure before logging out.
     */
    private boolean mFirstTimeTokenUnavailable;
    private UserStateController mStateController = new UserStateController();
    /**
     * Set when a server connect completes and cleared on disconnect; while it is set,
     * ACTION_CONNECT_SERVER is ignored and close events are checked against it.
     */
    private String mConnectedIp;
    /**
     * Offline identity; the uid and user name are put into the connect message, and the class id
     * comes from the server's 1001 reply.
     */
    private String localModeUid;
    private String localModeClassId;
    private String localModeUserName;

    /**
     * Hands BaseLogic every action name this class handles; ACTION_LOGOUT_FOR_KICK_OFF is not in
     * the list because it is only sent outward.
     */
    public ConnectLogic(CoreManager coreManager) {
        super(coreManager,
                ACTION_START_CLASS_QUERY,
                ACTION_CLASS_DISCOVERED,
                ACTION_CONNECT_TO_WIFI,
                ACTION_WIFI_CONNECTED,
                ACTION_CONNECTING_SERVER_COMPLETE,
                ACTION_ACCESS_DENIED,
                ACTION_SERVER_CONNECTION_CLOSED,
                ACTION_RECEIVE,
                ACTION_LOGOUT,
                ACTION_TOKEN_UNAVAILABLE,
                ACTION_GET_USER_FRIDAY_INFO,
                ACTION_SERVER_DISCONNECTED,
                ACTION_CHECK_TOKEN_AVAILABLE,
                ACTION_CHECK_TOKEN_AVAILABLE_ON_SERVER_DISCONNECT,
                ACTION_START_MODULE,
                ACTION_KICK_OFF,
                ACTION_QUERY_USER_INFO,
                ACTION_GET_USER_INFO,
                ACTION_CONNECT_SERVER,
                ACTION_OFFLINE_CONNECT,
                ACTION_OFFLINE_CONNECT_ERROR);

        // The controller is started once here and stopped only in destroy.
        mStateController.start();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    @Override
    public void onHandleAction(Action action, Object... params) {
        // Each branch casts params by position without checks, so callers must pass the types and
        // order each branch reads.
        if (action.equals(ACTION_QUERY_USER_INFO)) {
            // Restarts the state controller from uninitialized and re-arms the one-failure token
            // allowance.
            mFirstTimeTokenUnavailable = true;
            mIsLogin = true;
            mStateController.toUninitialized();
            mStateController.onStart();
        } else if (action.equals(ACTION_GET_USER_INFO)) {
            notifyForeGround(action);

        } else if (action.equals(ACTION_GET_USER_FRIDAY_INFO)) {
            notifyForeGround(action, params);

        } else if (action.equals(ACTION_START_CLASS_QUERY)) { // start connect
            mIsLogin = true;
            mFirstTimeTokenUnavailable = true;
            // params[0] must be a String; it is handed straight to the controller's onSuccess.
            mStateController.onSuccess((String) params[0]);
        } else if (action.equals(ACTION_CLASS_DISCOVERED)) {
            notifyForeGround(action, params);

        } else if (action.equals(ACTION_CONNECT_TO_WIFI)) {
            connectToWifi((String) params[0], (String) params[1]);

        } else if (action.equals(ACTION_SERVER_CONNECTION_CLOSED)) {
            if (params == null || params.length != 1 || (params[0] != null && params[0].equals(mConnectedIp))) {
                notifyForeGround(action, params);
            }
        } else if (action.equals(ACTION_CONNECTING_SERVER_COMPLETE)) { //connect server
            // Expects params[0] as the reconnect flag and params[1] as the server ip; offline mode
            // also reads an optional params[2] as the class name.
            boolean isReconnect = (boolean) params[0];
            if (isReconnect) {
                mStateController.onReconnect();
            } else {
                // A first connect also moves the controller on to the connected state.
                mStateController.onReconnect();
            }
            mConnectedIp = (String) params[1];
            if (mStateController.isOffline()) {
                UserHelper.getInstance().setTempMode(true);
                // The uid falls back from Android ID, to the device id, to a fresh UUID; the UUID
                // is new on each completion, so the offline uid can change between connects.
                String androidId = Settings.System.getString(EClassModule.getContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
                if (!StringUtils.isBlank(androidId)) {
                    localModeUid = androidId;
                } else {
                    localModeUid = SystemUtil.getDeviceId();
                }
                if (localModeUid.isEmpty()) {
                    localModeUid = SystemUtil.generateUuid();
                    FLog.info(TAG, "offline reset localModeUid as dynamic uuid");
                }
                FLog.info(TAG, "offline localModeUid " + localModeUid);
                UserHelper.getInstance().setTempId(localModeUid);
                UserHelper.getInstance().setTempName(localModeUserName);
                if (params.length > 2) {
                    UserHelper.getInstance().setTempClassName(params[2].toString());
                }
                // Mirroring is switched before the connect message goes out; in offline mode the
                // message carries the local uid and user name.
                CoreManager.getInstance().postAction(new Action("MirrorLogic_switch_to_webrtc"));
                CommandClient.getInstance().sendMessage(MessageUtil.createConnectServerMessage(
                        localModeUid, mConnectedIp, localModeUserName));
            } else {
                UserHelper.getInstance().setTempMode(false);
                // Online mode identifies by the logged-in user's id and sends no user name.
                CommandClient.getInstance().sendMessage(MessageUtil.createConnectServerMessage(
                        UserHelper.getInstance().getId(), mConnectedIp));
            }
            notifyForeGround(action, params);

        } else if (action.equals(ACTION_RECEIVE)) { // receive message
            handleReceivedMessage((CommandMessage) params[0]);

        } else if (action.equals(ACTION_LOGOUT)) {
            mIsLogin = false;
            mStateController.toConnecting();
            notifyForeGround(action);

        } else if (action.equals(ACTION_SERVER_DISCONNECTED)) {
            // Clearing mConnectedIp lets a later ACTION_CONNECT_SERVER open a new connection.
            UserHelper.getInstance().setTempMode(false);
            mConnectedIp = null;
            mIsConnected = false;
            mStateController.onDisconnect();
            notifyForeGround(action, params);

        } else if (action.equals(ACTION_TOKEN_UNAVAILABLE)) {
            onTokenUnavailable();
        } else if (action.equals(ACTION_KICK_OFF)) {
            mIsLogin = false;
            // The foreground gets ACTION_LOGOUT_FOR_KICK_OFF with a message resource before the
            // controller returns to connecting.
            notifyForeGround(new Action(ACTION_LOGOUT_FOR_KICK_OFF), R.string.account_kicked_off);
            mStateController.toConnecting();
        } else if (action.equals(ACTION_CONNECT_SERVER)) {
            if (null == mConnectedIp) {
                ReceiverInfo receiverInfo = (ReceiverInfo) params[0];
                ConnectionInfoHelper.getInstance().setHost(receiverInfo.getTeacherId());
                // With no room id, the teacher's address list is used with upload type 0 and the
                // heartbeat action flag false. Otherwise the room-keyed server is used with upload
                // type 1 and flag true; for example room "r1" and teacher "t9" connect to "r1:t9".
                if (TextUtils.isEmpty(receiverInfo.getRoomId())) {
                    tryToConnectToServer((ReceiverInfo) params[0]);
                    // 通知切换webrtc
                    CoreManager.getInstance().postAction(new Action("MirrorLogic_switch_to_webrtc"));
                    FileUploadHelper.getInstance().setUploadType(0);
                    // 通知切换心跳
                    CoreManager.getInstance().postAction(new Action(HeartBeatLogic.ACTION_IGNORE), false);
                } else {
                    FileUploadHelper.getInstance().setUploadType(1);
                    CommandClient.getInstance().connectMisServer(receiverInfo.getRoomId() + ":" + receiverInfo.getTeacherId());
                    // 通知切换王宿
                    CoreManager.getInstance().postAction(new Action("MirrorLogic_switch_to_wang_su"));
                    // 通知切换心跳
                    CoreManager.getInstance().postAction(new Action(HeartBeatLogic.ACTION_IGNORE), true);
                }
            }
        } else if (action.equals(ACTION_OFFLINE_CONNECT)) {
            // Only acts when connecting and not already offline, so a repeated offline request
            // during the same attempt is ignored.
            if (!mStateController.isOffline() && mStateController.isConnecting()) {
                mStateController.setOffline(true);
                localModeUserName = params[1].toString();
                CommandClient.getInstance().connectNettyServers(new String[]{params[0].toString()});
            }
        } else if (action.equals(ACTION_OFFLINE_CONNECT_ERROR)) {
            // An offline error arriving outside offline mode is dropped; otherwise temp mode and
            // the offline flag are reset before notifying.
            if (mStateController.isOffline()) {
                UserHelper.getInstance().setTempMode(false);
                mStateController.setOffline(false);
                notifyForeGround(action, params);
            }
        }
    }


    /**
     * Splits the address on "|", so "a:1|b:2" gives two candidates. A value made only of
     * separators, such as "||", splits to an empty array, and then the raw string is passed as the
     * single address.
     */
    private void tryToConnectToServer(ReceiverInfo receiverInfo) {
        String[] addresses = receiverInfo.getAddress().split("\\|");
        if (addresses.length == 0) {
            addresses = new String[]{receiverInfo.getAddress()};
        }
        CommandClient.getInstance().connectNettyServers(addresses);
    }


    private void connectToWifi(String ssid, String password) {
        // 不实际连接WiFi，直接通知已连接
        notifyForeGround(new Action(ACTION_WIFI_CONNECTED));
    }

    /**
     * Commands other than 1001 and 502 are ignored.
     */
    private void handleReceivedMessage(CommandMessage message) {
        switch (message.getCommandId()) {
            case 1001:
                ConnectServerResponse response = (ConnectServerResponse) message;
                // A negative result counts as a rejection: the class id is cleared and the
                // foreground sees a connection-closed action, while mConnectedIp stays set.
                if (response.getResultType() < 0) {
                    localModeClassId = null;
                    notifyForeGround(new Action(ACTION_SERVER_CONNECTION_CLOSED));
                } else {
                    // On success, the class id becomes the temp account, the session is marked
                    // connected and a ping is sent at once.
                    localModeClassId = response.getClassId();
                    UserHelper.getInstance().setTempAccount(localModeClassId);
                    mIsConnected = true;
                    //发送ping包
                    CommandClient.getInstance().sendMessage(MessageUtil.createPingMessage());
                }
                break;
            case 502:
                // A 502 command sends the controller back to connecting without touching the login
                // or connection flags.
                mStateController.toConnecting();
                break;
        }
    }

    /**
     * Public Wi-Fi callback that logs the network name and raises the same ACTION_WIFI_CONNECTED
     * that connectToWifi sends.
     */
    public void onConnectSucceed() {
        FLog.debug(TAG, "wifi connected: " + SystemUtil.getWifiName());
        notifyForeGround(new Action(ACTION_WIFI_CONNECTED));
    }

    /**
     * Wi-Fi failure and cancel callbacks only log and leave all state unchanged.
     */
    public void onConnectFail() {
        FLog.error(TAG, "connect fail");
    }

    public void onConnectCancel() {
        FLog.error(TAG, "connect cancel");
    }

    /**
     * token失效需连续收到两次才处理：第一次仅记录，第二次登出并通知无权限
     *
     * @return 已登录且为第一次失效时返回true
     */
    private boolean onTokenUnavailable() {
        if (!mIsLogin) {
            return false;
        }
        // Trace after ACTION_QUERY_USER_INFO: the first call clears the flag and returns true; the
        // second logs out, resets the controller and notifies access denied; any later calls
        // return false at the login check until a new query re-arms it.
        if (mFirstTimeTokenUnavailable) {
            FLog.info(TAG, "first time unavailable");
            mFirstTimeTokenUnavailable = false;
            return true;
        } else {
            FLog.info(TAG, "second time unavailable");
            mIsLogin = false;
            mStateController.toConnecting();
            notifyForeGround(new Action(ACTION_ACCESS_DENIED), R.string.account_out_of_time);
            return false;
        }
    }

    @Override
    public void destroy() {
        // The base is torn down first, then the state controller started in the constructor is
        // stopped.
        super.destroy();
        mStateController.destroy();
    }
}
