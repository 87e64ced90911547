/*
 * Describes one feature entry by an int type, a tag, a plain text string and a list of
 * TopicRichTextBean entries; CQTPatternFeatureData collects these in a list.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTPatternFeatureBean {

    /**
     * Stays 0 when the empty constructor is used and setType is never called; the code here gives
     * no meaning to any value.
     */
    private int type ;
    private @Nullable
    String tag ;
    private @Nullable
    String text ;
    private @Nullable ArrayList<TopicRichTextBean> texts;

    public CQTPatternFeatureBean(int type, @Nullable String tag, @Nullable String text, @Nullable ArrayList<TopicRichTextBean> texts) {
        this.type = type;
        this.tag = tag;
        this.text = text;
        this.texts = texts;
    }

    public CQTPatternFeatureBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Nullable
    public String getTag() {
        return tag;
    }

    public void setTag(@Nullable String tag) {
        this.tag = tag;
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
     * type prints bare while tag and text are quoted, so type 2 with tag "a" and nothing else
     * gives CQTPatternFeatureBean{type=2, tag='a', text='null', texts=null}.
     */
    @Override
    public String toString() {
        return "CQTPatternFeatureBean{" +
                "type=" + type +
                ", tag='" + tag + '\'' +
                ", text='" + text + '\'' +
                ", texts=" + texts +
                '}';
    }
}
