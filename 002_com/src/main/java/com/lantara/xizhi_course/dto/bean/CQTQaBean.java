/*
 * Carries one question with an id, its text as a plain string and as a TopicRichTextBean list, and
 * a list of CQTQaOptionBean options. Objects come from the four-argument constructor or from
 * setters after the empty one. The getters return the stored references, so callers share the
 * lists with this bean.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTQaBean {
    private @Nullable
    String id
    ;
    private @Nullable String question
    ;
    private @Nullable
    ArrayList<TopicRichTextBean> questions
    ;
    private @Nullable ArrayList<CQTQaOptionBean> options
    ;

    public CQTQaBean() {
    }

    public CQTQaBean(@Nullable String id, @Nullable String question, @Nullable ArrayList<TopicRichTextBean> questions, @Nullable ArrayList<CQTQaOptionBean> options) {
        this.id = id;
        this.question = question;
        this.questions = questions;
        this.options = options;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }

    @Nullable
    public String getQuestion() {
        return question;
    }

    public void setQuestion(@Nullable String question) {
        this.question = question;
    }

    @Nullable
    public ArrayList<TopicRichTextBean> getQuestions() {
        return questions;
    }

    public void setQuestions(@Nullable ArrayList<TopicRichTextBean> questions) {
        this.questions = questions;
    }

    /**
     * Null when no options were set, while an empty list means options were set with none in them,
     * so callers need to handle both.
     */
    @Nullable
    public ArrayList<CQTQaOptionBean> getOptions() {
        return options;
    }

    public void setOptions(@Nullable ArrayList<CQTQaOptionBean> options) {
        this.options = options;
    }

    /**
     * Each option prints through CQTQaOptionBean.toString, comma-separated inside the list's
     * square brackets.
     */
    @Override
    public String toString() {
        return "CQTQaBean{" +
                "id='" + id + '\'' +
                ", question='" + question + '\'' +
                ", questions=" + questions +
                ", options=" + options +
                '}';
    }
}
