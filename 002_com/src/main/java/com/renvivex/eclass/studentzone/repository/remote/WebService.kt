/*
 * Declares the Retrofit description of the student-side REST API, where each abstract method maps
 * one HTTP verb and path to a call whose parameters fill path segments, query strings, headers or
 * a raw request body. Every call returns a Flowable of the nested Response envelope, so nothing
 * reaches the network until a caller subscribes. Paths group by service prefix (resource,
 * teaching, course, statistics, security). The exam methods near the end form a sequence: cache
 * answers, reload them, check answers, then commit. Callers read isSuccessful on the envelope and
 * then take data, which may still be null.
 */
package com.renvivex.eclass.studentzone.repository.remote

import com.renvivex.eclass.libexam.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.repository.model.Behavior
import com.renvivex.eclass.studentzone.repository.model.ChapterGrasp
import com.renvivex.eclass.studentzone.repository.model.CommitStartModel
import com.renvivex.eclass.studentzone.repository.model.DayStudyNum
import com.renvivex.eclass.studentzone.repository.model.DreamRecord
import com.renvivex.eclass.studentzone.repository.model.EnsModel
import com.renvivex.eclass.studentzone.repository.model.ExamAnswer
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatisticModel
import com.renvivex.eclass.studentzone.repository.model.GradeCourseOutline
import com.renvivex.eclass.studentzone.repository.model.GradeGraspData
import com.renvivex.eclass.studentzone.repository.model.GroupEnResModel
import com.renvivex.eclass.studentzone.repository.model.GroupReportModel
import com.renvivex.eclass.studentzone.repository.model.InteractionData
import com.renvivex.eclass.studentzone.repository.model.InteractionRadar
import com.renvivex.eclass.studentzone.repository.model.KnowledgeChartItem
import com.renvivex.eclass.studentzone.repository.model.KnowledgeRelation
import com.renvivex.eclass.studentzone.repository.model.KnowledgesCard
import com.renvivex.eclass.studentzone.repository.model.LeaningStatus
import com.renvivex.eclass.studentzone.repository.model.LimitedTask
import com.renvivex.eclass.studentzone.repository.model.LimitedTimeLeft
import com.renvivex.eclass.studentzone.repository.model.MaterialLink
import com.renvivex.eclass.studentzone.repository.model.Maxim
import com.renvivex.eclass.studentzone.repository.model.Notification
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoDetail
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoWrapData
import com.renvivex.eclass.studentzone.repository.model.QueryModel
import com.renvivex.eclass.studentzone.repository.model.RecentCourseWare
import com.renvivex.eclass.studentzone.repository.model.RecentSubjectDetails
import com.renvivex.eclass.studentzone.repository.model.RecommendWrapModel
import com.renvivex.eclass.studentzone.repository.model.ShareCardsInfo
import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter
import com.renvivex.eclass.studentzone.repository.model.SubjectData
import com.renvivex.eclass.studentzone.repository.model.SubjectGrasp
import com.renvivex.eclass.studentzone.repository.model.SubjectSituation
import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.repository.model.TaskDetail
import com.renvivex.eclass.studentzone.repository.model.TaskFilter
import com.renvivex.eclass.studentzone.repository.model.TaskInfo
import com.renvivex.eclass.studentzone.repository.model.TaskInteractionModel
import com.renvivex.eclass.studentzone.repository.model.TaskSummaryModel
import com.renvivex.eclass.studentzone.repository.model.TaskWrapData
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.eclass.studentzone.repository.model.WeakKnowledge
import com.renvivex.eclass.studentzone.repository.model.WeeklyRecommend
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsBook
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsChapter
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionCapsuleModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionEnThumbModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionStatusModel
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionSummery
import com.renvivex.eclass.studentzone.repository.model.collection.CollectionWrapModel
import com.renvivex.eclass.studentzone.repository.model.task.QuestionAnalyseDetail
import com.renvivex.eclass.studentzone.repository.model.task.UnReadMsgModel
import com.renvivex.eclass.studentzone.repository.model.task.UploadPolicyModel

