/*
 * Holds one practice exercise: its id, name, class name, question counts, rest time, status,
 * duration, right count and accuracy. It also keeps display values such as a done percent, a
 * finished time, a formatted duration and a timestamp, plus the list of QuestionHistoryBeans. Only
 * id, name, totalNum, finishedNum, status, duration and the question list travel through a Parcel,
 * and all other fields come back as 0 or null after unparcelling.
 */
package com.lantara.xizhi_homework.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

//练习数据类

public class ExercisesBean implements Parcelable {

    private String id;
    private String name;
    private String className;
    private int totalNum;
    private int finishedNum;
    private int restTime;
    private int status;
    private int duration;//时长
    /**
     * rightNum and accuracy are stored independently, and nothing here derives one from the other
     * or from totalNum.
     */
    private int rightNum;
    private int accuracy;
    //下面是展示字段
    private int haveDonePercent;
    /**
     * A boxed Long, so it can be null, and unboxing it into a long while unset throws a
     * NullPointerException.
     */
    private Long finishedTime;
    /**
     * A formatted duration kept as a String beside the int duration, and this class does not keep
     * the two in step.
     */
    private String durationFEN_MIAO;
    private String timestamp;

    private ArrayList<QuestionHistoryBean> questionHistoryBeans;

    public ExercisesBean(){

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public int getFinishedNum() {
        return finishedNum;
    }

    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getRestTime() {
        return restTime;
    }

    public void setRestTime(int restTime) {
        this.restTime = restTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setRightNum(int rightNum) {
        this.rightNum = rightNum;
    }

    public int getRightNum() {
        return rightNum;
    }

    public Long getFinishedTime() {
        return finishedTime;
    }

    public void setFinishedTime(Long finishedTime) {
        this.finishedTime = finishedTime;
    }

    public ArrayList<QuestionHistoryBean> getQuestionHistoryBeans() {
        return questionHistoryBeans;
    }

    public void setQuestionHistoryBeans(ArrayList<QuestionHistoryBean> questionHistoryBeans) {
        this.questionHistoryBeans = questionHistoryBeans;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getHaveDonePercent() {
        return haveDonePercent;
    }

    public void setHaveDonePercent(int haveDonePercent) {
        this.haveDonePercent = haveDonePercent;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDurationFEN_MIAO() {
        return durationFEN_MIAO;
    }

    public void setDurationFEN_MIAO(String durationFEN_MIAO) {
        this.durationFEN_MIAO = durationFEN_MIAO;
    }

    /**
     * Reads the seven parceled fields in the order writeToParcel writes them: id, name, totalNum,
     * finishedNum, status, duration, then the question list. Any change to one method needs the
     * same change in the other.
     */
    public ExercisesBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        totalNum = in.readInt();
        finishedNum = in.readInt();
        status = in.readInt();
        duration = in.readInt();
        questionHistoryBeans  = in.createTypedArrayList(QuestionHistoryBean.CREATOR);
    }

    /**
     * className, restTime, rightNum, accuracy and the display fields are not written, so a copy
     * rebuilt from the Parcel loses them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeInt(totalNum);
        dest.writeInt(finishedNum);
        dest.writeInt(status);
        dest.writeInt(duration);
        dest.writeTypedList(questionHistoryBeans);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild ExercisesBean objects and arrays from a
     * Parcel.
     */
    public static final Creator<ExercisesBean> CREATOR = new Creator<ExercisesBean>() {
        @Override
        public ExercisesBean createFromParcel(Parcel in) {
            return new ExercisesBean(in);
        }

        @Override
        public ExercisesBean[] newArray(int size) {
            return new ExercisesBean[size];
        }
    };
}
