/*
 * Holds a question stem as a text string, a list of TopicRichTextBean entries and a list of
 * CQTQuestionStemImageListBean images, and implements Parcelable with the same layout as
 * CQTQuestionOptionsBean. The Parcel constructor, reached through CREATOR, reads back what
 * writeToParcel wrote, in the same order: text, then image_list.
 */
package com.lantara.xizhi_course.dto.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.List;

public class CQTQuestionStemBean implements Parcelable {

    @Nullable
    private String text;
    @Nullable private List<TopicRichTextBean> texts;

    private @Nullable List<CQTQuestionStemImageListBean> image_list;

    public CQTQuestionStemBean() {
    }

    public CQTQuestionStemBean(@Nullable String text, @Nullable List<TopicRichTextBean> texts, @Nullable List<CQTQuestionStemImageListBean> image_list) {
        this.text = text;
        this.texts = texts;
        this.image_list = image_list;
    }

    /**
     * A change to the read order here must be mirrored in writeToParcel, or image_list would be
     * read from the bytes written for text.
     */
    protected CQTQuestionStemBean(Parcel in) {
        text = in.readString();
        image_list = in.createTypedArrayList(CQTQuestionStemImageListBean.CREATOR);
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }

    @Nullable
    public List<TopicRichTextBean> getTexts() {
        return texts;
    }

    public void setTexts(@Nullable List<TopicRichTextBean> texts) {
        this.texts = texts;
    }

    @Nullable
    public List<CQTQuestionStemImageListBean> getImage_list() {
        return image_list;
    }

    public void setImage_list(@Nullable List<CQTQuestionStemImageListBean> image_list) {
        this.image_list = image_list;
    }

    @Override
    public String toString() {
        return "CQTQuestionStemBean{" +
                "text='" + text + '\'' +
                ", texts=" + texts +
                ", image_list=" + image_list +
                '}';
    }

    /**
     * Lets the platform create an instance from a Parcel, or an empty array of a requested size.
     */
    public static final Creator<CQTQuestionStemBean> CREATOR = new Creator<CQTQuestionStemBean>() {
        @Override
        public CQTQuestionStemBean createFromParcel(Parcel in) {
            return new CQTQuestionStemBean(in);
        }

        @Override
        public CQTQuestionStemBean[] newArray(int size) {
            return new CQTQuestionStemBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeTypedList(image_list);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
