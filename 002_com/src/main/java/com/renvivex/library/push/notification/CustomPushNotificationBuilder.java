/*
 * Builds the notification from a chosen layout: it fills a RemoteViews with the title, text and
 * icon, and extends the basic string form with five more view and resource ids after the basic
 * three.
 */
package com.renvivex.library.push.notification;

import android.content.Context;
import android.widget.RemoteViews;

import com.renvivex.library.push.common.ConfigReader;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

    public int layoutId;
    public int iconViewId;
    public int titleViewId;
    public int textViewId;
    public int iconResId;

    CustomPushNotificationBuilder(Context context) {
        super(context);
        // The layout and view ids stay 0 until they are set or restored; only the icon defaults to
        // the app icon.
        this.iconResId = ConfigReader.getAppIcon(context);
    }

    @Override
    RemoteViews createRemoteViews(String content, String title) {
        RemoteViews views = new RemoteViews(getContext().getPackageName(), layoutId);
        views.setTextViewText(titleViewId, title);
        views.setImageViewResource(iconViewId, iconResId);
        views.setTextViewText(textViewId, content);

        return views;
    }

    @Override
    final String serialize() {
        return super.serialize() + "_____" +
                this.layoutId + "_____" +
                this.iconViewId + "_____" +
                titleViewId + "_____" +
                textViewId + "_____" +
                iconResId;
    }

    @Override
    final void restore(String[] args) {
        super.restore(args);
        // The superclass reads fields 1 to 3 first, so the custom fields start at index 4, in the
        // same order that serialize appends them.
        layoutId = Integer.parseInt(args[4]);
        iconViewId =  Integer.parseInt(args[5]);
        titleViewId =  Integer.parseInt(args[6]);
        textViewId =  Integer.parseInt(args[7]);
        iconResId =  Integer.parseInt(args[8]);
    }

    @Override
    public String toString() {
        return "custom_____" + serialize();
    }
}
