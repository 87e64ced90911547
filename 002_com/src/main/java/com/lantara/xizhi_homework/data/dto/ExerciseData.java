/*
 * Mutable holder for one exercise record: id, name, a numeric status, finish time and duration,
 * the count of finished questions, the per-question history list, the count of correct answers and
 * a squad name. It has only getters and setters, and all counts are stored as given rather than
 * derived.
 */
package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_common.dto.v2studyresponsedata.QuestionHistoryData;

import java.util.List;

public class ExerciseData {
    private String id;
    private String name;
    private int status;
    private int finish_time;
    private int do_exercise_duration;
    /**
     * finished_question_num and correct_num are independent of question_history_list. Each setter
     * changes only its own field, so the counts and the list size can differ unless the caller
     * sets them together.
     */
    private int finished_question_num;
    /**
     * Stays null until set, so a caller should check it before iterating.
     */
    private List<QuestionHistoryData> question_history_list;
    private int correct_num;
    private String squad_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(int finish_time) {
        this.finish_time = finish_time;
    }

    public int getDo_exercise_duration() {
        return do_exercise_duration;
    }

    public void setDo_exercise_duration(int do_exercise_duration) {
        this.do_exercise_duration = do_exercise_duration;
    }

    public int getFinished_question_num() {
        return finished_question_num;
    }

    public void setFinished_question_num(int finished_question_num) {
        this.finished_question_num = finished_question_num;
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

    public String getSquad_name() {
        return squad_name;
    }

    public void setSquad_name(String squad_name) {
        this.squad_name = squad_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
