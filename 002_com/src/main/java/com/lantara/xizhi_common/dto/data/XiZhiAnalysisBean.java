/*
 * Carries a homework name and id, a current index, a total count, arrays of question history ids
 * and answer results, and a finish time, and passes them as a Parcelable. writeToParcel and the
 * public Parcel constructor handle the seven fields in the same order. Everything else is getters
 * and setters.
 */
package com.lantara.xizhi_common.dto.data;

import android.os.Parcel;
import android.os.Parcelable;

public class XiZhiAnalysisBean implements Parcelable {
    private String homeworkName;
    private String homeworkId;
    private int curIndex;
    private int totalNum;
    /**
     * Both arrays travel length-first through writeStringArray/createStringArray and
     * writeIntArray/createIntArray. A null array is written with length -1 and read back as null,
     * not as an empty array.
     */
    private String[] questionHistoryIds;
    private int[] answerResult;
    private long finishTime;

    public XiZhiAnalysisBean() {}

    /**
     * Public, unlike the protected Parcel constructor in V2MissionCurrentListData. It must read in
     * exactly the order writeToParcel writes: two Strings, two ints, two arrays, then a long.
     */
    public XiZhiAnalysisBean(Parcel in) {
        homeworkName = in.readString();
        homeworkId = in.readString();
        curIndex = in.readInt();
        totalNum = in.readInt();
        questionHistoryIds = in.createStringArray();
        answerResult = in.createIntArray();
        finishTime = in.readLong();
    }

    /**
     * Found by the framework through its exact name; createFromParcel calls the Parcel
     * constructor, and newArray returns an array with null slots.
     */
    public static final Creator<XiZhiAnalysisBean> CREATOR = new Creator<XiZhiAnalysisBean>() {
        @Override
        public XiZhiAnalysisBean createFromParcel(Parcel in) {
            return new XiZhiAnalysisBean(in);
        }

        @Override
        public XiZhiAnalysisBean[] newArray(int size) {
            return new XiZhiAnalysisBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * finishTime is written last as a long. Reading it with readInt, or moving it before the
     * arrays, would shift every later value.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(homeworkName);
        parcel.writeString(homeworkId);
        parcel.writeInt(curIndex);
        parcel.writeInt(totalNum);
        parcel.writeStringArray(questionHistoryIds);
        parcel.writeIntArray(answerResult);
        parcel.writeLong(finishTime);
    }

    public String getHomeworkName() {
        return homeworkName;
    }

    public void setHomeworkName(String homeworkName) {
        this.homeworkName = homeworkName;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * Returns the stored array itself rather than a copy, so writes into the returned array change
     * this object.
     */
    public String[] getQuestionHistoryIds() {
        return questionHistoryIds;
    }

    public void setQuestionHistoryIds(String[] questionHistoryIds) {
        this.questionHistoryIds = questionHistoryIds;
    }

    public int[] getAnswerResult() {
        return answerResult;
    }

    /**
     * Stores the caller's array by reference, so later changes the caller makes to that array show
     * up here.
     */
    public void setAnswerResult(int[] answerResult) {
        this.answerResult = answerResult;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }
}
