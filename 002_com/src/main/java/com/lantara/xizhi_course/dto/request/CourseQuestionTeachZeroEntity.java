/*
 * Answer payload subclass carrying the submitted answer strings and the time spent on the
 * question, for use as CourseQuestionTeach.data.
 */
package com.lantara.xizhi_course.dto.request;

import java.util.ArrayList;

/**
 * 0 题目还原 动作上传数据
 */
public class CourseQuestionTeachZeroEntity extends CourseQuestionTeachEntity {

    private ArrayList<String> answer;
    private long do_question_duration; //时间

    public CourseQuestionTeachZeroEntity() {
    }

    /**
     * Keeps the given list reference as is, so later changes to that list show up here. The no-arg
     * constructor leaves answer null and duration 0.
     */
    public CourseQuestionTeachZeroEntity(ArrayList<String> answer, long do_question_duration) {
        this.answer = answer;
        this.do_question_duration = do_question_duration;
    }

    public ArrayList<String> getAnswer() {
        return answer;
    }

    public void setAnswer(ArrayList<String> answer) {
        this.answer = answer;
    }

    public long getDo_question_duration() {
        return do_question_duration;
    }

    public void setDo_question_duration(long do_question_duration) {
        this.do_question_duration = do_question_duration;
    }

    @Override
    public String toString() {
        return "CourseQuestionTeachZeroEntity{" +
                "answer=" + answer +
                ", do_question_duration=" + do_question_duration +
                '}';
    }
}
