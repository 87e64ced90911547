/*
 * Holds one record of six nullable fields: an id, a name with a list of TopicRichTextBean entries
 * beside it, an explanation with its own TopicRichTextBean list, and a list of CQTVideoBean
 * entries. An object is filled either all at once by the six-argument constructor or field by
 * field through the setters after the empty constructor. Nothing is checked or derived, and
 * toString prints every field.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTMethonBean {
    private @Nullable
    String id
    ;
    private @Nullable
    String name
    ;
    private @Nullable ArrayList<TopicRichTextBean> names
    ;
    private @Nullable
    String explanation
    ;
    private @Nullable ArrayList<TopicRichTextBean> explanations
    ;
    private @Nullable ArrayList<CQTVideoBean> video
    ;

    public CQTMethonBean() {
    }

    /**
     * Stores each argument as given, nulls included; the lists are kept by reference, so later
     * changes to the caller's lists show up in this bean.
     */
    public CQTMethonBean(@Nullable String id, @Nullable String name, @Nullable ArrayList<TopicRichTextBean> names, @Nullable String explanation, @Nullable ArrayList<TopicRichTextBean> explanations, @Nullable ArrayList<CQTVideoBean> video) {
        this.id = id;
        this.name = name;
        this.names = names;
        this.explanation = explanation;
        this.explanations = explanations;
        this.video = video;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller adding to it changes this bean.
     */
    @Nullable
    public ArrayList<TopicRichTextBean> getNames() {
        return names;
    }

    public void setNames(@Nullable ArrayList<TopicRichTextBean> names) {
        this.names = names;
    }

    @Nullable
    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(@Nullable String explanation) {
        this.explanation = explanation;
    }

    @Nullable
    public ArrayList<TopicRichTextBean> getExplanations() {
        return explanations;
    }

    public void setExplanations(@Nullable ArrayList<TopicRichTextBean> explanations) {
        this.explanations = explanations;
    }

    @Nullable
    public ArrayList<CQTVideoBean> getVideo() {
        return video;
    }

    public void setVideo(@Nullable ArrayList<CQTVideoBean> video) {
        this.video = video;
    }

    /**
     * String fields are wrapped in single quotes and nulls print as null, so an id of 7 with
     * everything else unset gives CQTMethonBean{id='7', name='null', names=null,
     * explanation='null', explanations=null, video=null}.
     */
    @Override
    public String toString() {
        return "CQTMethonBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", names=" + names +
                ", explanation='" + explanation + '\'' +
                ", explanations=" + explanations +
                ", video=" + video +
                '}';
    }
}
