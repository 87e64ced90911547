/*
 * Mutable holder for an answer-sheet result: an id, the per-question history entries, the number
 * of correct answers, the time spent, a numeric type and overtime value, the id of the current
 * homework course, a button label and a nested HomeworkCourseAi record. It has no logic of its
 * own. HomeworkModel caches one instance through its setter and getter.
 */
package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_common.dto.v2studyresponsedata.QuestionHistoryData;

import java.util.List;

public class AnswerSheetData{
    private String id;
    /**
     * Stays null until set. correct_num is stored on its own and is never recomputed from this
     * list, so the two agree only if the code that fills them keeps them so.
     */
    private List<QuestionHistoryData> question_history_list;
    private int correct_num;
    private int do_homework_duration;
    private int type;
    private int overtime;
    /**
     * This string is separate from homework_course.homework_course_id, and this class does not
     * keep the two equal.
     */
    private String current_homework_course_id;
    private String button_text;
    /**
     * Holds the nested course record. It may be null, so read its fields through a null check.
     */
    private HomeworkCourseAi homework_course;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<QuestionHistoryData> getQuestion_history_list() {
        return question_history_list;
    }

    public void setQuestion_history_list(List<QuestionHistoryData> question_history_list) {
        this.question_history_list = question_history_list;
    }

    public int getCorrect_num() {
        return correct_num;
    }

    public void setCorrect_num(int correct_num) {
        this.correct_num = correct_num;
    }

    public int getDo_homework_duration() {
        return do_homework_duration;
    }

    public void setDo_homework_duration(int do_homework_duration) {
        this.do_homework_duration = do_homework_duration;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOvertime() {
        return overtime;
    }

    public void setOvertime(int overtime) {
        this.overtime = overtime;
    }

    public String getCurrent_homework_course_id() {
        return current_homework_course_id;
    }

    public void setCurrent_homework_course_id(String current_homework_course_id) {
        this.current_homework_course_id = current_homework_course_id;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public HomeworkCourseAi getHomework_course() {
        return homework_course;
    }

    public void setHomework_course(HomeworkCourseAi homework_course) {
        this.homework_course = homework_course;
    }
}
