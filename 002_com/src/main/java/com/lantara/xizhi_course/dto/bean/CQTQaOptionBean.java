/*
 * Represents one option of a CQTQaBean as a plain text string together with a list of
 * TopicRichTextBean entries, the same shape as CQTQaResponseErrorBean.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTQaOptionBean {
    private @Nullable
    String text;
    private @Nullable ArrayList<TopicRichTextBean> texts;

    public CQTQaOptionBean() {
    }

    public CQTQaOptionBean(@Nullable String text, @Nullable ArrayList<TopicRichTextBean> texts) {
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
     * An option with text "B" and no list prints CQTQaOptionBean{text='B', texts=null}.
     */
    @Override
    public String toString() {
        return "CQTQaOptionBean{" +
                "text='" + text + '\'' +
                ", texts=" + texts +
                '}';
    }
}
