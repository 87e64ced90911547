/*
 * Callbacks the summary presenter drives to draw a course summary: a letter-score animation, a
 * pattern with its thoughts and knowledge points, the answered-question history, or a single
 * topic.
 */
package com.lantara.xizhi_course.business.coursesummarises;

import com.lantara.xizhi_course.base.ICourseBaseView;
import com.lantara.xizhi_course.dto.bean.CQTTopicBean;
import com.lantara.xizhi_course.dto.bean.QuestionHistoriesBean;
import com.lantara.xizhi_course.dto.bean.TopicSummaryPatternBean;

import java.util.ArrayList;

/**
 * @Description:课程总结
 */

public interface ICourseSummarisesView extends ICourseBaseView {
    void showScoreAnimation(String score);
    
    void showSummaryPattern(TopicSummaryPatternBean topicSummaryPatternBean);
    
    void showSummaryQuestionHistories(ArrayList<QuestionHistoriesBean> questionHistories);
    
    void showSummaryTopic(CQTTopicBean bean);
}
