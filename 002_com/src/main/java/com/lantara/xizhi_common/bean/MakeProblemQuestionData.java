/*
 * Data holder for one question in a sequence: its id, text, index, total count and a file path. It
 * has getters, setters and a toString for logging.
 */
package com.lantara.xizhi_common.bean;

public class MakeProblemQuestionData {
    private String question_id;
    /*题目信息*/
    private String question;
    /*当前题目索引*/
    private int question_index;
    /*总题目数*/
    private int total_question_num;
    /*图片路径*/
    private String filePath;

    /**
     * Leaves the strings null and both ints 0, so fields are filled later through the setters.
     */
    public MakeProblemQuestionData() {
    }

    /**
     * The order is id, text, index, total, path; because index and total are both ints, swapping
     * them still compiles but gives wrong data.
     */
    public MakeProblemQuestionData(String question_id, String question, int question_index, int total_question_num, String filePath) {
        this.question_id = question_id;
        this.question = question;
        this.question_index = question_index;
        this.total_question_num = total_question_num;
        this.filePath = filePath;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public int getTotal_question_num() {
        return total_question_num;
    }

    public void setTotal_question_num(int total_question_num) {
        this.total_question_num = total_question_num;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getQuestion_index() {
        return question_index;
    }

    public void setQuestion_index(int question_index) {
        this.question_index = question_index;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Wraps the three string fields in single quotes and prints null when they are unset; the two
     * ints print bare.
     */
    @Override
    public String toString() {
        return "MakeProblemQuestionData{" +
                "question_id='" + question_id + '\'' +
                ", question='" + question + '\'' +
                ", question_index=" + question_index +
                ", total_question_num=" + total_question_num +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
