/*
 * Retrofit endpoint declarations for courses: listing them, loading question history and QA nodes,
 * creating, recovering, suspending and reporting, and uploading teaching steps. Each method
 * returns an RxJava Observable wrapping ResultData, and the HTTP request is issued when that
 * Observable is subscribed to. Suspend, teach and activity uploads come in pairs under
 * homework_course and question_course paths with the same request and response types, so callers
 * choose the path by course kind. GET calls carry @Query or @Path values, form POSTs need
 * @FormUrlEncoded for their @Field values, and teach and activity POSTs send a request object as
 * @Body through the Retrofit instance's converter.
 */
package com.lantara.xizhi_course.net;

import com.lantara.xizhi_course.dto.ResultBean;
import com.lantara.xizhi_course.dto.bean.CQQaHistoryData;
import com.lantara.xizhi_course.dto.bean.CourseTeachActivityBean;
import com.lantara.xizhi_course.dto.data.CourseQuestionTeachData;
import com.lantara.xizhi_course.dto.data.courselist.CourseListPageData;
import com.lantara.xizhi_course.dto.request.CourseQuestionTeach;
import com.lantara.xizhi_course.dto.request.CourseTeachActivity;
import com.lorvora.xizhi_net.dto.NullData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface ICourseService {

    /**
     * COURSE 习题讲解/微课列表
     */
    @GET("homework_course/courses/")
    Observable<ResultData<CourseListPageData>> courseList(@Query("type") int type, @Query("page") int page);


    /**
     * 获取题目还原中需要的数据
     */
    @GET("homework_course/question_histories/")
    Observable<ResultData<ResultBean<CourseQuestionTeachData>>> courseQuestionHistories(@Query("question_history_id") String question_history_id, @Query("homework_course_history_id") String homework_course_history_id, @Query("index") int index, @Query("course_index") int course_index);

    /**
     * 获取题目历史中某个节点的问答数据
     */
    @GET("homework_course/question_histories/{question_history_id}/QA/{node_id}/")
    Observable<ResultData<CQQaHistoryData>> courseQuestionHistoriesQaById(@Path("question_history_id") String question_history_id, @Path("node_id") String node_id);

    /**
     * 从推荐课添加课程
     */
    @FormUrlEncoded
    @POST("homework_course/create/without-abandon/")
    Observable<ResultData<ResultBean<NullData>>> createCourseByCourseId(@Field("recommend_course_id") String recommend_course_id);

    /**
     * 从题目历史添加一门新活力课
     */
    @FormUrlEncoded
    @POST("question_course/create/")
    Observable<ResultData<ResultBean<NullData>>> createCourseByQuestionHistoryId(@Field("question_history_id") String question_history_id);

    /**
     * 根据题目id添加一门新活力课
     */
    @FormUrlEncoded
    @POST("question_course/question/create/")
    Observable<ResultData<ResultBean<NullData>>> createCourseByQuestionId(@Field("question_id") String question_id);

    /**
     * 恢复课程
     */
    @FormUrlEncoded
    @POST("homework_course/recover/")
    Observable<ResultData> recoverCourse(@Field("homework_course_id") String homework_course_id);

    /**
     * 获取课程报告
     */
    @GET("homework_course/{homework_course_history_id}/report/")
    Observable<ResultData<ResultBean<CourseQuestionTeachData>>> homeworkCourseHistoryIdReport(@Path("homework_course_history_id") String homework_course_id, @Query("index") int index);

    /**
     * 暂停习题讲解课程
     */
    @FormUrlEncoded
    @POST("homework_course/suspend/")
    Observable<ResultData<NullData>> homeworkCourseSuspend(@Field("end_status") int end_status);

    /**
     * 暂停实战练习课程
     */
    @FormUrlEncoded
    @POST("question_course/suspend/")
    Observable<ResultData<NullData>> questionCourseSuspend(@Field("end_status") int end_status);

    /**
     * 活力课程 习题讲解的 post 开始答题中的动作上传
     */
    @POST("homework_course/question/teach/")
    Observable<ResultData<ResultBean<CourseQuestionTeachData>>> homeworkCourseQuestionTeach(@Body CourseQuestionTeach courseQuestionTeach);

    /**
     * 活力课程 实战练习的 post 开始答题中的动作上传
     */
    @POST("question_course/teach/")
    Observable<ResultData<ResultBean<CourseQuestionTeachData>>> questionCourseQuestionTeach(@Body CourseQuestionTeach courseQuestionTeach);



    /**
     * 习题讲解 环节动作上传
     */
    @POST("homework_course/teach/activity/")
    Observable<ResultData<CourseTeachActivityBean>> homeworkCourseTeachActivity(@Body CourseTeachActivity bean);


    /**
     * 实战练习 环节动作上传
     */
    @POST("question_course/activity/")
    Observable<ResultData<CourseTeachActivityBean>> questionCourseActivity(@Body CourseTeachActivity bean);

}
