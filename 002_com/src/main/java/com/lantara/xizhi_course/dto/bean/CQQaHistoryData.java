/*
 * Pairs one question record with its int type code, the given answer and a true-or-false result
 * flag, all as plain fields with getters and setters.
 */
package com.lantara.xizhi_course.dto.bean;

public class CQQaHistoryData {

    private int qa_type;
    private CQQaHistoryBean qa;
    /**
     * Integer rather than int, so a record with no answer can hold null. The four-argument
     * constructor takes an int and so always stores a non-null answer. Only the no-argument
     * constructor or setAnswer(null) leave it empty.
     */
    private Integer answer;
    private boolean result;
    public CQQaHistoryData() {
    }

    public CQQaHistoryData(int qa_type, CQQaHistoryBean qa, int answer, boolean result) {
        this.qa_type = qa_type;
        this.qa = qa;
        this.answer = answer;
        this.result = result;
    }

    public int getQa_type() {
        return qa_type;
    }

    public void setQa_type(int qa_type) {
        this.qa_type = qa_type;
    }

    public CQQaHistoryBean getQa() {
        return qa;
    }

    public void setQa(CQQaHistoryBean qa) {
        this.qa = qa;
    }

    public Integer getAnswer() {
        return answer;
    }

    public void setAnswer(Integer answer) {
        this.answer = answer;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "CQQaHistoryData{" +
                "qa_type=" + qa_type +
                ", qa=" + qa +
                ", answer=" + answer +
                ", result=" + result +
                '}';
    }
}
