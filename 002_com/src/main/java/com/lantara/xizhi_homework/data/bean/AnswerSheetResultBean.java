/*
 * Result holder for an answer sheet. It keeps time display settings as resource ids, a label and a
 * visibility, along with the overtime and duration figures. It also stores the correct, wrong and
 * total counts with an accuracy, the homework id, the question history ids, per-question results,
 * the wrong questions' ids and a type. It computes nothing, and each value is stored and returned
 * exactly as set.
 */
package com.lantara.xizhi_homework.data.bean;

import java.util.List;

public class AnswerSheetResultBean {

    private int timeImgResID;
    private String timeName;
    private int timeNameColorResID;
    private int timeNameVisibility;

    private int overtime;
    private int duration;

    /**
     * No code here keeps correctNum plus wrongNum equal to totalNum, or accuracy consistent with
     * them. Whoever fills the bean must set all four together.
     */
    private int correctNum;
    private int wrongNum;
    private int totalNum;
    /**
     * accuracy is an int, so any percentage put here is whole. For example, 2 of 3 correct must be
     * stored by the caller as 66 or 67.
     */
    private int accuracy;

    /**
     * The wrong question ids are a List while all question ids are an array, and this reference is
     * null until set.
     */
    private List<String> wrongQuestionHistoryIds;


    private String homeworkId;

    /**
     * questionHistoryIds and result are separate arrays with no length check between them, and the
     * getters return the stored arrays themselves.
     */
    private String[] questionHistoryIds;
    private int[] result;

    private int type;

    public String getHomeworkId() {
        return homeworkId;
    }
    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }
    public String getTimeName() {
        return timeName;

    }
    public void setTimeName(String timeName) {
        this.timeName = timeName;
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
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    public int getOvertime() {
        return overtime;
    }

    public void setOvertime(int overtime) {
        this.overtime = overtime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCorrectNum() {
        return correctNum;
    }

    public void setCorrectNum(int correctNum) {
        this.correctNum = correctNum;
    }

    public int getWrongNum() {
        return wrongNum;
    }

    public void setWrongNum(int wrongNum) {
        this.wrongNum = wrongNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int[] getResult() {
        return result;
    }

    public void setResult(int[] result) {
        this.result = result;
    }


    public String[] getQuestionHistoryIds() {
        return questionHistoryIds;
    }

    public void setQuestionHistoryIds(String[] questionHistoryIds) {
        this.questionHistoryIds = questionHistoryIds;
    }

    public List<String> getWrongQuestionHistoryIds() {
        return wrongQuestionHistoryIds;
    }

    public void setWrongQuestionHistoryIds(List<String> wrongQuestionHistoryIds) {
        this.wrongQuestionHistoryIds = wrongQuestionHistoryIds;
    }
}
