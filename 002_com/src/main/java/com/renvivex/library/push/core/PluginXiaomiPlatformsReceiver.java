/*
 * Extends the message center's receiver of the same name without overriding anything, adding only
 * a message id field that starts at -1.
 */
package com.renvivex.library.push.core;

public class PluginXiaomiPlatformsReceiver extends com.renvivex.library.mc.core.PluginXiaomiPlatformsReceiver {

    private long lastMessageId = -1L;

}
