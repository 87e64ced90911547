package com.renvivex.eclass.client.model.message;

/**
 * Common class send message model.
 *
 */
public class CommonSendMessage extends CommandMessage {
}