import io.reactivex.Flowable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Flowable return types only work when the Retrofit instance has an RxJava call adapter, and the
 * envelope type only works with a converter that can fill its code, msg and data fields. A leading
 * slash in a path makes Retrofit resolve it from the host root and drop any path part of the base
 * URL.
 */
interface WebService{

    @GET("/api/resource/v1/knowledges/{uid}/card")
    fun getKnowledgesId(@Path(value="uid") uid: String):Flowable<Response<KnowledgesCard>>

    /**
     * This uses the teaching courseware path, while getEnsUrl further down uses the course tasks
     * path. Both can serve as a source for courseware links.
     */
    @GET("/api/teaching/v1/courseware/{id}")
    fun getEnsUrlWithOldVersionAPI(@Path(value =  "id") id: String):Flowable<Response<RecentCourseWare>>

    /**
     * This path has no leading slash, so Retrofit appends it to the base URL's own path rather
     * than to the host root. It matches the slash-prefixed paths only when the base URL has no
     * path beyond the host.
     */
    @GET("api/resource/v1/maxims")
    fun getMaxim(): Flowable<Response<Maxim>>

    /**
     * This is relative like getMaxim, so the same base-URL rule applies to every wrong-question
     * path without a leading slash.
     */
    @GET("api/teaching/v1/wrong/questions/books")
    fun getWrongQuestionsBooks(): Flowable<Response<List<WrongQuestionsBook>>>

    /**
     * questionType is a non-null Int, so it is always sent, for example questionType=2 gives
     * ?questionType=2.
     */
    @GET("api/teaching/v1/wrong/questions/chapters")
    fun getWrongQuestionsChapters(@Query("questionType") questionType: Int): Flowable<Response<List<WrongQuestionsChapter>>>

    /**
     * Retrofit omits a query parameter whose value is null, so any nullable filter left null is
     * not sent, while page and size are always sent. For example, bookId="b1" and all other
     * filters null with page=1 and size=10 gives ?bookId=b1&page=1&size=10.
     */
    @GET("api/teaching/v1/wrong/questions")
    fun getWrongQuestions(@Query("bookId") bookId: String?,
                          @Query("chapterId") chapterId: String?,
                          @Query("graspType") graspType: Int?,
                          @Query("flagType") flagType: Int?,
                          @Query("questionTypes") questionTypes: String?,
                          @Query("page") page: Int, @Query("size") size: Int): Flowable<Response<WrongQuestions>>

    /**
     * This follows the same null-omission rule as getWrongQuestions but has no graspType or
     * questionTypes filter.
     */
    @GET("api/teaching/v1/superior/questions")
    fun getSuperiorQuestions(@Query("bookId") bookId: String?,
                          @Query("chapterId") chapterId: String?,
                          @Query("flagType") flagType: Int?,
                          @Query("page") page: Int, @Query("size") size: Int): Flowable<Response<SuperiorQuestions>>

    /**
     * The result type is Any, so the shape of data is not fixed here and callers can only rely on
     * code and msg.
     */
    @DELETE("/api/teaching/v1/wrong/questions/{questionId}")
    fun deleteQuestion(@Path("questionId") questionId: String) : Flowable<Response<Any>>

    /**
     * This returns the same chapter type as getSmartReviewAllChapters. The two differ only in the
     * path segment, lately versus history. bookId may be null and is then dropped, while
     * graspStatus is always sent.
     */
    @GET("/api/teaching/v1/wrong/questions/lately/chapters")
    fun getSmartReviewChapters(@Query("bookId") bookId: String?, @Query("graspStatus")graspStatus: Int): Flowable<Response<List<SmartReviewChapter>>>

    @GET("/api/teaching/v1/wrong/questions/history/chapters")
    fun getSmartReviewAllChapters(@Query("bookId") bookId: String?, @Query("graspStatus")graspStatus: Int): Flowable<Response<List<SmartReviewChapter>>>

