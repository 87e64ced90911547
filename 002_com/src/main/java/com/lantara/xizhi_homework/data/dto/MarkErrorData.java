package com.lantara.xizhi_homework.data.dto;

/**
<<<<<<< HEAD
 * The homework service's MarkErrorData answer; the homework screens that read it are not in the build yet,
 * and its fields come with them.
 */
public class MarkErrorData {
=======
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
>>>>>>> homework
}
