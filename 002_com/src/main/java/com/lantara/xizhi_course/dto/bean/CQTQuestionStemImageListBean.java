package com.lantara.xizhi_course.dto.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a question's stem or option: its name and address.
 */
public class CQTQuestionStemImageListBean implements Parcelable {

    private String name;
    private String url;

    public CQTQuestionStemImageListBean() {
    }

    protected CQTQuestionStemImageListBean(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    public static final Creator<CQTQuestionStemImageListBean> CREATOR = new Creator<CQTQuestionStemImageListBean>() {
        @Override
        public CQTQuestionStemImageListBean createFromParcel(Parcel in) {
            return new CQTQuestionStemImageListBean(in);
        }

        @Override
        public CQTQuestionStemImageListBean[] newArray(int size) {
            return new CQTQuestionStemImageListBean[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(url);
    }
}
