/*
 * Command message with no fields; the explicit empty constructor adds nothing.
 */
package com.renvivex.eclass.client.model.test;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * 服务器ip回复
 */
public class ServerIpResponse extends CommandMessage {

    public ServerIpResponse() {
    }
}
