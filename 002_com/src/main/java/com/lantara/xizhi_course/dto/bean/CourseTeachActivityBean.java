/*
 * Holds two strings, next_activity and hash, set by the two-argument constructor or by setters
 * after the empty one; neither field is checked or marked nullable.
 */
package com.lantara.xizhi_course.dto.bean;

public class CourseTeachActivityBean {

    private String next_activity;
    private String hash;

    public CourseTeachActivityBean() {
    }

    public CourseTeachActivityBean(String next_activity, String hash) {
        this.next_activity = next_activity;
        this.hash = hash;
    }

    public String getNext_activity() {
        return next_activity;
    }

    public void setNext_activity(String next_activity) {
        this.next_activity = next_activity;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
