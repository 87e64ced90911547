/*
 * Model for the course-goals flow: the constructor fixes the inherited flow code to
 * "homework_analysis", and getters expose it with the inherited stage field.
 */
package com.lantara.xizhi_course.business.coursegoal;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_course.base.CourseBaseModel;

public class CourseGoalsModel extends CourseBaseModel {
    public CourseGoalsModel(BasePresenter presenter) {
        super(presenter);
        // Set after super so it overrides whatever the base constructor left.
        currentActivityCode = "homework_analysis";
    }

    /**
     * 获取当前流程code
     *
     * @return
     */
    @Override
    public String getCurrentActivityCode() {
        return currentActivityCode;
    }

    /**
     * 获取当前所处阶段(无)
     *
     * @return
     */
    public String getCurrent_stage() {
        return currentStage;
    }

}
