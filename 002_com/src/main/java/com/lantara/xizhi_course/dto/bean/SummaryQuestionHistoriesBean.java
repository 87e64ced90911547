/*
 * Holds one summary record: a homework course history id, a course index and the question
 * histories under it. getQuestion_histories hands back the stored list itself, and every field
 * starts as null or 0 until set.
 */
package com.lantara.xizhi_course.dto.bean;

import java.util.ArrayList;

public class SummaryQuestionHistoriesBean {
    private String                        homework_course_history_id;
    /**
     * An unset course_index reads as 0, the same value the sample in CourseQuestionTeachData
     * shows, so 0 alone does not prove a value was sent.
     */
    private int                           course_index;
    private ArrayList<QuestionHistoriesBean> question_histories;

    public ArrayList<QuestionHistoriesBean> getQuestion_histories() {
        return question_histories;
    }

    public void setQuestion_histories(ArrayList<QuestionHistoriesBean> question_histories) {
        this.question_histories = question_histories;
    }

    public String getHomework_course_history_id() {
        return homework_course_history_id;
    }

    public void setHomework_course_history_id(String homework_course_history_id) {
        this.homework_course_history_id = homework_course_history_id;
    }

    public int getCourse_index() {
        return course_index;
    }

    public void setCourse_index(int course_index) {
        this.course_index = course_index;
    }
}
