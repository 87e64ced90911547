/*
 * Holds one option with a text string, a list of TopicRichTextBean entries and a list of
 * CQTQuestionStemImageListBean images, and implements Parcelable so it can be passed through an
 * Android Parcel. writeToParcel and the Parcel constructor must stay in step: text is written and
 * read first, then image_list. CREATOR calls that constructor to rebuild each object.
 */
package com.lantara.xizhi_course.dto.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.List;

public class CQTQuestionOptionsBean implements Parcelable {

    @Nullable
    private String text;
    @Nullable private List<TopicRichTextBean> texts;

    private @Nullable
    List<CQTQuestionStemImageListBean> image_list;

    public CQTQuestionOptionsBean() {
    }

    public CQTQuestionOptionsBean(@Nullable String text, @Nullable List<TopicRichTextBean> texts,
                                  @Nullable List<CQTQuestionStemImageListBean> image_list) {
        this.text = text;
        this.texts = texts;
        this.image_list = image_list;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so a new parcelled field must go at the
     * same position in both.
     */
    protected CQTQuestionOptionsBean(Parcel in) {
        text = in.readString();
        image_list = in.createTypedArrayList(CQTQuestionStemImageListBean.CREATOR);
    }

    /**
     * Required by Parcelable so the platform can rebuild objects; newArray returns an array of the
     * requested size filled with nulls.
     */
    public static final Creator<CQTQuestionOptionsBean> CREATOR = new Creator<CQTQuestionOptionsBean>() {
        @Override
        public CQTQuestionOptionsBean createFromParcel(Parcel in) {
            return new CQTQuestionOptionsBean(in);
        }

        @Override
        public CQTQuestionOptionsBean[] newArray(int size) {
            return new CQTQuestionOptionsBean[size];
        }
    };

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
        return "CQTQuestionOptionsBean{" +
                "text='" + text + '\'' +
                ", texts=" + texts +
                ", image_list=" + image_list +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // A null image_list is written as a length of -1, which createTypedArrayList turns back
        // into null.
        dest.writeTypedList(image_list);
    }
}
