/*
 * Holds error content as a plain text string plus a list of TopicRichTextBean entries, and is
 * carried inside CQTQaResponseData.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTQaResponseErrorBean {
    private @Nullable
    String text;
    private @Nullable ArrayList<TopicRichTextBean> texts;

    public CQTQaResponseErrorBean() {
    }

    /**
     * Keeps both arguments as given; either may be null.
     */
    public CQTQaResponseErrorBean(@Nullable String text, @Nullable ArrayList<TopicRichTextBean> texts) {
        this.text = text;
        this.texts = texts;
    }

    @Nullable
    public String getText() {
        return text;
    }

    public void setText(@Nullable String text) {
        this.text = text;
    }

    @Nullable
    public ArrayList<TopicRichTextBean> getTexts() {
        return texts;
    }

    public void setTexts(@Nullable ArrayList<TopicRichTextBean> texts) {
        this.texts = texts;
    }

    /**
     * With text "no" and no list this prints CQTQaResponseErrorBean{text='no', texts=null}.
     */
    @Override
    public String toString() {
        return "CQTQaResponseErrorBean{" +
                "text='" + text + '\'' +
                ", texts=" + texts +
                '}';
    }
}
