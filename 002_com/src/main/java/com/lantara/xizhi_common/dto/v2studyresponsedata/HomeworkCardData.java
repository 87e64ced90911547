/*
 * Holds display-ready values for one homework card as a plain mutable bean: a producer fills it
 * through the setters and a view reads the values back through the getters, with no logic or
 * checks in between. Times and most counts are kept as already formatted strings, while the colour
 * values, overtime, type, status and homeworkPbHaveDone stay as ints. Any field left unset reads
 * back as false, zero or null.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

public class HomeworkCardData {
    /**
     * Defaults to false, so a freshly built card reports no homework until setHasHomework(true) is
     * called.
     */
    private boolean hasHomework;
    private String homeworkName;
    private String homeworkClassName;
    /**
     * Colour values paired with homeworkTimeLeft and homeworkTimeRight; they are passed through
     * unchanged and are zero until set.
     */
    private int homeworkColorResIDTimeLeft;
    private int homeworkColorResIDTimeRight;

    /**
     * Text fields are stored and returned exactly as given, so any formatting such as units or
     * padding must be done before calling the setters; each is null until set.
     */
    private String homeworkTimeLeft;
    private String homeworkTimeRight;
    private String homeworkRestTime;
    private String homeworkDuration;
    private String homeworkRemainingTime;
    /**
     * No range or set of allowed values is enforced for these ints, so the meaning of each code
     * lives entirely with the code that sets and reads it.
     */
    private int homeworkOvertime;
    private int homeworkType;
    private int homeworkStatus;

    /**
     * Counts are held as strings rather than numbers, so a caller that compares or adds them must
     * parse them first, and null means the value was never set.
     */
    private String homeworkTotalNumInTotalNum;
    private String homeworkTotalNumInSchedule;
    private String homeworkFinishedNum;
    /**
     * The only count here kept as an int; it starts at zero.
     */
    private int homeworkPbHaveDone;
    private String homeworkId;

    /**
     * The getter for a boolean named hasHomework takes the is-prefix, which yields isHasHomework
     * rather than hasHomework.
     */
    public boolean isHasHomework() {
        return hasHomework;
    }

    public void setHasHomework(boolean hasHomework) {
        this.hasHomework = hasHomework;
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public String getHomeworkClassName() {
        return homeworkClassName;
    }

    public void setHomeworkClassName(String homeworkClassName) {
        this.homeworkClassName = homeworkClassName;
    }

    public int getHomeworkColorResIDTimeLeft() {
        return homeworkColorResIDTimeLeft;
    }

    public void setHomeworkColorResIDTimeLeft(int homeworkColorResIDTimeLeft) {
        this.homeworkColorResIDTimeLeft = homeworkColorResIDTimeLeft;
    }

    public int getHomeworkColorResIDTimeRight() {
        return homeworkColorResIDTimeRight;
    }

    public void setHomeworkColorResIDTimeRight(int homeworkColorResIDTimeRight) {
        this.homeworkColorResIDTimeRight = homeworkColorResIDTimeRight;
    }

    public String getHomeworkTimeLeft() {
        return homeworkTimeLeft;
    }

    public void setHomeworkTimeLeft(String homeworkTimeLeft) {
        this.homeworkTimeLeft = homeworkTimeLeft;
    }

    public String getHomeworkTimeRight() {
        return homeworkTimeRight;
    }

    public void setHomeworkTimeRight(String homeworkTimeRight) {
        this.homeworkTimeRight = homeworkTimeRight;
    }

    public String getHomeworkRestTime() {
        return homeworkRestTime;
    }

    public void setHomeworkRestTime(String homeworkRestTime) {
        this.homeworkRestTime = homeworkRestTime;
    }

    public String getHomeworkDuration() {
        return homeworkDuration;
    }

    public void setHomeworkDuration(String homeworkDuration) {
        this.homeworkDuration = homeworkDuration;
    }

    public String getHomeworkRemainingTime() {
        return homeworkRemainingTime;
    }

    public void setHomeworkRemainingTime(String homeworkRemainingTime) {
        this.homeworkRemainingTime = homeworkRemainingTime;
    }

    public int getHomeworkOvertime() {
        return homeworkOvertime;
    }

    public void setHomeworkOvertime(int homeworkOvertime) {
        this.homeworkOvertime = homeworkOvertime;
    }

    public int getHomeworkType() {
        return homeworkType;
    }

    public void setHomeworkType(int homeworkType) {
        this.homeworkType = homeworkType;
    }

    public int getHomeworkStatus() {
        return homeworkStatus;
    }

    public void setHomeworkStatus(int homeworkStatus) {
        this.homeworkStatus = homeworkStatus;
    }

    public String getHomeworkTotalNumInTotalNum() {
        return homeworkTotalNumInTotalNum;
    }

    public void setHomeworkTotalNumInTotalNum(String homeworkTotalNumInTotalNum) {
        this.homeworkTotalNumInTotalNum = homeworkTotalNumInTotalNum;
    }

    public String getHomeworkTotalNumInSchedule() {
        return homeworkTotalNumInSchedule;
    }

    public void setHomeworkTotalNumInSchedule(String homeworkTotalNumInSchedule) {
        this.homeworkTotalNumInSchedule = homeworkTotalNumInSchedule;
    }

    public int getHomeworkPbHaveDone() {
        return homeworkPbHaveDone;
    }

    public void setHomeworkPbHaveDone(int homeworkPbHaveDone) {
        this.homeworkPbHaveDone = homeworkPbHaveDone;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    /**
     * The accessors for homeworkFinishedNum come after homeworkId rather than in field order, but
     * they behave like every other pair here.
     */
    public String getHomeworkFinishedNum() {
        return homeworkFinishedNum;
    }

    public void setHomeworkFinishedNum(String homeworkFinishedNum) {
        this.homeworkFinishedNum = homeworkFinishedNum;
    }
}
