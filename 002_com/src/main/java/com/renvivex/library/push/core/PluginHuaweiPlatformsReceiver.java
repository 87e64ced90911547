/*
 * Extends PushReceiver without overriding anything, adding only a message id field that starts at
 * -1.
 */
package com.renvivex.library.push.core;

import com.huawei.hms.support.api.push.PushReceiver;

public class PluginHuaweiPlatformsReceiver extends PushReceiver {

    private long lastMessageId = -1L;

}
