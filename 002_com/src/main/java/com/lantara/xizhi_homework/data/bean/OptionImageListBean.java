package com.lantara.xizhi_homework.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a choice option (its name and URL).
 */
public class OptionImageListBean implements Parcelable {
    private String name;
    private String url;

    public static final Creator<OptionImageListBean> CREATOR = new Creator<OptionImageListBean>() {
        @Override
        public OptionImageListBean createFromParcel(Parcel in) {
            return new OptionImageListBean(in);
        }

        @Override
        public OptionImageListBean[] newArray(int size) {
            return new OptionImageListBean[size];
        }
    };

    public OptionImageListBean() {
    }

    protected OptionImageListBean(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
