/*
 * Exposes the student zone's backend data as RxJava Flowables, with one method per remote call.
 * Each method builds a call on WebServiceFactory.instance from its arguments and hands it to a
 * BaseRepository helper, which produces the returned stream. Calls that send a body serialise a
 * map or an object to JSON with Gson and wrap it in a RequestBody using jsonMediaType from the
 * base class. Only the feedback method skips the helpers: it signs its request with a time-based
 * token and posts it through WebServiceFactory.jiraService.
 */
package com.renvivex.eclass.studentzone.repository

import android.os.Build

import com.google.gson.Gson
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.repository.model.Behavior
import com.renvivex.eclass.studentzone.repository.model.ChapterGrasp
import com.renvivex.eclass.studentzone.repository.model.DayStudyNum
import com.renvivex.eclass.studentzone.repository.model.GradeCourseOutline
import com.renvivex.eclass.studentzone.repository.model.GradeGraspData
import com.renvivex.eclass.studentzone.repository.model.InteractionData
import com.renvivex.eclass.studentzone.repository.model.InteractionRadar
import com.renvivex.eclass.studentzone.repository.model.KnowledgeChartItem
import com.renvivex.eclass.studentzone.repository.model.KnowledgeRelation
import com.renvivex.eclass.studentzone.repository.model.KnowledgesCard
import com.renvivex.eclass.studentzone.repository.model.LeaningStatus
import com.renvivex.eclass.studentzone.repository.model.Maxim
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoDetail
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoWrapData
import com.renvivex.eclass.studentzone.repository.model.RecentCourseWare
import com.renvivex.eclass.studentzone.repository.model.RecentSubjectDetails
import com.renvivex.eclass.studentzone.repository.model.ShareCardsInfo
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter
import com.renvivex.eclass.studentzone.repository.model.SubjectGrasp
import com.renvivex.eclass.studentzone.repository.model.SubjectSituation
import com.renvivex.eclass.studentzone.repository.model.TaskInfo
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.eclass.studentzone.repository.model.WeakKnowledge
import com.renvivex.eclass.studentzone.repository.model.WeeklyRecommend
import com.renvivex.eclass.studentzone.repository.remote.JiraService
import com.renvivex.eclass.studentzone.repository.remote.WebServiceFactory
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeReviewItemVO
import com.renvivex.student.utils.StringUtils
import com.renvivex.eclass.studentzone.myzone.common.utils.StringUtils as CommonStringUtils

import io.reactivex.Flowable

import okhttp3.RequestBody

/**
 * Declares no fields of its own, and every method delegates to the shared service objects from
 * WebServiceFactory.
 */
class ZoneRepository : BaseRepository() {
    companion object {
        /**
         * These are used only by postFeedback. AUTH_ID is sent as a call argument, AUTH_KEY only
         * enters the token hash and is never sent by itself, and PRODUCT fills the productId
         * field.
         */
        const val AUTH_ID = "YOUR_JIRA_AUTH_ID"
        const val AUTH_KEY = "YOUR_JIRA_AUTH_KEY"
        const val PRODUCT = "YOUR_JIRA_PRODUCT_ID"
    }

    fun getMaxim(): Flowable<Maxim> {
        return getNetworkBoundData(WebServiceFactory.instance.getMaxim())
    }

    /**
     * The password is MD5-hashed with StringUtils.getMd5 before the call, so the service receives
     * the hash rather than the typed text.
     */
    fun validPwd(pwd: String): Flowable<String> {
        return getNetworkBoundData(WebServiceFactory.instance.validPwd(StringUtils.getMd5(pwd)))
    }

    /**
     * Both passwords are hashed with the same getMd5 as validPwd and sent as one JSON object with
     * the keys oldPassword and newPassword.
     */
    fun changePwd(oldPwd: String, newPwd: String): Flowable<Any> {
        val map = HashMap<String, String>()
        map["oldPassword"] = StringUtils.getMd5(oldPwd)
        map["newPassword"] = StringUtils.getMd5(newPwd)
        val body = RequestBody.create(jsonMediaType, Gson().toJson(map))

        return getNetworkBoundData(WebServiceFactory.instance.changePwd(body))
    }

    fun getRecentCourseWare(): Flowable<List<RecentCourseWare>> {
        return getNetworkBoundData(WebServiceFactory.instance.getRecentCourseWare())
    }

    /**
     * The whole view object is serialised by Gson as it is, so its field names become the JSON
     * keys the service sees, and renaming a field changes the request.
     */
    fun publishWeakKnowledgeReviewTask(request: WeakKnowledgeReviewItemVO): Flowable<String> {
        val body = RequestBody.create(jsonMediaType, Gson().toJson(request))
        return getNetworkBoundData(WebServiceFactory.instance.publishWeakKnowledgeReviewTask(body))
    }

