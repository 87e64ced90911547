/*
 * Wraps a single question bean in one field, which is set by the constructor or the setter and
 * returned unchanged; the no-argument constructor leaves it null.
 */
package com.lorvora.xizhi_problems.beans;

public class ProblemsLibCourseQuestionBeanData{
    private ProblemsLibCQTQuestionBean question;

    public ProblemsLibCourseQuestionBeanData() {
    }

    public ProblemsLibCourseQuestionBeanData(ProblemsLibCQTQuestionBean question) {
        this.question = question;
    }

    public ProblemsLibCQTQuestionBean getQuestion() {
        return question;
    }

    public void setQuestion(ProblemsLibCQTQuestionBean question) {
        this.question = question;
    }
}
