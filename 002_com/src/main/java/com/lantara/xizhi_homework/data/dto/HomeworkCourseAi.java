/*
 * Holds a homework course id, a numeric status, and the current stage and activity as strings.
 * AnswerSheetData nests one instance of it under homework_course.
 */
package com.lantara.xizhi_homework.data.dto;

public class HomeworkCourseAi {
    private String homework_course_id;
    /**
     * An int, so it reads as 0 when it was never set; a caller cannot tell that apart from an
     * explicit status of 0.
     */
    private int status;
    private String current_stage;
    private String current_activity;

    public String getHomework_course_id() {
        return homework_course_id;
    }

    public void setHomework_course_id(String homework_course_id) {
        this.homework_course_id = homework_course_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCurrent_stage() {
        return current_stage;
    }

    public void setCurrent_stage(String current_stage) {
        this.current_stage = current_stage;
    }

    public String getCurrent_activity() {
        return current_activity;
    }

    public void setCurrent_activity(String current_activity) {
        this.current_activity = current_activity;
    }
}
