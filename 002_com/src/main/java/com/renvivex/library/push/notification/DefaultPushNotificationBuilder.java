/*
 * Turns a NotificationModel into an Android Notification. buildNotification fills the title, text
 * and ticker, then asks the overridable createRemoteViews hook for custom content. It applies the
 * expanded style, category, priority and alert defaults, then hands the builder to
 * createNotification, which subclasses override to adjust it before build. Out-of-range priority
 * and alert values are replaced with defaults rather than rejected, and a message without alert
 * text yields no notification.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.renvivex.library.push.PushConfig;
import com.renvivex.library.push.common.BitmapLoader;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.model.NotificationModel;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPushNotificationBuilder {


    /*
    Notification:
               Priority:
               -2 PRIORITY_MIN, -1 PRIORITY_LOW, 0 PRIORITY_DEFAULT, 1 PRIORITY_HIGH, 2 PRIORITY_MAX
               Notify Style:
              0 No style, 1 BigTextStyle, 2 InboxStyle, 3 BigPictureStyle
               Alert Strategy:
               bit 0 DEFAULT_SOUND, bit 1 DEFAULT_VIBRATION, bit 2 DEFAULT_LIGHTS

     */

    private void applyStyle(Notification.Builder builder, NotificationModel model) {
        // expanded notification style
        int notifyStyle = model.getStyle();
        // Style 0 and out-of-range values leave the builder unstyled; each style below also needs
        // its own model field to be non-empty.
        if (notifyStyle < 0 || notifyStyle > 3) {
            return;
        }

        String bigText = model.getBigText();
        if (notifyStyle == 1 && !TextUtils.isEmpty(bigText)) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(bigText);
            builder.setStyle(bigTextStyle);
        }

        String inbox = model.getInbox();
        if (notifyStyle == 2 && !TextUtils.isEmpty(inbox)) {
            // The TreeMap orders lines by JSON key, not by their order in the text:
            // {"b":"two","a":"one"} adds "one" then "two" and a summary of " + 2 new messages".
            Map<String, String> inboxMap = new TreeMap<String, String>();
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            try {
                final JSONObject jsonObject = new JSONObject(inbox);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    inboxMap.put(key, jsonObject.optString(key));
                }

                for (String value : inboxMap.values()) {
                    inboxStyle.addLine(value);
                }
                inboxStyle.setSummaryText(" + " + jsonObject.length() + " new messages");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This is still set when the JSON fails to parse, which leaves an inbox style with no
            // lines.
            builder.setStyle(inboxStyle);
        }

        String bigPicPath = model.getBigPicPath();
        if (notifyStyle == 3 && !TextUtils.isEmpty(bigPicPath)) {
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();

            // Any path that does not start with an http or https scheme is treated as a local file
            // path.
            if (!bigPicPath.startsWith("https://") && !bigPicPath.startsWith("http://")) {
                bigPictureStyle.bigPicture(BitmapFactory.decodeFile(bigPicPath));
            } else {
                bigPictureStyle.bigPicture(BitmapLoader.loadBitmap(bigPicPath));
            }
            builder.setStyle(bigPictureStyle);
        }
    }

    /**
     * Hook for custom content views; null here keeps the system's standard layout.
     */
    RemoteViews createRemoteViews(String content, String title) {
        return null;
    }

    Notification createNotification(Notification.Builder builder) {
        // On O and later, every notification is put on the "RenvivexPush" channel, which is created
        // only if it does not exist yet.
        NotificationChannelHelper.ensureChannel(
                PushConfig.appContext,
                builder,
                "RenvivexPush",
                "Notification",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        return builder.build();
    }

    public Notification buildNotification(NotificationModel model) {
        PushLog.logDebug("RenvivexPush", "buildNotification: " + model.toString());
        String alert = model.getAlert();
        if (TextUtils.isEmpty(alert)) {
            // Returning null makes PushNotificationManager.send skip the message without posting
            // anything.
            return null;
        }
        String title = model.getTitle();

        Notification.Builder builder = new Notification.Builder(PushConfig.appContext);
        builder.setContentTitle(title)
                .setContentText(alert)
                .setTicker(alert);
        if (Build.VERSION.SDK_INT >= 17) {
            builder.setShowWhen(true);
        }

        RemoteViews remoteViews = createRemoteViews(alert, title);
        if (remoteViews != null) {
            builder.setContent(remoteViews);
        }

        applyStyle(builder, model);

        String category = model.getCategory();
        if (!TextUtils.isEmpty(category) && Build.VERSION.SDK_INT >= 21) {
            builder.setCategory(category);
        }


        int priority = model.getPriority();
        // Example: a priority of 5 falls outside -2..2 and becomes PRIORITY_DEFAULT.
        if (priority < Notification.PRIORITY_MIN || priority > Notification.PRIORITY_MAX) {
            priority = Notification.PRIORITY_DEFAULT;
        }
        builder.setPriority(priority);

        int strategy = model.getAlertType();
        // Valid values are the bit combinations 1..7 of sound, vibration and lights; for example,
        // 3 means sound plus vibration. 0, which would mean no alert, and anything above 7 both
        // become DEFAULT_ALL.
        if (strategy <= 0 || strategy > 7) {
            strategy = Notification.DEFAULT_ALL;
        }
        builder.setDefaults(strategy);

        // 创建Notification对象实例
        return createNotification(builder);
    }
}
