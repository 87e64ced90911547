/*
 * Request body for the per-activity step uploads in ICourseService, naming the current activity
 * and the button pressed in it.
 */
package com.lantara.xizhi_course.dto.request;

public class CourseTeachActivity {
    private String current_activity;

    /**
     * Boxed Integer rather than int, so an unset button id stays null instead of defaulting to 0.
     */
    private Integer button_id;

    public CourseTeachActivity() {
    }

    public CourseTeachActivity(String current_activity, Integer button_id) {
        this.current_activity = current_activity;
        this.button_id = button_id;
    }

    public String getCurrent_activity() {
        return current_activity;
    }

    public void setCurrent_activity(String current_activity) {
        this.current_activity = current_activity;
    }

    public Integer getButton_id() {
        return button_id;
    }

    public void setButton_id(Integer button_id) {
        this.button_id = button_id;
    }

    @Override
    public String toString() {
        return "CourseTeachActivity{" +
                "current_activity='" + current_activity + '\'' +
                ", button_id='" + button_id + '\'' +
                '}';
    }
}
