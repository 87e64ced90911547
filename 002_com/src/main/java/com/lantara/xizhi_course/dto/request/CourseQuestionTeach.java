/*
 * Request body for the course teaching-step uploads, holding a request type, the current activity
 * and action, a hash and an answer payload. It is passed as the @Body of both teach calls in
 * ICourseService, so one shape serves both course kinds. Callers fill it through a constructor or
 * the setters before making the call.
 */
package com.lantara.xizhi_course.dto.request;

public class CourseQuestionTeach {

    private int type;// 请求类型

    private String current_activity; //当前这题学到哪一个环节了

    private String current_action;// 当前环节是进行到了哪一步
    private String hash; //哈希值
    /**
     * Declared as the field-less base type, so the real payload is a subclass instance such as
     * CourseQuestionTeachZeroEntity. The shorter constructors leave it null.
     */
    private CourseQuestionTeachEntity data; //答题数据实体类

    public CourseQuestionTeach() {
    }

    /**
     * Sets only the activity. type stays 0, and action, hash and data stay null.
     */
    public CourseQuestionTeach(String current_activity) {
        this.current_activity = current_activity;
    }
    public CourseQuestionTeach(int type, String current_activity, String current_action, String hash, CourseQuestionTeachEntity data) {
        this.type = type;
        this.current_activity = current_activity;
        this.current_action = current_action;
        this.hash = hash;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCurrent_activity() {
        return current_activity;
    }

    public void setCurrent_activity(String current_activity) {
        this.current_activity = current_activity;
    }

    public String getCurrent_action() {
        return current_action;
    }

    public void setCurrent_action(String current_action) {
        this.current_action = current_action;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public CourseQuestionTeachEntity getData() {
        return data;
    }

    public void setData(CourseQuestionTeachEntity data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Builds a debug string. data is appended through its own toString, or as the text null
        // when it is unset.
        return "CourseQuestionTeach{" +
                "type=" + type +
                ", current_activity='" + current_activity + '\'' +
                ", current_action='" + current_action + '\'' +
                ", hash='" + hash + '\'' +
                ", data=" + data +
                '}';
    }
}
