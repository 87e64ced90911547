package com.renvivex.eclass.client.service.competion.view;

import com.renvivex.eclass.client.base.BaseView;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;

/**
 * Contract for the competition screen: score, rank, the current question and the countdown bar.
 */
public interface ICompetitionView extends BaseView {
    /**
     * 展示得分
     */
    void showScore(int score, int all, int total);

    /**
     * 展示排名
     */
    void showRank(int index, int total);

    /**
     * 显示问题
     */
    void showQuestion(String classTitle, ExamQuestion question, int index, int status, int total);

    /**
     * 回答问题时是否显示倒计时
     * @param visible   是否显示倒计时
     */
    void setTimeProgressVisible(boolean visible);
}
