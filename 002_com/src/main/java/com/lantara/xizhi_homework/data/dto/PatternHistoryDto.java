/*
 * Per-pattern tally holding a question pattern id, the number of correct answers and the number of
 * questions.
 */
package com.lantara.xizhi_homework.data.dto;

public class PatternHistoryDto {
    private String question_pattern_id;
    /**
     * Any rate built from these two ints needs a guard for question_num == 0 and floating
     * division; in int arithmetic 3 / 4 gives 0.
     */
    private int correct_num;
    private int question_num;

    public String getQuestion_pattern_id() {
        return question_pattern_id;
    }

    public void setQuestion_pattern_id(String question_pattern_id) {
        this.question_pattern_id = question_pattern_id;
    }

    public int getCorrect_num() {
        return correct_num;
    }

    public void setCorrect_num(int correct_num) {
        this.correct_num = correct_num;
    }

    public int getQuestion_num() {
        return question_num;
    }

    public void setQuestion_num(int question_num) {
        this.question_num = question_num;
    }
}
