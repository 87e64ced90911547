package com.lantara.xizhi_homework.data.dto;

import java.util.List;

/**
 * The body of POST /util/question/feedback/.
 */
public class RequestFeedbackData {
    private String question_id;
    private List<String> tags;
    private String text;

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setText(String text) {
        this.text = text;
    }
}
