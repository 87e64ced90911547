/*
 * Request payload that pairs the time spent on a homework with the list of per-question history
 * entries. The duration defaults to 0 and the list to null until set.
 */
package com.lantara.xizhi_homework.data.dto;

import com.lantara.xizhi_common.dto.v2studyresponsedata.QuestionHistoryData;

import java.util.List;

public class AnswerSheetRequestData {
    private int do_homework_duration;
    private List<QuestionHistoryData> question;

    public int getDo_homework_duration() {
        return do_homework_duration;
    }

    public void setDo_homework_duration(int do_homework_duration) {
        this.do_homework_duration = do_homework_duration;
    }

    public List<QuestionHistoryData> getQuestion() {
        return question;
    }

    public void setQuestion(List<QuestionHistoryData> question) {
        this.question = question;
    }
}
