package com.lantara.xizhi_homework.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A piece of a stem or option in rich text: its kind and text.
 */
public class RichTextBean implements Parcelable {
    private String type;
    private String text;

    public static final Creator<RichTextBean> CREATOR = new Creator<RichTextBean>() {
        @Override
        public RichTextBean createFromParcel(Parcel in) {
            return new RichTextBean(in);
        }

        @Override
        public RichTextBean[] newArray(int size) {
            return new RichTextBean[size];
        }
    };

    public RichTextBean() {
    }

    protected RichTextBean(Parcel in) {
        type = in.readString();
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
