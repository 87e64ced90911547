/*
 * Carries a button's type, text, id and style and implements Parcelable so it can be passed
 * between Android components. writeToParcel and the Parcel constructor must handle the four fields
 * in the same order, type, text, id, style, because a Parcel holds values by position and not by
 * name.
 */
package com.lantara.xizhi_course.dto.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CQTButtonBean implements Parcelable {

    private int type;
    private String text;
    private int id;
    private int style;

    public CQTButtonBean() {
    }

    public CQTButtonBean(int type, String text, int id, int style) {
        this.type = type;
        this.text = text;
        this.id = id;
        this.style = style;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same place in both methods.
     */
    protected CQTButtonBean(Parcel in) {
        this.type = in.readInt();
        this.text = in.readString();
        this.id = in.readInt();
        this.style = in.readInt();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    @Override
    public String toString() {
        return "CQTButtonBean{" +
                "type=" + type +
                ", text='" + text + '\'' +
                ", id=" + id +
                ", style=" + style +
                '}';
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel, so
     * it must stay public, static and named CREATOR.
     */
    public static final Creator<CQTButtonBean> CREATOR = new Creator<CQTButtonBean>() {
        @Override
        public CQTButtonBean createFromParcel(Parcel in) {
            return new CQTButtonBean(in);
        }

        @Override
        public CQTButtonBean[] newArray(int size) {
            return new CQTButtonBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeInt(id);
        dest.writeInt(style);
    }
}
