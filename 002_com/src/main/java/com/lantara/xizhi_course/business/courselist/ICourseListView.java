/*
 * Defines the view contract for the course list, matching the adapter's replace, append and
 * footer-state operations so a presenter can drive the list.
 */
package com.lantara.xizhi_course.business.courselist;

import com.lantara.xizhi_course.base.IBaseView;
import com.lantara.xizhi_course.dto.data.courselist.HomeworkCourse;

import java.util.List;

public interface ICourseListView extends IBaseView {
    void setData(List<HomeworkCourse> data);

    void addData(List<HomeworkCourse> data);

    void setFooterState(int state);
}
