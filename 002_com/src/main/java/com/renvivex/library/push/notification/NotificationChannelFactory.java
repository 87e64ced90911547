/*
 * Creates an android.app.NotificationChannel by reflection from an id, name and importance,
 * returning null when that class does not exist on the device.
 */
package com.renvivex.library.push.notification;

import com.renvivex.library.push.common.Reflector;

final class NotificationChannelFactory {
    static Object createChannel(String id, String name, int importance) {
        try {
            return Reflector.forClass(Class.forName("android.app.NotificationChannel")).construct(new Object[]{id, name, Integer.valueOf(importance)}).get();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