    /**
     * 获取日状态概览
     */
    fun getLearningStatus(): Flowable<LeaningStatus> {
        return getNetworkBoundData(WebServiceFactory.instance.dailyStatus())
    }

    //获取学情评估
    fun getCareData(): Flowable<Behavior> {
        return getNetworkBoundData(WebServiceFactory.instance.careData())
    }

    /**
     * 获取精品课程
     */
    fun getEnsUrl(ensUid: String): Flowable<RecentCourseWare> {
        return getNetworkBoundData(WebServiceFactory.instance.getEnsUrlWithOldVersionAPI(ensUid))
    }

    /**
     * 获取在线精品课列表
     */
    fun getOnlineVideoList(
        deviceId: String = "",
        page: Int = 0,
        size: Int = 18
    ): Flowable<OnlineVideoWrapData> {
        // With the defaults, the call asks for page 0 with 18 items and an empty deviceId, so
        // callers that want other pages must pass page explicitly.
        return getNetworkBoundData(WebServiceFactory.instance.getVideoList(deviceId, page, size))
    }

    /**
     * 获取在线精品课详情
     */
    fun getOnlineVideoDetail(
        videoId: String
    ): Flowable<OnlineVideoDetail> {
        return getNetworkBoundData(WebServiceFactory.instance.getVideoDetail(videoId))
    }

    //学习记录
    fun getSummeryStudyData(
        beginTime: Long,
        endTime: Long,
        subjectCode: String? = null
    ): Flowable<List<DayStudyNum>> {
        // The time range is forwarded without checks, and subjectCode may be omitted, in which
        // case null is forwarded as it is. The interaction, radar and chapter queries below follow
        // the same pattern.
        return getNetworkBoundData(WebServiceFactory.instance.getStudyStatus(beginTime, endTime, subjectCode))
    }

    fun getInteractionData(beginTime: Long, endTime: Long, subjectCode: String? = null)
            : Flowable<List<InteractionData>> {
        return getNetworkBoundData(WebServiceFactory.instance.getInteractionStatus(beginTime, endTime, subjectCode))
    }

    fun getInteractionRadar(beginTime: Long, endTime: Long, subjectCode: String? = null)
            : Flowable<InteractionRadar> {
        return getNetworkBoundData(WebServiceFactory.instance.getInteractionRadar(beginTime, endTime, subjectCode))
    }

    fun getChapterData(beginTime: Long, endTime: Long, subjectCode: String? = null): Flowable<ChapterGrasp> {
        return getNetworkBoundData(WebServiceFactory.instance.getChapterGrasp(beginTime, endTime, subjectCode))
    }

    fun getSubjectList(): Flowable<List<StudyRecordFilter.Subject>> {
        return getNetworkBoundData(WebServiceFactory.instance.getSubjectList())
    }

    /**
     * 获取当前任务
     */
    fun getTaskTodayNoFinish(): Flowable<List<TaskInfo>> {
        return getNetworkBoundData(WebServiceFactory.instance.getTaskTodayNoFinish())
    }

    /**
     * 获取分享卡片
     */
    fun getShardCard(): Flowable<ShareCardsInfo> {
        // This method and the numbered variants below use getNetworkData rather than the
        // getNetworkBoundData used everywhere else, so any handling that differs between those two
        // helpers applies only to the share cards.
        return getNetworkData(WebServiceFactory.instance.getShareCard())
    }

    fun getShardCard1(): Flowable<ShareCardsInfo> {
        return getNetworkData(WebServiceFactory.instance.getShareCard1())
    }

    fun getShardCard2(): Flowable<ShareCardsInfo> {
        return getNetworkData(WebServiceFactory.instance.getShareCard2())
    }

    fun getShardCard3(): Flowable<ShareCardsInfo> {
        return getNetworkData(WebServiceFactory.instance.getShareCard3())
    }

    fun getShardCard4(): Flowable<ShareCardsInfo> {
        return getNetworkData(WebServiceFactory.instance.getShareCard4())
    }

    fun getShardCard5(): Flowable<ShareCardsInfo> {
        return getNetworkData(WebServiceFactory.instance.getShareCard5())
    }

    //一周时间分配
    fun getStudyTime(beginTime: Long, endTime: Long): Flowable<IntArray> {
        // Returns a raw IntArray rather than a model type, so the meaning of each index is fixed
        // by the service's response.
        return getNetworkBoundData(WebServiceFactory.instance.getStudyTime(beginTime, endTime))
    }

    //每周推荐
    fun getWeeklyRecommend(beginTime: Long, endTime: Long): Flowable<WeeklyRecommend> {
        return getNetworkBoundData(WebServiceFactory.instance.getWeeklyRecommend(beginTime, endTime))
    }

