package com.renvivex.rtmq.push.jni;

/** A pushed notification, shown in the notification bar. */
public class PushNotification {
    public String title;
    public String alert;
    public String inbox;
    public String intent;
    public String extras;
    public String bigText;
    public String category;
    public String largeIcon;
    public String bigPicPath;
    public int style;
    public int priority;
    public int alertType;
    public int builderId;
    public MetaMessage metaMessage = new MetaMessage();

    @Override
    public String toString() {
        return "PushNotification{title=" + title + ", alert=" + alert + ", extras=" + extras + ", " + metaMessage + "}";
    }
}
