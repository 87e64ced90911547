/*
 * A plain holder for one finished-homework entry, with no logic beyond getters and setters. Each
 * getter returns its field unchanged and each setter overwrites it without checks. Until a setter
 * is called, the String fields stay null and the int fields stay 0, so a reader must handle both
 * defaults.
 */
package com.lantara.xizhi_homework.data.bean;

public class FinishedHomeworkViewBean {

    private String name;
    private String className;

    private String finishedTime;

    /**
     * The three String fields that follow are kept as text exactly as given. Nothing here parses
     * or formats them, so any units or layout come from whoever sets them.
     */
    private String durationFEN_MIAO;
    private String timeName;
    private String duration;
    private String remaining_time;

    /**
     * The four ints that follow are stored as raw values. Nothing in this class checks them
     * against any set of allowed values.
     */
    private int timeNameVisibility;

    private int timeNameColorResID;

    private int timeImgResID;

    private int type;

    private int overtime;

    private int visibilityOfExpired;

    /**
     * The accuracy rate is stored as an int with no range check, so any bounds or scaling are set
     * by the caller.
     */
    private int accuracy; //正确率

    private int visibilityOfFinished;

    /**
     * The expired image is held as a String. Unlike the int resource fields above, it is not a
     * resource id.
     */
    private String expiredImage; //过期图标

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(String finishedTime) {
        this.finishedTime = finishedTime;
    }

    public String getDurationFEN_MIAO() {
        return durationFEN_MIAO;
    }

    public void setDurationFEN_MIAO(String durationFEN_MIAO) {
        this.durationFEN_MIAO = durationFEN_MIAO;
    }

    public String getTimeName() {
        return timeName;
    }

    public void setTimeName(String timeName) {
        this.timeName = timeName;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The accessor names keep the field's underscore form, remaining_time, as it stands.
     */
    public String getRemaining_time(){
        return this.remaining_time;
    }

    public void setRemaining_time(String remaining_time){
        this.remaining_time = remaining_time;
    }
    public int getTimeNameVisibility() {
        return timeNameVisibility;
    }

    public void setTimeNameVisibility(int timeNameVisibility) {
        this.timeNameVisibility = timeNameVisibility;
    }

    public int getTimeNameColorResID() {
        return timeNameColorResID;
    }

    public void setTimeNameColorResID(int timeNameColorResID) {
        this.timeNameColorResID = timeNameColorResID;
    }

    public int getTimeImgResID() {
        return timeImgResID;
    }

    public void setTimeImgResID(int timeImgResID) {
        this.timeImgResID = timeImgResID;
    }

    public int getType(){
        return this.type;
    }

    public void setType(int type){
        this.type = type;
    }

    public int getOvertime() {
        return overtime;
    }

    public void setOvertime(int overtime) {
        this.overtime = overtime;
    }

    public int getVisibilityOfExpired() {
        return visibilityOfExpired;
    }

    public void setVisibilityOfExpired(int visibilityOfExpired) {
        this.visibilityOfExpired = visibilityOfExpired;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getVisibilityOfFinished() {
        return visibilityOfFinished;
    }

    public void setVisibilityOfFinished(int visibilityOfFinished) {
        this.visibilityOfFinished = visibilityOfFinished;
    }

    public void setExpiredImage(String expiredImage) {
        this.expiredImage = expiredImage;
    }

    public String getExpiredImage() {
        return expiredImage;
    }
}
