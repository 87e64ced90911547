/*
 * Records one attempt at a question: the history id, the user's answers, a result, a duration and
 * an index. It is Parcelable, but only the first four fields go into the parcel.
 */
package com.lantara.xizhi_homework.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 记录用户做题信息
 */
public class QuestionHistoryBean implements Parcelable {
    private String questionHistoryId;
    private String[] userAnswers;
    private int result;
    private int duration;
    /**
     * The index is not written to the parcel, so a copy rebuilt from a Parcel always has index 0.
     */
    private int index;

    public static final Creator<QuestionHistoryBean> CREATOR = new Creator<QuestionHistoryBean>() {
        @Override
        public QuestionHistoryBean createFromParcel(Parcel in) {
            return new QuestionHistoryBean(in);
        }

        @Override
        public QuestionHistoryBean[] newArray(int size) {
            return new QuestionHistoryBean[size];
        }
    };

    public QuestionHistoryBean() {

    }

    /**
     * This constructor sets duration and leaves result at 0. The next constructor does the
     * opposite, and the two also take their int argument in a different position.
     */
    public QuestionHistoryBean(String questionHistoryId, int duration, String[] userAnswers) {
        this.questionHistoryId = questionHistoryId;
        this.userAnswers = userAnswers;
        this.duration = duration;
    }
    public QuestionHistoryBean(String questionHistoryId, String[] userAnswers, int result) {
        this.questionHistoryId = questionHistoryId;
        this.userAnswers = userAnswers;
        this.result = result;
    }

    public String getQuestionHistoryId() {
        return questionHistoryId;
    }

    public void setQuestionHistoryId(String questionHistoryId) {
        this.questionHistoryId = questionHistoryId;
    }

    public String[] getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(String[] userAnswers) {
        this.userAnswers = userAnswers;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Fields are read in the same order writeToParcel writes them. createStringArray gives back
     * null when a null array was written.
     */
    public QuestionHistoryBean(Parcel in) {
        questionHistoryId = in.readString();
        userAnswers = in.createStringArray();
        result = in.readInt();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is questionHistoryId, userAnswers, result, duration, and any change here
        // must be mirrored in the Parcel constructor.
        dest.writeString(questionHistoryId);
        dest.writeStringArray(userAnswers);
        dest.writeInt(result);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
