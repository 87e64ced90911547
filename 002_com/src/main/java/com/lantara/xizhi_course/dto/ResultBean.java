/*
 * Holds one reply envelope: position counters index and total_num, several string ids, an action
 * and a hash, a list of UI action strings, the current stage, an activity_change flag and a
 * payload of any type T. The class does no checking or conversion of its own. Each field is set
 * through the all-fields constructor or through its setter, and read back unchanged through its
 * getter. The one exception is getUI_actions, which returns an empty list in place of null.
 */
package com.lantara.xizhi_course.dto;

import java.util.ArrayList;

public class ResultBean<T> {

    private int index;
    private int total_num;
    private String homework_course_history_id;
    private String current_question_history_id;
    private String action;
    private String hash;
    private ArrayList<String> UI_actions;
    private String id;
    private String current_stage;
    private boolean activity_change;
    private T data;

    /**
     * Leaves index and total_num at 0, activity_change false, and every reference field, data
     * included, null until the setters run.
     */
    public ResultBean() {
    }


    /**
     * Takes the eleven values in field order and stores the list and payload references as given,
     * so later changes to the caller's UI_actions list or data object show through this bean.
     */
    public ResultBean(int index, int total_num, String homework_course_history_id, String current_question_history_id, String action, String hash, ArrayList<String> UI_actions, String id, String current_stage, boolean activity_change, T data) {
        this.index = index;
        this.total_num = total_num;
        this.homework_course_history_id = homework_course_history_id;
        this.current_question_history_id = current_question_history_id;
        this.action = action;
        this.hash = hash;
        this.UI_actions = UI_actions;
        this.id = id;
        this.current_stage = current_stage;
        this.activity_change = activity_change;
        this.data = data;
    }


    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public String getHomework_course_history_id() {
        return homework_course_history_id;
    }

    public void setHomework_course_history_id(String homework_course_history_id) {
        this.homework_course_history_id = homework_course_history_id;
    }

    public String getCurrent_question_history_id() {
        return current_question_history_id;
    }

    public void setCurrent_question_history_id(String current_question_history_id) {
        this.current_question_history_id = current_question_history_id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Returns the stored list itself, so edits to it change this bean; a reply without the list
     * gives an empty one.
     */
    public ArrayList<String> getUI_actions() {
        // The fallback list is made new on each call and never stored, so entries added to it
        // while the field is null are lost; call setUI_actions to keep them.
        return UI_actions == null ? new ArrayList<String>() : UI_actions;
    }

    public void setUI_actions(ArrayList<String> UI_actions) {
        this.UI_actions = UI_actions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCurrent_stage() {
        return current_stage;
    }

    public void setCurrent_stage(String current_stage) {
        this.current_stage = current_stage;
    }

    public boolean isActivity_change() {
        return activity_change;
    }

    public void setActivity_change(boolean activity_change) {
        this.activity_change = activity_change;
    }

    /**
     * Returns the payload already typed as T, so callers need no cast; it is null when the payload
     * was never set.
     */
    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints the raw UI_actions field, so an absent list shows as null here even though
        // getUI_actions would give an empty one; data is printed through its own toString.
        return "ResultBean{" +
                "index=" + index +
                ", total_num=" + total_num +
                ", homework_course_history_id='" + homework_course_history_id + '\'' +
                ", current_question_history_id='" + current_question_history_id + '\'' +
                ", action='" + action + '\'' +
                ", hash='" + hash + '\'' +
                ", UI_actions=" + UI_actions +
                ", id='" + id + '\'' +
                ", current_stage='" + current_stage + '\'' +
                ", activity_change=" + activity_change +
                ", data=" + data +
                '}';
    }
}
