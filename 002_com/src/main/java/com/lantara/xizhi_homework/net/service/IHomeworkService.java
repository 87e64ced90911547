/*
 * Describes the homework REST endpoints for Retrofit, and each one returns an RxJava Observable of
 * ResultData that HomeworkBaseModel schedules and subscribes. Ids travel in three ways. Homework,
 * question and question history ids go in path segments, and method, topic and course-creation ids
 * go in form fields. Answers and error notes are sent as request bodies, and the list call uses
 * query parameters.
 */
package com.lantara.xizhi_homework.net.service;

import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;
import com.lantara.xizhi_homework.data.dto.AnalysisData;
import com.lantara.xizhi_homework.data.dto.AnswerSheetData;
import com.lantara.xizhi_homework.data.dto.AnswerSheetRequestData;
import com.lantara.xizhi_homework.data.dto.MarkErrorData;
import com.lantara.xizhi_homework.data.dto.MethodDto;
import com.lantara.xizhi_homework.data.dto.NoteDto;
import com.lantara.xizhi_homework.data.dto.QuestionData;
import com.lantara.xizhi_homework.data.dto.TopicDto;
import com.lantara.xizhi_homework.data.dto.UserHomeworkPageData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths that begin with a slash resolve against the host root of the Retrofit base URL, while
 * those without one, such as the homework info and without-abandon course paths, resolve relative
 * to the base URL's own path.
 */
public interface IHomeworkService {
    // 获取作业课列表
    @GET("/homework/user_homeworks/")
    public Observable<ResultData<UserHomeworkPageData>> getHomeworkList(
            @Query("page") Integer page, @Query("type") Integer type);

    // 获取作业课 详情
    @GET("homework/user_homeworks/{user_homework_id}/info/")
    public Observable<ResultData<UserHomeworkData>> getHomeworkById(
            @Path("user_homework_id") String id);

    // 获取问题详情
    @GET("/homework/question/{user_homework_id}/{question_id}/")
    public Observable<ResultData<QuestionData>> getQuestionById(
            @Path("user_homework_id") String user_homework_id,
            @Path("question_id") String questionId);

    // 提交练习
    @POST("/homework/question/{user_homework_id}/answer/")
    public Observable<ResultData> submitAnswers(
            @Path("user_homework_id") String id,
            @Body AnswerSheetRequestData answerSheetRequestData
    );

    // 提交试卷
    @POST("/homework/user_homeworks/{user_homework_id}/submit/")
    public Observable<ResultData<AnswerSheetData>> submitAnswerSheet(
            @Path("user_homework_id") String id,
            @Body AnswerSheetRequestData answerSheetRequestData
    );

    // 获取练习的解析
    @GET("/homework/question/{question_history_id}/analysis/")
    public Observable<ResultData<AnalysisData>> getAnalysis(
            @Path("question_history_id") String id
    );

    // 获取错题解析
    @GET("/error-question/questions/{question_id}/analysis")
    public Observable<ResultData<AnalysisData>> getErrorQuestionAnalysis(
        @Path("question_id") String id
    );

    // 标记错因,获取标签
    @GET("/course/note/")
    public Observable<ResultData<List<MarkErrorData>>> getErrorTags();

    // 标记错因,提交
    @POST("/course/note/")
    public Observable<ResultData> submitErrorReason(
            @Body NoteDto noteDto
    );

    @FormUrlEncoded
    @POST("/course/method/")
    public Observable<ResultData<MethodDto>> getMethod(@Field("method_id") String methodId);

    /**
     * Same form-encoded shape as getMethod, with the id sent as topic_id.
     */
    @FormUrlEncoded
    @POST("/course/topic/")
    public Observable<ResultData<TopicDto>> getTopic(@Field("topic_id") String topicId);

    // 开始作业
    @POST("/homework/user_homeworks/{user_homework_id}/start/")
    public Observable<ResultData> startHomework(
            @Path("user_homework_id") String id
    );

    // 获取试卷成绩
    @GET("/homework/user_homeworks/{user_homework_id}/result/")
    public Observable<ResultData<AnswerSheetData>> getAnswerSheetResult(
            @Path("user_homework_id") String id
    );

    /**
     * Sends a recommended course id; courseCreate uses the same field but posts to a different
     * endpoint.
     */
    @FormUrlEncoded
    @POST("/course/create/")
    public Observable<ResultData> createCourse(
            @Field("recommend_course_id") String id
    );

    /**
     * Has no leading slash, so any path prefix in the base URL is kept in front of it.
     */
    @FormUrlEncoded
    @POST("homework_course/create/without-abandon/")
    public Observable<ResultData> courseCreate(
            @Field("recommend_course_id") String id
    );

    /**
     * The form field is question_history_id, so this takes the history id and not a question id.
     */
    @FormUrlEncoded
    @POST("/question_course/create/")
    public Observable<ResultData> questionCourseCreate(
            @Field("question_history_id") String id
    );
}
