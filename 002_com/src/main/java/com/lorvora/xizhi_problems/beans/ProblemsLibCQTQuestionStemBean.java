/*
 * Holds a question stem with the same three fields as the option bean: plain text, rich-text
 * pieces and images. Accessors store and return references unchanged, and every field starts null
 * because only the implicit constructor exists.
 */
package com.lorvora.xizhi_problems.beans;

import com.lantara.xizhi_common.bean.ImageData;

import java.util.List;

public class ProblemsLibCQTQuestionStemBean {
    private String text;
    private List<ProblemsLibRichTextBean> texts;
    private List<ImageData> image_list;
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<ProblemsLibRichTextBean> getTexts() {
        return texts;
    }

    public void setTexts(List<ProblemsLibRichTextBean> texts) {
        this.texts = texts;
    }

    public List<ImageData> getImage_list() {
        return image_list;
    }

    public void setImage_list(List<ImageData> image_list) {
        this.image_list = image_list;
    }
}
