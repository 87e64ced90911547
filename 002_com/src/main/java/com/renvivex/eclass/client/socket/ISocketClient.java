/*
 * Socket transport used by CommandClient, which always calls init before connect; release frees
 * the transport.
 */
package com.renvivex.eclass.client.socket;

import com.renvivex.eclass.client.model.message.CommandMessage;

public interface ISocketClient {
    void init();

    void connect(String serverAddress, int port);

    String getServerAddress();

    void sendMessage(CommandMessage commandMessage);

    void disconnect();

    void release();
}
