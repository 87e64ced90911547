/*
 * Adapts a group-messaging client to ISocketClient. The "address" is a group name plus the uid of
 * one peer, and every command is unicast to that uid. init starts the underlying client once.
 * connect records the group and uid, and joins at once only if the client already reports a
 * connection; otherwise onConnectCallback joins later. The join response must list the peer before
 * connection-complete is posted, and incoming packets are accepted only from that peer, then
 * parsed and dispatched. connected, joinedGroup and currentGroup are shared between the caller's
 * methods and the observer callbacks.
 */
package com.renvivex.eclass.client.socket.mis;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvivex.rtmq.base.jni.PlatformType;
import com.renvivex.RemoteMisClient.RemoteMisClient;
import com.renvivex.RemoteMisClient.RemoteMisClientObserverI;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.helper.CommandMessageHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.CommonSendMessage;
import com.renvivex.eclass.client.model.mis.RoomMateInfo;
import com.renvivex.eclass.client.socket.ISocketClient;
import com.renvivex.log.loglib.FLog;

import java.util.List;

public class MisSocketClientImpl implements RemoteMisClientObserverI, ISocketClient {
    private static final String TAG = "MisSocketClientImpl";

    /**
     * A new instance is built whenever initClient runs with clientStarted false; release stops the
     * previous instance on a separate thread.
     */
    private RemoteMisClient client;
    private CommandMessageHelper messageHelper = new CommandMessageHelper();
    private Gson gson = new Gson();
    /**
     * Makes repeated init calls reuse the running client. release clears it so the next init
     * starts a fresh one.
     */
    private boolean clientStarted;
    /**
     * Set only by the connect and disconnect callbacks; connect reads it to decide whether to join
     * now or wait.
     */
    private boolean connected;
    /**
     * Holds the result flag of the last join response; it is reset on connect and disconnect
     * callbacks and on response code 1.
     */
    private boolean joinedGroup;
    private String currentGroup;
    /**
     * The peer uid. Incoming packets are filtered by it, sends go to it, and a false member status
     * for it triggers a group leave.
     */
    private String targetUid;

    public MisSocketClientImpl() {

    }

    @Override
    public void init() {
        initClient();
    }

    @Override
    public void connect(String serverAddress, int port) {
        // serverAddress is "group:uid"
        String[] split = serverAddress.split(":");
        if (split.length < 2 || TextUtils.isEmpty(split[1])) {
            return;
        }

        if (connected) {
            Log.i(TAG, joinedGroup + ", " + split[0] + ", " + currentGroup + ", " + split[0].equals(currentGroup));
            // While already joined, the call returns and keeps the old group and uid, even when
            // split[0] names a different group.
            if (joinedGroup) {
                return;
            }

            currentGroup = split[0];
            targetUid = split[1];
            client.joinGroupWithTimeoutCallback(currentGroup);
            FLog.info(TAG, "join group " + "connect to server: " + currentGroup + ", " + targetUid);
        } else {
            currentGroup = split[0];
            targetUid = split[1];
            FLog.info(TAG, "connect to server: " + currentGroup + ", " + targetUid);
        }
    }

    @Override
    public String getServerAddress() {
        return currentGroup;
    }

    @Override
    public void sendMessage(CommandMessage commandMessage) {
        FLog.info(TAG, "sendMessage: " + commandMessage.toString());
        byte[] data;
        // CommonSendMessage uses the alternate frame encoding and every other command uses
        // encodeFrame. Both are unicast to targetUid with the PC platform value.
        if (commandMessage instanceof CommonSendMessage) {
            data = CommandMessageHelper.encodeFrameAlt(commandMessage);
        } else {
            data = CommandMessageHelper.encodeFrame(commandMessage);
        }
        client.unicastMessage(targetUid, PlatformType.PC.getValue(), data, data.length);
    }

    @Override
    public void disconnect() {
        // Only asks to leave. currentGroup is cleared later, when onResponseCallback receives code
        // 1.
        if (currentGroup != null) {
            client.leaveGroup(currentGroup);
        }
    }

