/*
 * Command message with no fields of its own, carrying only what CommandMessage holds.
 */
package com.renvivex.eclass.client.model.message.connect;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class ConnectionCloseRequest extends CommandMessage {
}
