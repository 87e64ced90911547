/*
 * Serializable bean carrying every field that describes one notification, from ids and priority to
 * text, style data and image paths. It does no parsing or validation: each setter stores its
 * argument as given and each getter returns it, so unset strings read as null and unset numbers as
 * 0. The notification id is an int, while the server message id is a long, as in MessageModel.
 */
package com.renvivex.library.push.model;

import java.io.Serializable;

public class NotificationModel implements Serializable {
    /**
     * These three ints have no meaning fixed in this class; whatever codes the caller sets are
     * kept and returned unchanged.
     */
    private int mStyle;
    private int mPriority;
    private int mAlertType;
    private int mBuilderId; //配置ID
    private int mNotificationId; //消息通知ID
    private long mServerMessageId; //服务器消息ID
    private String mAlert; //通知内容
    private String mTitle; //标题
    /**
     * The inbox lines, open intent and extras are each held as a single string; any encoding
     * inside them is left to whoever sets and reads them.
     */
    private String mInbox; //收件箱文本样式集合
    private String mIntent; //打开行为
    private String mExtras; //键值对
    private String mBigText; //大段文字通知内容
    private String mCategory; //分类内容
    /**
     * Both are plain path strings; no file is opened or checked here.
     */
    private String mLargeIcon; //大icon路径
    private String mBigPicPath; //大图路径

    public String getAlert() {
        return mAlert;
    }

    public int getAlertType() {
        return mAlertType;
    }

    public String getBigPicPath() {
        return mBigPicPath;
    }

    public String getBigText() {
        return mBigText;
    }

    public int getBuilderId() {
        return mBuilderId;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getExtras() {
        return mExtras;
    }

    public String getInbox() {
        return mInbox;
    }

    public String getIntent() {
        return mIntent;
    }

    public String getLargeIcon() {
        return mLargeIcon;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public int getPriority() {
        return mPriority;
    }

    public long getServerMessageId() {
        return mServerMessageId;
    }

    public int getStyle() {
        return mStyle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAlert(String alert) {
        mAlert = alert;
    }

    public void setAlertType(int alertType) {
        mAlertType = alertType;
    }

    public void setBigPicPath(String bigPicPath) {
        mBigPicPath = bigPicPath;
    }

    public void setBigText(String bigText) {
        mBigText = bigText;
    }

    public void setBuilderId(int builderId) {
        mBuilderId = builderId;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public void setExtras(String extras) {
        mExtras = extras;
    }

    public void setInbox(String inbox) {
        mInbox = inbox;
    }

    public void setIntent(String intent) {
        mIntent = intent;
    }

    public void setLargeIcon(String largeIcon) {
        mLargeIcon = largeIcon;
    }

    public void setNotificationId(int notificationId) {
        mNotificationId = notificationId;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public void setServerMessageId(long serverMessageId) {
        mServerMessageId = serverMessageId;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        // Quotes every String field, so an unset title prints as mTitle='null', while numeric
        // fields appear bare.
        return "NotificationModel{" +
                "mStyle=" + mStyle +
                ", mPriority=" + mPriority +
                ", mAlertType=" + mAlertType +
                ", mBuilderId=" + mBuilderId +
                ", mNotificationId=" + mNotificationId +
                ", mServerMessageId=" + mServerMessageId +
                ", mAlert='" + mAlert + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mInbox='" + mInbox + '\'' +
                ", mIntent='" + mIntent + '\'' +
                ", mExtras='" + mExtras + '\'' +
                ", mBigText='" + mBigText + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mLargeIcon='" + mLargeIcon + '\'' +
                ", mBigPicPath='" + mBigPicPath + '\'' +
                '}';
    }
}
