/*
 * Describes a course map as a pattern index, the name of the current stage and the list of all
 * stage names, with getters and setters only.
 */
package com.lantara.xizhi_course.dto.bean;

import java.util.ArrayList;

public class CQTCourseMapBean {

    private int pattern_index;
    /**
     * Not checked against all_stages, so it may name a stage the list lacks, and nothing ties it
     * to pattern_index.
     */
    private String current_stage;
    /**
     * Stored and returned by reference, and callers get null when it was never set.
     */
    private ArrayList<String> all_stages;

    public CQTCourseMapBean() {
    }

    public CQTCourseMapBean(int pattern_index, String current_stage, ArrayList<String> all_stages) {
        this.pattern_index = pattern_index;
        this.current_stage = current_stage;
        this.all_stages = all_stages;
    }

    public int getPattern_index() {
        return pattern_index;
    }

    public void setPattern_index(int pattern_index) {
        this.pattern_index = pattern_index;
    }

    public String getCurrent_stage() {
        return current_stage;
    }

    public void setCurrent_stage(String current_stage) {
        this.current_stage = current_stage;
    }

    public ArrayList<String> getAll_stages() {
        return all_stages;
    }

    public void setAll_stages(ArrayList<String> all_stages) {
        this.all_stages = all_stages;
    }

    @Override
    public String toString() {
        return "CQTCourseMapBean{" +
                "pattern_index=" + pattern_index +
                ", current_stage='" + current_stage + '\'' +
                ", all_stages=" + all_stages +
                '}';
    }
}
