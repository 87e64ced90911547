/*
 * Pairs an integer status with one option content bean. The only constructor sets both, and
 * setters can replace them later. Because there is no no-argument constructor, every instance must
 * be built with both values. The option bean is stored as the given reference.
 */
package com.lorvora.xizhi_problems.beans;

public class ProblemsLibOptionsItemBean {
    private int status;
    private ProblemsLibCQTQuestionOptionsBean problemsLibCQTQuestionOptionsBean;

    public ProblemsLibOptionsItemBean(int status, ProblemsLibCQTQuestionOptionsBean problemsLibCQTQuestionOptionsBean) {
        this.status = status;
        this.problemsLibCQTQuestionOptionsBean = problemsLibCQTQuestionOptionsBean;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ProblemsLibCQTQuestionOptionsBean getProblemsLibCQTQuestionOptionsBean() {
        return problemsLibCQTQuestionOptionsBean;
    }

    public void setProblemsLibCQTQuestionOptionsBean(ProblemsLibCQTQuestionOptionsBean problemsLibCQTQuestionOptionsBean) {
        this.problemsLibCQTQuestionOptionsBean = problemsLibCQTQuestionOptionsBean;
    }
}
