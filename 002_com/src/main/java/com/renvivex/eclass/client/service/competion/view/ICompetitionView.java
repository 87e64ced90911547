package com.renvivex.eclass.client.service.competion.view;

import com.renvivex.eclass.client.base.BaseView;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;

/**
 * Contract for the competition screen: the totals, the combo and score of an answer, the answered
 * question's option results and whether the answer was right.
 */
public interface ICompetitionView extends BaseView {
    /**
     * 展示得分
     */
    void showScore(int score, int comboCount, int correctCount);

    /**
     * Shows the combo and the score the answer earned.
     */
    void showComboAndScore(int combo, int score);

    /**
     * Marks the answered question's options right or wrong and updates the totals.
     */
    void showOptionResults(String userAnswer, ExamQuestion question, int comboCount, int totalScore, int correctCount);

    /**
     * Shows whether the answer was right.
     * @param right   the answer was right
     */
    void showAnswerResult(boolean right);
}