    /**
     * The caller builds the RequestBody with its content type and serialization, because Retrofit
     * passes a raw okhttp RequestBody through unchanged. This one posts to the course service,
     * while publishSmartReviewTask posts to the teaching service.
     */
    @POST("/api/course/v1/coursePacket/publishTask/weakKnowledgeQuestion")
    fun publishWeakKnowledgeReviewTask(@Body body: RequestBody): Flowable<Response<String>>

    @POST("/api/teaching/v1/coursePacket/publishTask/wrongQuestion")
    fun publishSmartReviewTask(@Body body: RequestBody): Flowable<Response<String>>

    @GET("/api/resource/v1/questions/{uid}/analysis")
    fun getAssistantAnalysis(@Path("uid") uid: String): Flowable<Response<QuestionAnalyseDetail>>

    @GET("/api/course/v1/tasks/questions/types")
    fun getQuestionsTypes(@Query("parentUid")parentUid: String): Flowable<Response<List<WrongAnswerReason>>>

    /**
     * With Void as the data type, data can only ever be null, so success is judged from code
     * alone.
     */
    @POST("/api/teaching/v1/wrong/questions/changeMark")
    fun commitErrorReason(@Body body: RequestBody): Flowable<Response<Void>>

    @PUT("/api/teaching/v1/wrong/questions/{questionId}/status")
    fun updateQuestionStatus(@Path("questionId") questionId: String): Flowable<Response<Any>>

    @POST("/api/teaching/v1/wrong/questions/redo")
    fun commitRedoAnswer(@Body body: RequestBody): Flowable<Response<Void>>

    @GET("/api/resource/v1/student/collection/{uid}/link")
    fun getCollectionDetail(@Path("uid") uid: String) : Flowable<Response<MaterialLink>>

    @DELETE("/api/resource/v1/student/collection/{uid}")
    fun delCollectionStatus(@Path("uid")uid:String): Flowable<Response<Boolean>>

    /**
     * Both ids are non-null and always sent. The other collection calls key on a single uid
     * instead.
     */
    @GET("/api/resource/v1/student/collection/check/exists")
    fun getCollectionStatus(
        @Query("sourceId")sourceId:String,
        @Query("resourceId")resourceId:String
    ): Flowable<Response<CollectionStatusModel>>

    /**
     * The capsule, material and en collection setters share the same reply type and differ only in
     * the path suffix. The body format for each is defined by the caller.
     */
    @POST("/api/resource/v1/student/collection/capsule")
    fun setCapsuleCollectionStatus(@Body body: RequestBody): Flowable<Response<CollectionStatusModel>>

    @POST("/api/resource/v1/student/collection/material")
    fun setCollectionStatus(@Body body: RequestBody): Flowable<Response<CollectionStatusModel>>

    @POST("/api/resource/v1/student/collection/en")
    fun setEnCollectionStatus(@Body body: RequestBody): Flowable<Response<CollectionStatusModel>>

    /**
     * The type is sent as a plain integer query value alongside the task uid in the path.
     */
    @GET("/api/course/v1/tasks/{uid}/resource/url")
    fun getCapsuleUrl(@Path("uid") uid: String, @Query("type")type:Int): Flowable<Response<EnsModel>>

    @GET("/api/course/v1/tasks/material/{uid}/link")
    fun getMaterialLink(@Path("uid") uid: String): Flowable<Response<MaterialLink>>

    @GET("/api/course/v1/tasks/{taskId}/student")
    fun getTaskDetail(@Path("taskId") taskId: String): Flowable<Response<TaskDetail>>

    @GET("/api/course/v1/questions/{questionId}/students/remark")
    fun getTeacherRemark(@Path("questionId") questionId: String): Flowable<Response<TeacherRemark>>

    @GET("/api/statistics/v1/students/subjects")
    fun getSubjectList(): Flowable<Response<List<StudyRecordFilter.Subject>>>

    @GET("/api/teaching/v1/specialDate/record")
    fun getDreamRecord(): Flowable<Response<DreamRecord>>

    @POST("/api/teaching/v1/specialDate/record")
    fun uploadDreamRecord(@Body body: RequestBody): Flowable<Response<Void>>

    @GET("/api/resource/v1/student/collection/capsule/detail")
    fun getCollectionCapsuleDetail(@Query("uid") uid: String) : Flowable<Response<CollectionCapsuleModel>>

