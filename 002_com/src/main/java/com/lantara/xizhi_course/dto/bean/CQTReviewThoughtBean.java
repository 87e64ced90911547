/*
 * Describes one thought with an id, a description string and a list of TopicRichTextBean entries;
 * CQTReviewThoughtData collects these. Fields are set together by the three-argument constructor
 * or one by one through the setters, with no checks.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTReviewThoughtBean {
    private @Nullable
    String id;
    private @Nullable String description;
    private @Nullable ArrayList<TopicRichTextBean> descriptions;

    public CQTReviewThoughtBean() {
    }

    /**
     * Stores the arguments as given, so a null id is accepted and the list is shared with the
     * caller.
     */
    public CQTReviewThoughtBean(@Nullable String id, @Nullable String description, @Nullable ArrayList<TopicRichTextBean> descriptions) {
        this.id = id;
        this.description = description;
        this.descriptions = descriptions;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
    }

    @Nullable
    public ArrayList<TopicRichTextBean> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(@Nullable ArrayList<TopicRichTextBean> descriptions) {
        this.descriptions = descriptions;
    }


    /**
     * Id 3 with description "d" and no list prints CQTReviewThoughtBean{id='3', description='d',
     * descriptions=null}.
     */
    @Override
    public String toString() {
        return "CQTReviewThoughtBean{" +
                "id='" + id + '\'' +
                ", description='" + description + '\'' +
                ", descriptions=" + descriptions +
                '}';
    }
}
