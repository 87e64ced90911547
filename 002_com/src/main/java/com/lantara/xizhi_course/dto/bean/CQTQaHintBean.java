/*
 * Holds a question hint as a plain string, question_hint, beside a list of TopicRichTextBean
 * entries, question_hints; both are nullable and either may be set without the other.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTQaHintBean {
    private @Nullable
    String question_hint;
    private @Nullable ArrayList<TopicRichTextBean> question_hints;

    public CQTQaHintBean() {
    }

    /**
     * Stores both arguments as given, keeping the list by reference.
     */
    public CQTQaHintBean(@Nullable String question_hint, @Nullable ArrayList<TopicRichTextBean> question_hints) {
        this.question_hint = question_hint;
        this.question_hints = question_hints;
    }

    @Nullable
    public String getQuestion_hint() {
        return question_hint;
    }

    public void setQuestion_hint(@Nullable String question_hint) {
        this.question_hint = question_hint;
    }

    @Nullable
    public ArrayList<TopicRichTextBean> getQuestion_hints() {
        return question_hints;
    }

    public void setQuestion_hints(@Nullable ArrayList<TopicRichTextBean> question_hints) {
        this.question_hints = question_hints;
    }

    /**
     * Prints CQTQaHintBean{question_hint='null', question_hints=null} when nothing is set.
     */
    @Override
    public String toString() {
        return "CQTQaHintBean{" +
                "question_hint='" + question_hint + '\'' +
                ", question_hints=" + question_hints +
                '}';
    }
}