    //学科掌握
    fun getSubjectGrasp(beginTime: Long, endTime: Long): Flowable<GradeGraspData> {
        return getNetworkBoundData(WebServiceFactory.instance.getSubjectGrasp(beginTime, endTime))
    }

    //查询学科详情
    fun getRecentSubjectDetails(beginTime: Long, endTime: Long): Flowable<RecentSubjectDetails> {
        return getNetworkBoundData(WebServiceFactory.instance.getRecentSubjectDetails(beginTime, endTime))
    }

    //查询年级课程大纲
    fun getGradeCourseOutline(subjectCode: String, beginTime: Long, endTime: Long): Flowable<GradeCourseOutline> {
        return getNetworkBoundData(WebServiceFactory.instance.getGradeCourseOutline(subjectCode, beginTime, endTime))
    }

    //查询课程掌握情况
    fun getCourseSituation(subjectCode: String, beginTime: Long, endTime: Long): Flowable<SubjectSituation> {
        return getNetworkBoundData(WebServiceFactory.instance.getCourseSituation(subjectCode, beginTime, endTime))
    }

    ///查询薄弱知识点
    fun getWeakKnowledge(subjectCode: String, beginTime: Long, endTime: Long): Flowable<WeakKnowledge> {
        return getNetworkBoundData(WebServiceFactory.instance.getWeakKnowledge(subjectCode, beginTime, endTime))
    }


    /**
     * 学科知识掌握情况
     */
    fun getKnowledgeChart(beginTime: Long, endTime: Long): Flowable<List<KnowledgeChartItem>> {
        return getNetworkBoundData(WebServiceFactory.instance.getKnowledgeChart(beginTime, endTime))
    }

    /**
     * 知识点关联图
     */
    fun getKnowledgeRelation(beginTime: Long, endTime: Long): Flowable<List<KnowledgeRelation>> {
        return getNetworkBoundData(WebServiceFactory.instance.getKnowledgeRelation(beginTime, endTime))
    }

    /**
     * 获取知识点详情
     */
    fun postKnowledgesId(knowledgeId: String): Flowable<KnowledgesCard> {
        // Despite the post prefix, this delegates to the service's getKnowledgesId and passes the
        // id unchanged.
        return getNetworkBoundData(WebServiceFactory.instance.getKnowledgesId(knowledgeId))
    }

    /**
     * 获取学生信息
     */
    fun getStudentInfo(): Flowable<UserDataInfo> {
        return getNetworkBoundData(WebServiceFactory.instance.getStudentInfo())
    }

    /**
     * Builds a flat string map of feedback fields and posts it along with a JSON content type, a
     * token, the request time and AUTH_ID. The returned Flowable comes straight from the service,
     * without either BaseRepository helper.
     */
    fun postFeedback(feedback: String): Flowable<JiraService.Response<Void>> {
        // One timestamp is read once and used both inside the token hash and as the time argument,
        // so the two always agree within a request.
        val time = System.currentTimeMillis()
        val feedbackParams = HashMap<String, String>()
        // When no user id is cached, the field is sent as an empty string rather than left out.
        feedbackParams["userId"] = UserRepository.getCachedUserId() ?: ""
        feedbackParams["content"] = feedback
        feedbackParams["appId"] = "com.renvivex.eclass.studentzone"
        feedbackParams["version"] = "2.0.12.2338"
        // Describes the device as its model followed by the Android release; for example, model
        // "X1" on release "13" yields "X1 Android 13".
        feedbackParams["platform"] = "${android.os.Build.MODEL} Android ${android.os.Build.VERSION.RELEASE}"
        // Reads the app name from resources through InitContentProvider.getAppContext(), so this
        // relies on that call returning a usable context.
        feedbackParams["appName"] = InitContentProvider.getAppContext().getString(R.string.app_name)
        feedbackParams["type"] = "1"
        feedbackParams["channel"] = "6"
        feedbackParams["productId"] = PRODUCT
        // The title is at most the first ten characters of the feedback. A 16-character message
        // keeps characters 0 to 9, a 5-character message is kept whole, and an empty message gives
        // an empty title without an exception.
        feedbackParams["title"] = feedback.substring(0, if (feedback.length > 10) 10 else feedback.length)
        // The token is the MD5 of "/issue" followed by the time and AUTH_KEY, with the whole text
        // uppercased before hashing and the hash lowercased after. For example, with time
        // 1700000000000 the hashed text begins "/ISSUE1700000000000". Changing either case step or
        // the order of the parts changes the token.
        val token = CommonStringUtils.md5("/issue$time$AUTH_KEY".toUpperCase()).toLowerCase()

        // The arguments are positional (content type, token, time as a string, AUTH_ID, then the
        // field map), so they must stay in postFeedback's parameter order.
        return WebServiceFactory.jiraService.postFeedback(
            "application/json",
            token,
            time.toString(),
            AUTH_ID,
            feedbackParams
        )
    }

}
