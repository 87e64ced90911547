/*
 * A Parcelable recording one answer: a question id, a choice index and a duration. Without a
 * no-argument constructor, a new instance needs all three values or a Parcel.
 */
package com.lantara.xizhi_homework.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UserAnswerBean implements Parcelable {
    private String questionId;
    /**
     * The choice index is held as a String, not a number, so it travels as text.
     */
    private String choiceIndex;
    private int duration;

    public UserAnswerBean(String questionId, String choiceIndex, int duration) {
        this.questionId = questionId;
        this.choiceIndex = choiceIndex;
        this.duration = duration;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getChoiceIndex() {
        return choiceIndex;
    }

    public void setChoiceIndex(String choiceIndex) {
        this.choiceIndex = choiceIndex;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Reads questionId, then choiceIndex, then duration, which is the order writeToParcel uses.
     * The two must stay in step or the values shift into the wrong fields.
     */
    public UserAnswerBean(Parcel in) {
        questionId = in.readString();
        choiceIndex = in.readString();
        duration = in.readInt();
    }

    public static final Creator<UserAnswerBean> CREATOR = new Creator<UserAnswerBean>() {
        @Override
        public UserAnswerBean createFromParcel(Parcel in) {
            return new UserAnswerBean(in);
        }

        @Override
        public UserAnswerBean[] newArray(int size) {
            return new UserAnswerBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(questionId);
        dest.writeString(choiceIndex);
        dest.writeInt(duration);
    }
}
