/*
 * Empty subclass of the Xiaomi push receiver; it adds no behavior of its own.
 */
package com.renvivex.library.mc.core;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {
}
