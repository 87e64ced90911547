/*
 * Holds one user's homework attempt: the homework itself, progress, timing, answer history and
 * outcome. The fields are public and most have getters, but only id, homework, index, type,
 * status, finish_time and duration have setters, so everything else is written through the fields
 * directly. isFinished derives completion from status instead of storing a separate flag.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

import com.lantara.xizhi_common.bean.ImageData;

import java.util.List;

public class UserHomeworkData {
    /* homework_interaction_id */
    public String id;
    /* 课后作业 */
    public HomeworkData homework;
    /* 完成进度 */
    public UserHomeworkIndex index;
    /* 课后作业类型 */
    public int type;
    /* 完成状态，1/未完成的作业；2/完成了的作业 */
    public int status;
    /* 完成时间 */
    public long finish_time;
    /* 作答时间 */
    public int do_homework_duration;
    /* 完成作业时长。秒 */
    public int duration;
    /* 剩余时长。秒 */
    public int remaining_time;
    /* 超过时长。秒 */
    public int overtime;
    /* 已经完成的题目数量 */
    public int finished_question_num;
    /* 每道题作答历史列表 */
    public List<QuestionHistoryData> question_history_list;
    /* 正确数量 */
    public int correct_num;
    /* 战队名称 */
    public String squad_name;


    /**
     * rest_time, start_time and score have neither getters nor setters, so they can only be read
     * and written as fields.
     */
    public int rest_time;

    public long start_time;

    public ImageData score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public HomeworkData getHomework() {
        return homework;
    }

    public void setHomework(HomeworkData homework) {
        this.homework = homework;
    }

    public UserHomeworkIndex getIndex() {
        return index;
    }

    public void setIndex(UserHomeworkIndex index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFinish_time() {
        return finish_time;
    }

    public void setFinish_time(long finish_time) {
        this.finish_time = finish_time;
    }

    public int getDo_homework_duration() {
        return do_homework_duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getRemaining_time() {
        return remaining_time;
    }

    public int getOvertime() {
        return overtime;
    }

    public int getFinished_question_num() {
        return finished_question_num;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller's changes alter this object's
     * history; the result is null if the list was never set.
     */
    public List<QuestionHistoryData> getQuestion_history_list() {
        return question_history_list;
    }

    public int getCorrect_num() {
        return correct_num;
    }

    public String getSquad_name() {
        return squad_name;
    }

    /**
     * Any status of 2 or more counts as finished. With the documented values, 1 reads as
     * unfinished and 2 as finished, and an unset status of 0 also reads as unfinished.
     */
    public boolean isFinished() {
        return status >= 2;
    }

}
