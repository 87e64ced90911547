/*
 * Holds one rich-text piece, made of an int type, a string, a height and a width, and passes it
 * through a Parcel. The fields store the raw height and width, but the getters return half of
 * each. toString and writeToParcel use the raw values, so a Parcel round trip does not halve them
 * again.
 */
package com.lorvora.xizhi_problems.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class ProblemsLibRichTextBean implements Parcelable {

    private int type;
    private String text;
    private int height;
    private int width;

    public ProblemsLibRichTextBean() {
    }

    public ProblemsLibRichTextBean(int type, String text, int height, int width) {
        this.type = type;
        this.text = text;
        this.height = height;
        this.width = width;
    }

    /**
     * Reads type, text, height and width in the same order writeToParcel writes them. The raw
     * height and width are restored unhalved.
     */
    protected ProblemsLibRichTextBean(Parcel in) {
        type = in.readInt();
        text = in.readString();
        height = in.readInt();
        width = in.readInt();
    }

    public static final Creator<ProblemsLibRichTextBean> CREATOR = new Creator<ProblemsLibRichTextBean>() {
        @Override
        public ProblemsLibRichTextBean createFromParcel(Parcel in) {
            return new ProblemsLibRichTextBean(in);
        }

        @Override
        public ProblemsLibRichTextBean[] newArray(int size) {
            return new ProblemsLibRichTextBean[size];
        }
    };

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Integer division halves the value and drops the remainder. For example, a stored 301 returns
     * 150 and a stored -3 returns -1. Calling setHeight(getHeight()) therefore halves the stored
     * height.
     */
    public int getHeight() {
        return height/2;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Halves the same way as getHeight. For example, a stored 640 returns 320, and calling
     * setWidth(getWidth()) would leave 320 stored.
     */
    public int getWidth() {
        return width/2;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "ProblemsLibRichTextBean{" +
                "type=" + type + ", " +
                "text='" + text + "', " +
                "height=" + height + ", " +
                "width=" + width + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
        dest.writeInt(height);
        dest.writeInt(width);
    }
}
