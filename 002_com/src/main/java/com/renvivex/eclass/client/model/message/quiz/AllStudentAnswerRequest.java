/*
 * Quiz request extending BaseQuizRequest with a list of per-student answer entries; the list is
 * kept by reference and may be null.
 */
package com.renvivex.eclass.client.model.message.quiz;

import java.util.List;

/**
 * 全体学生端作答信息
 */
public class AllStudentAnswerRequest extends BaseQuizRequest {
    /**
     * 学生作答详情
     * 参考 {@link StudentAnswerInfo}
     */
    private List<StudentAnswerInfo> answers;

    public List<StudentAnswerInfo> getAnswers() {
        return answers;
    }

    public void setAnswers(List<StudentAnswerInfo> answers) {
        this.answers = answers;
    }
}
