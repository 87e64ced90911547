/*
 * Callbacks the presenter uses to drive the question review screen: marking a page as loaded,
 * updating the indicator row, and handing one loaded question to its page.
 */
package com.lantara.xizhi_course.business.questionreview;

import com.lantara.xizhi_course.base.IBaseView;
import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lorvora.xizhi_net.dto.ResultData;

public interface ITopicQuestionReviewView extends IBaseView {
    void setVpDataNum(int totalDataNum, int index);
    void setIndicatorLayout(int index);
    void setNextFragmentData(ResultData<ResultBean<CourseQuestionTeachData>> data, int index);
}
