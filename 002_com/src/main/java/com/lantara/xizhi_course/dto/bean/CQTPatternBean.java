/*
 * Groups a question pattern: its id, its name as a string and as a TopicRichTextBean list, a list
 * of SolutionBean entries and a list of CQTTopicBean entries. Only the implicit no-argument
 * constructor exists, so every field starts null and is filled through the setters, and unlike its
 * neighbours it defines no toString.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class CQTPatternBean {
    private @Nullable
              String question_pattern_id
    ;
    private @Nullable String name
    ;
    private @Nullable ArrayList<TopicRichTextBean> names
    ;
    private @Nullable ArrayList<SolutionBean> solutions
    ;
    private @Nullable ArrayList<CQTTopicBean> topic_list
    ;

    public @Nullable String getQuestion_pattern_id() {
        return question_pattern_id;
    }

    public void setQuestion_pattern_id(@Nullable String question_pattern_id) {
        this.question_pattern_id = question_pattern_id;
    }

    public @Nullable String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    public @Nullable ArrayList<TopicRichTextBean> getNames() {
        return names;
    }

    public void setNames(@Nullable ArrayList<TopicRichTextBean> names) {
        this.names = names;
    }

    public @Nullable ArrayList<SolutionBean> getSolutions() {
        return solutions;
    }

    public void setSolutions(@Nullable ArrayList<SolutionBean> solutions) {
        this.solutions = solutions;
    }

    /**
     * Returns the stored list, not a copy, and may return null, so callers must check before
     * iterating.
     */
    public @Nullable ArrayList<CQTTopicBean> getTopic_list() {
        return topic_list;
    }

    public void setTopic_list(@Nullable ArrayList<CQTTopicBean> topic_list) {
        this.topic_list = topic_list;
    }


}
