package com.renvivex.eclass.client.model.message;

/**
 * Message without own fields.
 *
 */
public class EmptyMessage extends CommandMessage {
}
