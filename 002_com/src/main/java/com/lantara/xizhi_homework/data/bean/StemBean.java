/*
 * Holds a question stem as plain text, a list of rich-text segments and a list of ImageData
 * images. The image list's accessors keep the field's underscore name, image_list.
 */
package com.lantara.xizhi_homework.data.bean;

import com.lantara.xizhi_common.bean.ImageData;

import java.util.List;

public class StemBean {
    private String text;
    private List<RichTextBean> texts;
    private List<ImageData> image_list;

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

    public List<ImageData> getImage_list() {
        return image_list;
    }

    public void setImage_list(List<ImageData> image_list) {
        this.image_list = image_list;
    }
}
