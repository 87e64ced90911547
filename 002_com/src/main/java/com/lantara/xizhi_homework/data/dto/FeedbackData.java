package com.lantara.xizhi_homework.data.dto;

/**
 * One feedback tag of GET /util/question/feedback/.
 */
public class FeedbackData {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
