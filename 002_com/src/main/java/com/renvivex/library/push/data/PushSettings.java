/*
 * Public entry to the push settings, mapping each concept onto a key name and storing it through
 * PushDataProvider. Builder strings go under notification_builder plus an int id, reopen ids go
 * under reopen_notification plus the id, and a single is_push_stopped flag holds the stop state.
 * Both getters read the whole provider and filter by prefix, so each call costs one full query.
 */
package com.renvivex.library.push.data;

import android.util.SparseArray;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PushSettings {

    /**
     * The key suffix is parsed as the builder id, so notification_builder7 maps to 7. A suffix
     * that is not an int throws NumberFormatException, and a null value becomes an empty string.
     */
    public static SparseArray<String> getNotificationBuilders() {
        SparseArray<String> notificationBuilderSparseArray = new SparseArray<>();
        Map<String, ?> values = PushDataProvider.getAllValues();
        Set<String> names = values.keySet();
        for (String name : names) {
            if (name.startsWith("notification_builder")) {
                int builderId = Integer.parseInt(name.replace("notification_builder", ""));
                Object oBuilder = values.get(name);
                String builder = "";
                if (oBuilder != null) {
                    builder = oBuilder.toString();
                }
                notificationBuilderSparseArray.put(builderId, builder);
            }
        }
        return notificationBuilderSparseArray;
    }

    public static void saveNotificationBuilder(int builderId, String builder) {
        String name = "notification_builder" + builderId;
        PushDataProvider.updateStringValue(name, builder);
    }

    /**
     * The id is both the key suffix and the value, so adding 42 twice still leaves one entry,
     * reopen_notification42.
     */
    public static void addReopenNotification(long notificationId) {
        String name = "reopen_notification" + notificationId;
        PushDataProvider.updateLongValue(name, notificationId);
    }

    public static void setPushStopped(boolean isPushStopped) {
        PushDataProvider.updateBooleanValue("is_push_stopped", isPushStopped);
    }

    public static Set<Long> getReopenNotifications() {
        Set<Long> notifications = new HashSet<>();
        Map<String, ?> values = PushDataProvider.getAllValues();
        Set<String> names = values.keySet();
        for (String name : names) {
            if (name.startsWith("reopen_notification")) {
                Object oId = values.get(name);
                long notificationId = 0;
                if (oId != null) {
                    notificationId = Long.parseLong(oId.toString());
                }
                notifications.add(notificationId);
            }
        }
        return notifications;
    }

    public static void removeReopenNotification(long notificationId) {
        String name = "reopen_notification" + notificationId;
        PushDataProvider.deleteValue(name);
    }
}
