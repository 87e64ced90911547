package com.lantara.xizhi_course.dto.request;

/**
 * 答题上传数据的基类
 */
public class CourseQuestionTeachEntity {

}
