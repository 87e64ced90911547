package com.renvivex.eclass.client.model.message;

/**
 * Common class exam quit request model.
 *
 */
public class CommonQuitRequest extends CommandMessage {

}
