/*
 * Summary figures for a user. They can be read either through the public fields or through the
 * getters and setters, which only copy the values.
 */
package com.lantara.xizhi_common.dto.v2studyresponsedata;

public class StatisticData {
    /* 注册天数 */
    public int register_days;
    /* 答题次数 */
    public int question_num;
    /* 正确率 */
    public float correct_prob;

    public int getRegister_days() {
        return register_days;
    }

    public void setRegister_days(int register_days) {
        this.register_days = register_days;
    }

    public int getQuestion_num() {
        return question_num;
    }

    public void setQuestion_num(int question_num) {
        this.question_num = question_num;
    }

    public float getCorrect_prob() {
        return correct_prob;
    }

    public void setCorrect_prob(float correct_prob) {
        this.correct_prob = correct_prob;
    }
}