    @Override
    public void release() {
        if (clientStarted) {
            FLog.info(TAG, "releaseMisClient");
            clientStarted = false;
            // The current client is captured before the thread starts because a later initClient
            // replaces the field. stopClient then runs off the calling thread.
            final RemoteMisClient oldClient = client;
            new Thread() {
                @Override
                public void run() {
                    oldClient.stopClient();
                }
            }.start();
        }
    }

    @Override
    public void onExclusionCallback() {

    }

    @Override
    public void onResponseCallback(int i, boolean b, String s, String s1) {
        FLog.info(TAG, "onResponseCallback: " + i + ", " + b + ", " + s + "， " + s1);
        // Code 0 carries the join result, with s1 as a JSON list of group members. Example:
        // members "a" and "b" with targetUid "b" post connection-complete for currentGroup;
        // members "a" alone lead to disconnect, which leaves the group.
        if (i == 0) {
            client.onJoinGroupSuccess();

            joinedGroup = b;
            if (b) {
                // connection is complete only if the target member is in the group
                List<RoomMateInfo> mateList = gson.fromJson(s1, new TypeToken<List<RoomMateInfo>>() {
                }.getType());
                for (RoomMateInfo mate : mateList) {
                    if (mate.getUid().equals(targetUid)) {
                        CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE), true, currentGroup);
                        return;
                    }
                }
                disconnect();
            }
        } else if (i == 1) {
            // Code 1 clears the group, so a later onConnectCallback does not rejoin it and
            // disconnect has nothing to leave.
            joinedGroup = false;
            CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED), currentGroup);
            currentGroup = null;
        }
    }

    @Override
    public void onPacketCallback(String s, int i, byte[] bytes, int i1) {
        // Packets from any other sender are dropped before logging or parsing.
        if (!s.equals(targetUid)) {
            return;
        }
        FLog.info(TAG, "onPacketCallback: " + s + ", " + i + ", " + new String(bytes) + ", " + i1);
        CommandMessage[] commandMessages;
        // i1 is passed as the data length; a null result dispatches nothing.
        commandMessages = messageHelper.parseFrames(bytes, i1);
        if (commandMessages != null) {
            for (CommandMessage cmd : commandMessages) {
                CommandMessageHelper.dispatch(cmd);
            }
        }
    }

    @Override
    public void onConnectCallback(String s, int i, String s1) {
        FLog.info(TAG, "onConnectCallback: " + s + ", " + i);
        // Every (re)connection resets joinedGroup and rejoins the remembered group. This is how a
        // connect call made before the link was up gets its join.
        joinedGroup = false;
        connected = true;
        if (currentGroup != null) {
            client.joinGroupWithTimeoutCallback(currentGroup);
        }
    }

    @Override
    public void onDisconnectCallback(int i, String s) {
        FLog.info(TAG, "onDisconnectCallback: " + i + ", " + s);
        joinedGroup = false;
        connected = false;
        // The closed action is posted only when a group was set.
        if (currentGroup != null) {
            CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED), currentGroup);
        }
    }

    @Override
    public void onMemberStatusCallback(boolean b, String s, int i) {
        FLog.info(TAG, "onMemberStatusCallback: " + b + ", " + s + ", " + i);
        // A false status for the target peer leaves the group; status changes for other members
        // are only logged.
        if (s.equals(targetUid) && !b) {
            disconnect();
        }
    }

    @Override
    public void onLogCallback(String s, int i, String s1, int i1, String s2) {
        FLog.info(TAG, s + ", " + i + ", " + s1 + ", " + s2);
    }

    /**
     * Builds the client, registers this object for its callbacks, and starts it with the current
     * user's id and the Android platform value. clientStarted blocks a second start until release.
     */
    private void initClient() {
        if (clientStarted) {
            return;
        }

        FLog.info(TAG, "initMisClient");
        client = new RemoteMisClient();
        client.setMisObserver(this);
        connected = false;

        FLog.info(TAG, "do get: mc-demo.server.example");
        if (clientStarted) {
            return;
        }
        FLog.info(TAG, "onResponse success");
        clientStarted = true;
        client.startClient("mc-demo.server.example", 9066, "28", UserHelper.getInstance().getId(), PlatformType.ANDROID.getValue(), 20);
    }
}
