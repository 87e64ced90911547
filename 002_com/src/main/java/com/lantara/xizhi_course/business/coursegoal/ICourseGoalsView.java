/*
 * View contract for the course-goals screen: adds showing and closing of the confirm popup, plus
 * rendering of the course module list.
 */
package com.lantara.xizhi_course.business.coursegoal;

import com.lantara.xizhi_course.base.ICourseBaseView;
import com.lantara.xizhi_course.dto.bean.CourseGoalBean;

import java.util.ArrayList;

public interface ICourseGoalsView extends ICourseBaseView {

    void showStudyConfirmPopupWindow(String title, String cancel, String confirm, int flags, int viewId);

    void closeStudyConfirmPopupWindow();

    void loadDataAndUpdateViews(ArrayList<CourseGoalBean> course_modules);
}
