/*
 * A Parcelable holding one option's plain text, its rich-text segments and its images. Parcelling
 * writes and reads the fields in one fixed order: text, then texts, then image_list.
 */
package com.lantara.xizhi_homework.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OptionsBean implements Parcelable {
    private List<OptionImageListBean> image_list;
    private String text;
    private List<RichTextBean> texts;

    public static final Creator<OptionsBean> CREATOR = new Creator<OptionsBean>() {
        @Override
        public OptionsBean createFromParcel(Parcel in) {
            return new OptionsBean(in);
        }

        @Override
        public OptionsBean[] newArray(int size) {
            return new OptionsBean[size];
        }
    };

    public OptionsBean() {
    }

    /**
     * The read order here must match writeToParcel exactly, not the order the fields are declared
     * in. Swapping any two reads would hand bytes to the wrong field.
     */
    protected OptionsBean(Parcel in) {
        text = in.readString();
        texts = in.createTypedArrayList(RichTextBean.CREATOR);
        image_list = in.createTypedArrayList(OptionImageListBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // writeTypedList accepts a null list, and createTypedArrayList then rebuilds it as null,
        // so a missing list survives the round trip as null.
        dest.writeTypedList(texts);
        dest.writeTypedList(image_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<RichTextBean> getTexts() {
        return texts;
    }

    public void setTexts(List<RichTextBean> texts) {
        this.texts = texts;
    }

    /**
     * The accessors are named ImageList while the field keeps the name image_list.
     */
    public List<OptionImageListBean> getImageList() {
        return image_list;
    }

    public void setImageList(List<OptionImageListBean> image_list) {
        this.image_list = image_list;
    }
}
