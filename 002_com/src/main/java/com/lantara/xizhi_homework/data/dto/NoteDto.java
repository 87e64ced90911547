package com.lantara.xizhi_homework.data.dto;

/**
 * An error-reason note: the body of POST /course/note/ (id is the step id) and the note of an
 * analysis entry.
 */
public class NoteDto {
    private String id;
    private String question_history_id;
    private String[] tags;
    private String text;

    public void setId(String id) {
        this.id = id;
    }

    public void setQuestion_history_id(String question_history_id) {
        this.question_history_id = question_history_id;
    }

    public String[] getTags() {
        return tags;
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
