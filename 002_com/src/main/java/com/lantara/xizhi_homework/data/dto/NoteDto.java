package com.lantara.xizhi_homework.data.dto;

/**
<<<<<<< HEAD
 * An error mark of a question: the question history, the step (sent as id), the reason tags and a
 * custom reason.
=======
 * An error-reason note: the body of POST /course/note/ (id is the step id) and the note of an
 * analysis entry.
>>>>>>> homework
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

<<<<<<< HEAD
=======
    public String[] getTags() {
        return tags;
    }

>>>>>>> homework
    public void setTags(String[] tags) {
        this.tags = tags;
    }

<<<<<<< HEAD
=======
    public String getText() {
        return text;
    }

>>>>>>> homework
    public void setText(String text) {
        this.text = text;
    }
}
