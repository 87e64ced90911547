package com.lantara.xizhi_course.dto.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A part of a text to highlight: its [start, end] range and its type (0 or 1, the two styles).
 */
public class CQTHighlightBean implements Parcelable {

    private int type;
    private ArrayList<Integer> range;

    public CQTHighlightBean() {
    }

    protected CQTHighlightBean(Parcel in) {
        type = in.readInt();
        range = new ArrayList<>();
        in.readList(range, Integer.class.getClassLoader());
    }

    public static final Creator<CQTHighlightBean> CREATOR = new Creator<CQTHighlightBean>() {
        @Override
        public CQTHighlightBean createFromParcel(Parcel in) {
            return new CQTHighlightBean(in);
        }

        @Override
        public CQTHighlightBean[] newArray(int size) {
            return new CQTHighlightBean[size];
        }
    };

    public int getType() {
        return type;
    }

    public ArrayList<Integer> getRange() {
        return range;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeList(range);
    }
}
