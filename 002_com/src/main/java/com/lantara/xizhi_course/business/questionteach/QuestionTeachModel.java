/*
 * Course model for the question-teach screen; it sets the inherited currentActivityCode to
 * "question_teach" after the base constructor runs.
 */
package com.lantara.xizhi_course.business.questionteach;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_course.base.CourseBaseModel;

public class QuestionTeachModel extends CourseBaseModel {

    public QuestionTeachModel(BasePresenter basePresenter) {
        super(basePresenter);
        currentActivityCode = "question_teach";
    }
}
