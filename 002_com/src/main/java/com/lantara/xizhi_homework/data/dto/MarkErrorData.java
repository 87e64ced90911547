package com.lantara.xizhi_homework.data.dto;

/**
 * One error-reason tag of GET /course/note/.
 */
public class MarkErrorData {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
