/*
 * Parcelable homework state. transferFrom builds it from a UserHomeworkData response, copying ids,
 * counts and timing values and turning each question history entry into a QuestionHistoryBean. The
 * Parcel constructor and writeToParcel move the same twelve fields in the same order, with the
 * question list going through QuestionHistoryBean.CREATOR. The remaining members are plain
 * accessors.
 */
package com.lantara.xizhi_homework.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lantara.xizhi_common.dto.v2studyresponsedata.QuestionHistoryData;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkIndex;

import java.util.ArrayList;

public class DoHomeworkBean  implements Parcelable {
    private String id;
    private String name;
    private UserHomeworkIndex index;
    private int type;
    private int finishedNum;
    private int totalNum;
    private int status;
    private int cost_duration_with_offline;
    private int cost_duration;
    private int remaining_time;
    private int duration;
    private ArrayList<QuestionHistoryBean> questionHistoryBeans;

    /**
     * Empty constructor used by transferFrom, and every field keeps its default of 0 or null until
     * it is set.
     */
    public DoHomeworkBean(){

    }

    /**
     * userHomeworkData, its homework and its question history list must all be non-null, since
     * each is dereferenced without a check. totalNum is the list size: a list of 3 entries gives
     * totalNum 3 and three QuestionHistoryBeans in the same order. Each bean is made from that
     * entry's history id, do-question duration and answer.
     */
    public static DoHomeworkBean transferFrom(UserHomeworkData userHomeworkData) {
        DoHomeworkBean doHomeworkBean = new DoHomeworkBean();
        doHomeworkBean.setId(userHomeworkData.getId());
        doHomeworkBean.setName(userHomeworkData.getHomework().getName());
        doHomeworkBean.setFinishedNum(userHomeworkData.getFinished_question_num());
        doHomeworkBean.setTotalNum(userHomeworkData.getQuestion_history_list().size());
        doHomeworkBean.setStatus(userHomeworkData.getStatus());
        ArrayList<QuestionHistoryBean> beans = new ArrayList<>();
        for (QuestionHistoryData questionHistoryData : userHomeworkData.getQuestion_history_list()) {
            beans.add(new QuestionHistoryBean(questionHistoryData.getQuestion_history_id(),
                    questionHistoryData.getDo_question_duration(), questionHistoryData.getAnswer()));
        }
        doHomeworkBean.setQuestionHistoryBeans(beans);
        doHomeworkBean.setType(userHomeworkData.getType());
        doHomeworkBean.setDuration(userHomeworkData.getDuration());
        doHomeworkBean.setIndex(userHomeworkData.getIndex());
        // cost_duration is filled from the data's homework duration, while
        // cost_duration_with_offline is not set here and stays 0.
        doHomeworkBean.setCost_duration(userHomeworkData.getDo_homework_duration());
        doHomeworkBean.setRemaining_time(userHomeworkData.getRemaining_time());
        return doHomeworkBean;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved in one method must change the same way in the other, or every later value is read
     * wrongly.
     */
    protected DoHomeworkBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        // index is read with UserHomeworkIndex's class loader so that the nested Parcelable can be
        // rebuilt.
        index = in.readParcelable(UserHomeworkIndex.class.getClassLoader());
        type = in.readInt();
        finishedNum = in.readInt();
        totalNum = in.readInt();
        status = in.readInt();
        cost_duration_with_offline = in.readInt();
        cost_duration = in.readInt();
        remaining_time = in.readInt();
        duration = in.readInt();
        // A null list written by writeTypedList comes back here as null rather than as an empty
        // list.
        questionHistoryBeans = in.createTypedArrayList(QuestionHistoryBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeParcelable(index, flags);
        dest.writeInt(type);
        dest.writeInt(finishedNum);
        dest.writeInt(totalNum);
        dest.writeInt(status);
        dest.writeInt(cost_duration_with_offline);
        dest.writeInt(cost_duration);
        dest.writeInt(remaining_time);
        dest.writeInt(duration);
        dest.writeTypedList(questionHistoryBeans);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field Android looks up to rebuild this type from a Parcel, including
     * arrays through newArray.
     */
    public static final Creator<DoHomeworkBean> CREATOR = new Creator<DoHomeworkBean>() {
        @Override
        public DoHomeworkBean createFromParcel(Parcel in) {
            return new DoHomeworkBean(in);
        }

        @Override
        public DoHomeworkBean[] newArray(int size) {
            return new DoHomeworkBean[size];
        }
    };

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

    public UserHomeworkIndex getIndex() {
        return index;
    }

    public void setIndex(UserHomeworkIndex index) {
        this.index = index;
    }

    public void setFinishedNum(int finishedNum) {
        this.finishedNum = finishedNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCost_duration_with_offline() {
        return cost_duration_with_offline;
    }

    public void setCost_duration_with_offline(int cost_duration_with_offline) {
        this.cost_duration_with_offline = cost_duration_with_offline;
    }

    public int getCost_duration() {
        return cost_duration;
    }

    public void setCost_duration(int cost_duration) {
        this.cost_duration = cost_duration;
    }

    public int getRemaining_time() {
        return remaining_time;
    }

    public void setRemaining_time(int remaining_time) {
        this.remaining_time = remaining_time;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public ArrayList<QuestionHistoryBean> getQuestionHistoryBeans() {
        return questionHistoryBeans;
    }

    public void setQuestionHistoryBeans(ArrayList<QuestionHistoryBean> questionHistoryBeans) {
        this.questionHistoryBeans = questionHistoryBeans;
    }
}
