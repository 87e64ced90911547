/*
 * Adds a configurable small icon, alert defaults and notification flags on top of the default
 * builder. It also turns each builder into one "_____"-separated string and back. toString writes
 * a type token and then serialize(); fromString picks the class from that token, and restore reads
 * the fields by position, so serialize and restore must keep the same field order.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.renvivex.library.push.PushConfig;
import com.renvivex.library.push.common.ConfigReader;

public class BasicPushNotificationBuilder extends DefaultPushNotificationBuilder {

    public int smallIcon;
    /**
     * -2 keeps the defaults that buildNotification set from the message; any other value replaces
     * them in createNotification.
     */
    public int defaults = -2;
    public int notificationFlags = Notification.FLAG_AUTO_CANCEL;

    private Context context;

    public BasicPushNotificationBuilder(Context context) {
        super();
        this.context = context;
        smallIcon = ConfigReader.getAppIcon(context);
    }

    @Override
    Notification createNotification(Notification.Builder builder) {
        if (defaults != -2) {
            builder.setDefaults(defaults);
        }
        builder.setSmallIcon(smallIcon);
        Notification notification = super.createNotification(builder);
        // This replaces the flags produced by build() outright, keeping only the configured flags
        // plus lights.
        notification.flags = notificationFlags | Notification.FLAG_SHOW_LIGHTS;
        return notification;
    }

    String serialize() {
        return defaults + "_____" +
                notificationFlags + "_____" +
                smallIcon;
    }

    void restore(String[] args) {
        defaults = Integer.parseInt(args[1]);
        notificationFlags = Integer.parseInt(args[2]);
        smallIcon = Integer.parseInt(args[3]);
    }

    static BasicPushNotificationBuilder fromString(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // Example: "basic_____-2_____16_____7" gives token "basic" and args[1..3] of -2, 16 and 7.
        // An unknown token falls back to a basic builder, and missing or non-numeric fields make
        // restore throw.
        String[] args = data.split("_____");
        String token = args[0];
        Context context = PushConfig.appContext;
        BasicPushNotificationBuilder builder;
        if ("basic".equals(token)) {
            builder = new BasicPushNotificationBuilder(context);
        } else if ("custom".equals(token)) {
            builder = new CustomPushNotificationBuilder(context);
        } else {
            builder = new BasicPushNotificationBuilder(context);
        }
        builder.restore(args);
        return builder;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "basic_____" + serialize();
    }
}
