/*
 * Chooses between two socket transports behind one ISocketClient reference and forwards sends and
 * disconnects to whichever one was connected most recently. connectNettyServers and
 * connectMisServer each create their client lazily, call init, and make it current before
 * connecting, so the last connect call decides where sendMessage goes. A connection counter is
 * increased by callers through nextConnectCount and reset to zero by disconnect. releaseClients
 * releases both clients whether or not they are current.
 */
package com.renvivex.eclass.client.socket;

import android.text.TextUtils;
import android.util.Log;

import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.socket.mis.MisSocketClientImpl;
import com.renvivex.eclass.client.socket.netty.NettySocketClientImpl;
import com.renvivex.log.loglib.FLog;

public class CommandClient {

    private static final String TAG = "CommandClient";

    private static CommandClient instance;

    /**
     * Points to misClient or nettyClient, whichever connect method ran last; it stays null until
     * one of them gets non-empty input.
     */
    private ISocketClient currentClient;
    private ISocketClient misClient;
    private ISocketClient nettyClient;

    private int connectCount = 0;

    private CommandClient() {

    }

    public static CommandClient getInstance() {
        if (instance == null) {
            synchronized (CommandClient.class) {
                if (instance == null) {
                    instance = new CommandClient();
                }
            }
        }
        return instance;
    }


    public void connectNettyServers(String[] serverAddressList) {
        if (serverAddressList == null || serverAddressList.length == 0) {
            return;
        }

        if (nettyClient == null) {
            nettyClient = new NettySocketClientImpl();
        }
        nettyClient.init();
        currentClient = nettyClient;

        // each entry is "host:port"
        for (String server : serverAddressList) {
            String[] split = server.split(":");
            if (split.length == 2) {
                currentClient.connect(split[0], Integer.valueOf(split[1]));
            }
        }
    }

    public void connectMisServer(String serverAddress) {
        if (TextUtils.isEmpty(serverAddress)) {
            return;
        }

        if (misClient == null) {
            misClient = new MisSocketClientImpl();
        }
        misClient.init();
        currentClient = misClient;
        // The MIS client reads a "group:uid" string and ignores the port, so 0 is passed.
        currentClient.connect(serverAddress, 0);
    }

    public String getServerAddress() {
        // Before any client is chosen, the loopback address is returned.
        return currentClient == null ? "127.0.0.1" : currentClient.getServerAddress();
    }

    public void sendMessage(CommandMessage commandMessage) {
        if (currentClient != null) {
            currentClient.sendMessage(commandMessage);
        }
    }

    public int nextConnectCount() {
        return ++connectCount;
    }

    /**
     * Logs a fresh exception's stack trace to record who asked for the disconnect. The counter
     * restarts at zero, so the next nextConnectCount call returns 1.
     */
    public void disconnect() {
        FLog.info(TAG, "disConnect: " + Log.getStackTraceString(new Exception()));
        connectCount = 0;
        if (currentClient != null) {
            currentClient.disconnect();
        }
    }

    public void releaseClients() {
        if (misClient != null) {
            misClient.release();
        }
        if (nettyClient != null) {
            nettyClient.release();
        }
    }
}