    @GET("/api/resource/v1/student/collection/en/detail")
    fun getCollectionENDetail(@Query("uid") uid: String) : Flowable<Response<CollectionEnThumbModel>>

    @POST("/api/resource/v1/student/collection/query")
    fun getCollectionList(@Body body: RequestBody) : Flowable<Response<CollectionWrapModel>>

    @POST("/api/resource/v1/student/collection/type/detail")
    fun getCollectionSummery(@Body body: RequestBody) : Flowable<Response<List<CollectionSummery>>>

    @GET("/api/course/v1/tasks/{taskId}/questions")
    fun getExamDetail(@Path("taskId") taskId: String): Flowable<Response<ExamDetail>>

    @GET("/api/course/v1/tasks/{taskId}/answers/questions/knowledge")
    fun getExerciseStatistics(@Path("taskId") taskId: String): Flowable<Response<List<ExerciseStatisticModel>>>

    /**
     * Every map entry becomes a request header on this call only, alongside any headers that
     * interceptors on the client add.
     */
    @GET("/api/resource/v1/en/cooperation/{courseId}/accessCode")
    fun getGroupEN(@Path("courseId") courseId: String, @HeaderMap headers:  Map<String, String>) : Flowable<Response<GroupEnResModel>>

    /**
     * Kotlin callers that omit type get userType=student. The value is non-null, so it is always
     * present in the query.
     */
    @GET("/api/course/v1/tasks/{taskId}/cooperation/report")
    fun getGroupReport(@Path("taskId") taskId: String, @Query("userType")type:String = "student") : Flowable<Response<GroupReportModel>>

    /**
     * preview is always sent, as false unless the caller passes true, because a Boolean query
     * value is written with toString.
     */
    @GET("/api/course/v1/tasks/{uid}/en")
    fun getEnsUrl(@Path("uid") uid: String, @Query("preview")preview:Boolean = false): Flowable<Response<EnsModel>>

    /**
     * With the default, the query is complete=false, so omitting the argument does not mean no
     * filter.
     */
    @GET("/api/course/v1/tasks/student/today")
    fun getTaskTodayNoFinish(@Query("complete")complete: Boolean = false): Flowable<Response<List<TaskInfo>>>

    /**
     * The three string filters are required, while soluteStatus defaults to null and is then left
     * out, and size defaults to 20. How multiple codes are packed into one string is up to the
     * caller.
     */
    @GET("/api/course/v1/tasks/student")
    fun getTask(@Query("page") page: Int,
                @Query("subjectCodes") subjectCodes: String,
                @Query("completes") completes: String,
                @Query("types") types: String,
                @Query("size") size: Int = 20,
                @Query("soluteStatus") soluteStatus: String? = null
    ): Flowable<Response<TaskWrapData>>

    @GET("/api/course/v1/message/learning")
    fun dailyStatus(): Flowable<Response<LeaningStatus>>

    /**
     * Many statistics calls take a beginTime and endTime pair as Long values sent verbatim. The
     * unit and range must match what callers compute, since nothing here converts them.
     */
    @GET("/api/statistics/v1/students/subject/overview/grasp")
    fun getSubjectGrasp(
            @Query("beginTime") beginTime: Long,
            @Query("endTime") endTime: Long
    ): Flowable<Response<GradeGraspData>>

    @GET("/api/statistics/v1/students/subject/outline")
    fun getGradeCourseOutline(
        @Query("subjectCode") subjectCode: String,
        @Query("beginTime") beginTime: Long,
        @Query("endTime") endTime: Long
    ): Flowable<Response<GradeCourseOutline>>

    @GET("/api/statistics/v1/students/subject/overview/grasp/recent")
    fun getRecentSubjectDetails(
            @Query("beginTime") beginTime: Long,
            @Query("endTime") endTime: Long
    ): Flowable<Response<RecentSubjectDetails>>

    @GET("/api/statistics/v1/students/subject/knowledgeGrasp")
    fun getWeakKnowledge(
            @Query("subjectCode") subjectCode: String,
            @Query("beginTime") beginTime: Long,
            @Query("endTime") endTime: Long
    ): Flowable<Response<WeakKnowledge>>

