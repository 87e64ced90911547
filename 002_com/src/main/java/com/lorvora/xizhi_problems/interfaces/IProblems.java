/*
 * Declares the one callback through which a question receives its question bean together with its
 * option and stem info beans.
 */
package com.lorvora.xizhi_problems.interfaces;

import com.lorvora.xizhi_problems.beans.ProblemsLibCQTQuestionBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibOptionsInfoBean;
import com.lorvora.xizhi_problems.beans.ProblemsLibStemInfoBean;

public interface IProblems {
    void setCourseQuestionBean(ProblemsLibCQTQuestionBean bean, ProblemsLibOptionsInfoBean infoBean, ProblemsLibStemInfoBean stemInfoBean);
}
