/*
 * Empty subclass of the Huawei push receiver; it adds no behavior of its own.
 */
package com.renvivex.library.mc.core;

import com.huawei.hms.support.api.push.PushReceiver;

public class PluginHuaweiPlatformsReceiver extends PushReceiver {
}