    /**
     * subjectCode defaults to null, so calling with only the time range queries without a subject
     * filter.
     */
    @GET("/api/statistics/v1/students/learn/studyNum")
    fun getStudyStatus(
        @Query("beginTime") beginTime: Long,
        @Query("endTime") endTime: Long,
        @Query("subjectCode") subjectCode: String?=null
    ): Flowable<Response<List<DayStudyNum>>>

    @GET("/api/statistics/v1/students/interaction/record")
    fun getInteractionStatus(
        @Query("beginTime") beginTime: Long,
        @Query("endTime") endTime: Long,
        @Query("subjectCode") subjectCode: String?=null
    ): Flowable<Response<List<InteractionData>>>

    @GET("/api/statistics/v1/students/interaction/study")
    fun getInteractionRadar(
        @Query("beginTime") beginTime: Long,
        @Query("endTime") endTime: Long,
        @Query("subjectCode") subjectCode: String?=null
    ): Flowable<Response<InteractionRadar>>

    @GET("/api/statistics/v1/students/subject/situation")
    fun getCourseSituation(
        @Query("subjectCode") subjectCode: String,
        @Query("beginTime") beginTime: Long,
        @Query("endTime") endTime: Long
    ): Flowable<Response<SubjectSituation>>

    /**
     * The school id is placed in the path and the reply is a bare string in data.
     */
    @GET("/api/teaching/v1/school/server/{schoolId}/ip")
    fun getSchoolBasedIP(@Path("schoolId") schoolId: String): Flowable<Response<String>>

    @GET("/api/course/v1/tasks/student/review")
    fun getLastUnfinishedTask(): Flowable<Response<String>>

    @GET("/api/security/v1/students/info")
    fun getStudentInfo(): Flowable<Response<UserDataInfo>>

    /**
     * The task id goes in the path and the recommendation flag data goes in the caller-built body.
     */
    @POST("/api/course/v1/tasks/{taskId}/sign/praise")
    fun updateRecommendStatus(@Path("taskId") taskId: String, @Body body: RequestBody): Flowable<Response<Void>>

    @POST("/api/course/v1/tasks/material/records")
    fun setMaterialUsedTime(@Body body: RequestBody): Flowable<Response<Void>>

    @GET("/api/course/v1/tasks/student/check/limited")
    fun checkLimitedTask() : Flowable<Response<LimitedTask>>

    @GET("/api/teaching/v1/notices/new")
    fun getNewNotices(): Flowable<Response<List<Notification>>>

    /**
     * size defaults to 10. offset defaults to null and is then omitted, so a call with no
     * arguments sends ?size=10 only.
     */
    @GET("/api/teaching/v1/notices/read")
    fun getReadNotices(@Query("size") size: Int = 10,
                       @Query("offset") offset: Long?= null): Flowable<Response<List<Notification>>>

    @GET("/api/course/v1/tasks/student/filter")
    fun getTaskFilter(): Flowable<Response<TaskFilter>>

    @GET("/api/security/v1/subjects/map")
    fun getSubjectData(): Flowable<Response<List<SubjectData.Item>>>

    @GET("/api/teaching/v1/class/performances/weekly/statistics")
    fun careData(): Flowable<Response<Behavior>>

    @GET("/api/security/v1/users/password/match/{password}")
    fun validPwd(@Path("password") password: String): Flowable<Response<String>>

    @GET("/api/teaching/v1/courseware")
    fun getRecentCourseWare(): Flowable<Response<List<RecentCourseWare>>>

    /**
     * The trailing comma after endTime is allowed Kotlin syntax and adds no parameter.
     */
    @GET("/api/statistics/v1/students/performance/star")
    fun getWeeklyRecommend(@Query("beginTime") beginTime: Long,
                           @Query("endTime") endTime: Long,
    ): Flowable<Response<WeeklyRecommend>>

