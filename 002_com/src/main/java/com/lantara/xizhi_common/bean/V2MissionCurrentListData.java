/*
 * Holds one mission-list entry and can be passed between Android components as a Parcelable. The
 * entry has an id, a history id, a status, a star count, subsection id and name, a question total,
 * a teach time and a type. writeToParcel emits the nine fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two methods
 * must change together. The rest is plain accessors and a debug string.
 */
package com.lantara.xizhi_common.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class V2MissionCurrentListData implements Parcelable {
    private int id;
    private String mission_history_id;
    private int status;
    private int current_star;
    private String subsection_id;
    private String subsection_name;
    /**
     * total_question_num is a String, unlike the int counters beside it, and is carried with
     * writeString/readString, so changing its type means editing both parcel methods.
     */
    private String total_question_num;
    private int total_teach_time;
    private int type;

    /**
     * Leaves the ints at 0 and the Strings at null; null Strings survive a parcel round trip
     * because writeString and readString carry null.
     */
    public V2MissionCurrentListData() {
    }

    public V2MissionCurrentListData(int id, String mission_history_id, int status, int current_star, String subsection_id, String subsection_name, String total_question_num, int total_teach_time, int type) {
        this.id = id;
        this.mission_history_id = mission_history_id;
        this.status = status;
        this.current_star = current_star;
        this.subsection_id = subsection_id;
        this.subsection_name = subsection_name;
        this.total_question_num = total_question_num;
        this.total_teach_time = total_teach_time;
        this.type = type;
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, String, int, int, String, String,
     * String, int, int. A Parcel has no field tags, so swapping two reads of the same kind, such
     * as status and current_star, gives each the other's value without any error.
     */
    protected V2MissionCurrentListData(Parcel in) {
        id = in.readInt();
        mission_history_id = in.readString();
        status = in.readInt();
        current_star = in.readInt();
        subsection_id = in.readString();
        subsection_name = in.readString();
        total_question_num = in.readString();
        total_teach_time = in.readInt();
        type = in.readInt();
    }

    /**
     * The framework looks this up by the exact name CREATOR and needs it public static final.
     * createFromParcel defers to the protected constructor, and newArray lets Parcel build an
     * array of the requested size with every slot null.
     */
    public static final Creator<V2MissionCurrentListData> CREATOR = new Creator<V2MissionCurrentListData>() {
        @Override
        public V2MissionCurrentListData createFromParcel(Parcel in) {
            return new V2MissionCurrentListData(in);
        }

        @Override
        public V2MissionCurrentListData[] newArray(int size) {
            return new V2MissionCurrentListData[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMission_history_id() {
        return mission_history_id;
    }

    public void setMission_history_id(String mission_history_id) {
        this.mission_history_id = mission_history_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCurrent_star() {
        return current_star;
    }

    public void setCurrent_star(int current_star) {
        this.current_star = current_star;
    }

    public String getSubsection_id() {
        return subsection_id;
    }

    public void setSubsection_id(String subsection_id) {
        this.subsection_id = subsection_id;
    }

    public String getSubsection_name() {
        return subsection_name;
    }

    public void setSubsection_name(String subsection_name) {
        this.subsection_name = subsection_name;
    }

    public String getTotal_question_num() {
        return total_question_num;
    }

    public void setTotal_question_num(String total_question_num) {
        this.total_question_num = total_question_num;
    }

    public int getTotal_teach_time() {
        return total_teach_time;
    }

    public void setTotal_teach_time(int total_teach_time) {
        this.total_teach_time = total_teach_time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Each String field is wrapped in single quotes, so a null value prints as 'null', which looks
     * the same as the text "null".
     */
    @Override
    public String toString() {
        return "V2MissionCurrentListData{" +
                "id=" + id +
                ", mission_history_id='" + mission_history_id + '\'' +
                ", status=" + status +
                ", current_star=" + current_star +
                ", subsection_id='" + subsection_id + '\'' +
                ", subsection_name='" + subsection_name + '\'' +
                ", total_question_num='" + total_question_num + '\'' +
                ", total_teach_time=" + total_teach_time +
                ", type=" + type +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is not used. The write order here is the only format shared with the
     * Parcel constructor, so a new field must go in at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(mission_history_id);
        parcel.writeInt(status);
        parcel.writeInt(current_star);
        parcel.writeString(subsection_id);
        parcel.writeString(subsection_name);
        parcel.writeString(total_question_num);
        parcel.writeInt(total_teach_time);
        parcel.writeInt(type);
    }
}
