/*
 * Groups four demo text holders: course, homework, summary and topic.
 */
package com.lantara.xizhi_common.bean

data class GuideData(
    val course_demo: CourseDemo,
    val homework_demo: HomeworkDemo,
    val summary_demo: SummaryDemo,
    val topic_demo: TopicDemo
)