    /**
     * A null taskBatchId drops the query entirely instead of sending an empty value.
     */
    @GET("/api/course/v1/task/status/unread/action/all")
    fun getUnreadMsg(@Query("taskBatchId") taskBatchId: String?): Flowable<Response<UnReadMsgModel>>

    @GET("/api/course/v1/tasks/student/{taskId}")
    fun getTaskSummery(@Path("taskId") taskId: String?): Flowable<Response<TaskSummaryModel>>

    @GET("/api/course/v1/tasks/{taskId}/student/interact")
    fun getTaskInteractionInfo(@Path("taskId") taskId: String?): Flowable<Response<TaskInteractionModel>>

    @POST("/api/course/v1/comment")
    fun commitQueryQuestion(@Body body: RequestBody): Flowable<Response<Void>>

    /**
     * This is a query sent as POST, so the filter travels in the body rather than in query
     * parameters.
     */
    @POST("/api/course/v1/comment/query")
    fun getQueryQuestion(@Body body: RequestBody): Flowable<Response<List<QueryModel>>>

    @GET("/api/statistics/v1/knowledges/graph/student")
    fun getKnowledgeChart(
            @Query("beginTime") beginTime: Long,
            @Query("endTime") endTime: Long
    ): Flowable<Response<List<KnowledgeChartItem>>>

    @GET("/api/statistics/v1/knowledges/graph/relation")
    fun getKnowledgeRelation(
            @Query("beginTime") beginTime: Long,
            @Query("endTime") endTime: Long
    ): Flowable<Response<List<KnowledgeRelation>>>

    @GET("/api/statistics/v1/students/learn/chapterGrasp")
    fun getChapterGrasp(
            @Query("beginTime") beginTime: Long,
            @Query("endTime") endTime: Long,
            @Query("subjectCode") subjectCode: String? =null
    ): Flowable<Response<ChapterGrasp>>

    /**
     * data is decoded straight into an IntArray, so the reply payload must be a JSON number array.
     */
    @GET("/api/statistics/v1/students/performance/studyTime")
    fun getStudyTime(
            @Query("beginTime") beginTime: Long,
            @Query("endTime") endTime: Long
    ): Flowable<Response<IntArray>>

    /**
     * The six share-card calls return the same type and differ only by path suffix. Adding a
     * variant means adding another method like these.
     */
    @GET("/api/statistics/v1/students/share/card")
    fun getShareCard(): Flowable<Response<ShareCardsInfo>>

    @GET("/api/statistics/v1/students/share/card1")
    fun getShareCard1(): Flowable<Response<ShareCardsInfo>>

    @GET("/api/statistics/v1/students/share/card2")
    fun getShareCard2(): Flowable<Response<ShareCardsInfo>>

    @GET("/api/statistics/v1/students/share/card3")
    fun getShareCard3(): Flowable<Response<ShareCardsInfo>>

    @GET("/api/statistics/v1/students/share/card4")
    fun getShareCard4(): Flowable<Response<ShareCardsInfo>>

    @GET("/api/statistics/v1/students/share/card5")
    fun getShareCard5(): Flowable<Response<ShareCardsInfo>>

    /**
     * The trailing comma after body is allowed Kotlin syntax. The password payload is built by the
     * caller into the PUT body.
     */
    @PUT("/api/security/v1/users/password/change")
    fun changePwd(@Body body: RequestBody,): Flowable<Response<Any>>

    @GET("/api/course/v1/tasks/{taskId}/base")
    fun getExerciseReportBaseInfo(@Path("taskId") taskId: String) : Flowable<Response<ExerciseReportBaseInfo>>

    /**
     * This returns per-item details for a task, while getExerciseReportBaseInfo above returns the
     * summary for the same task id.
     */
    @GET("/api/course/v1/tasks/{taskId}/answers/details")
    fun getExerciseResultDetail(@Path("taskId") taskId: String) : Flowable<Response<List<ExerciseItemDetail>>>

    // GET 已缓存的答案
    @GET("/api/course/v1/tasks/questions/cache/answer")
    fun getCachedExamAnswer(@Query("taskId") taskId: String) : Flowable<Response<ExamAnswer>>

