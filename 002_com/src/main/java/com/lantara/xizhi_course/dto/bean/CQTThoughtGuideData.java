/*
 * Gathers a question as a string and as a TopicRichTextBean list, a question hint in the same two
 * forms, a list of CQTTopicBean entries and a list of ImageData. Only the implicit constructor
 * exists, so every field starts null and is filled through its setters. It defines no toString, so
 * printing it shows only the default class name and hash code.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

import com.lantara.xizhi_common.bean.ImageData;

import java.util.ArrayList;

public class CQTThoughtGuideData {

    /**
     * Each text value appears twice, as a plain string and as a TopicRichTextBean list, and the
     * code here does not keep the two in sync.
     */
    private @Nullable String question ;
    private @Nullable
    ArrayList<TopicRichTextBean> questions ;
    private @Nullable String question_hint ;
    private @Nullable ArrayList<TopicRichTextBean> question_hints ;
    private @Nullable
    ArrayList<CQTTopicBean> important_topics ;
    private @Nullable ArrayList<ImageData> image_list;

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

    @Nullable
    public ArrayList<CQTTopicBean> getImportant_topics() {
        return important_topics;
    }

    public void setImportant_topics(@Nullable ArrayList<CQTTopicBean> important_topics) {
        this.important_topics = important_topics;
    }

    @Nullable
    public ArrayList<ImageData> getImage_list() {
        return image_list;
    }

    public void setImage_list(@Nullable ArrayList<ImageData> image_list) {
        this.image_list = image_list;
    }
}