    // POST 缓存答案
    @POST("/api/course/v1/tasks/questions/cache/answer")
    fun cacheExamAnswer(@Body body: RequestBody) : Flowable<Response<Unit>>

    // GET 提交前校验答案
    @GET("/api/course/v1/tasks/{taskId}/answers")
    fun getAnswerCorrectResult(@Path("taskId") taskId: String) : Flowable<Response<List<AnswerCorrectResult>>>

    // POST 提交答案，返回实体为 CommitStartModel
    @POST("/api/course/v1/tasks/{taskId}/questions/complete")
    fun commitExamAnswer(@Path("taskId") taskId: String) : Flowable<Response<CommitStartModel>>

    /**
     * This PUT has no declared body, so an empty body is sent and only the task id in the path
     * distinguishes the request.
     */
    @PUT("/api/course/v1/tasks/{taskId}/status")
    fun updateExamStatus(@Path("taskId") taskId: String) : Flowable<Response<Void>>

    /**
     * The remaining time for a limited task is fetched per task, whereas checkLimitedTask takes no
     * id.
     */
    @GET("/api/course/v1/tasks/{taskId}/student/limited/time")
    fun getTimeLeft(@Path("taskId") taskId: String) : Flowable<Response<LimitedTimeLeft>>

    @GET("/api/resource/v1/file/upload/policy")
    fun getUploadPolicy() : Flowable<Response<UploadPolicyModel>>

    /**
     * Both ids are required path segments, and each is URL-encoded separately.
     */
    @GET("/api/course/v1/tasks/{taskId}/questions/{questionId}/recommend")
    fun getRecommendStatus(
        @Path("taskId") taskId: String,
        @Path("questionId") questionId: String
    ): Flowable<Response<RecommendWrapModel>>

    /**
     * All three values are required, so every page request carries the device id.
     */
    @GET("/api/teaching/v1/live/videos")
    fun getVideoList(
        @Query("deviceId") deviceId: String,
        @Query("page")page: Int,
        @Query("size")size: Int,
    ): Flowable<Response<OnlineVideoWrapData>>

    @GET("/api/teaching/v1/live/videos/{videoId}")
    fun getVideoDetail(
        @Path("videoId") videoId: String
    ): Flowable<Response<OnlineVideoDetail>>

    /**
     * This POST declares no body, so Retrofit sends an empty one. The same holds for the two
     * comment status calls and markReadRecommendAnswer below.
     */
    @POST("/api/teaching/v1/notices/read")
    fun markNotificationsAsRead(): Flowable<Response<Void>>

    /**
     * markQuerySolved and markQueryUnSolved share the uid path and differ only in the final status
     * segment.
     */
    @POST("/api/course/v1/comment/{uid}/status/to/resolved")
    fun markQuerySolved(@Path("uid") uid: String): Flowable<Response<Void>>

    @POST("/api/course/v1/comment/{uid}/status/to/unsolved")
    fun markQueryUnSolved(@Path("uid") uid: String): Flowable<Response<Void>>

    @POST("/api/course/v1/tasks/{taskId}/recommend/read/{recordId}")
    fun markReadRecommendAnswer(
        @Path("taskId") taskId: String,
        @Path("recordId") recordId: String
    ): Flowable<Response<Void>>

    /**
     * The batch of items to mark is supplied entirely in the body. There are no path or query
     * values.
     */
    @PUT("/api/course/v1/task/status/mark/action/read")
    fun putTaskRead(@Body body: RequestBody): Flowable<Response<Void>>

    /**
     * Every method here resolves to this nested class rather than retrofit2.Response, so the HTTP
     * status is not visible to callers. With Retrofit's RxJava adapter, a non-2xx status arrives
     * as an error signal, while a 2xx reply carrying a non-zero code arrives as a normal item. The
     * constructor defaults mean an instance built without arguments has code -1, an empty msg and
     * null data.
     */
    class Response<T> constructor(val code: Int = -1, val msg: String = "", val data: T? = null) {

        // Only code 0 counts as success, so -1 and every other value, for example 401, report
        // false. A successful reply can still carry null data.
        val isSuccessful
            get() = code == 0
    }

}
