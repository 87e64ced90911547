/*
 * Backs the student-zone screens by loading study statistics, course wares, videos, share cards
 * and account actions from ZoneRepository and handing the UI either LiveData or callbacks.
 * Filtered loads take their subject and period from the studyDataFilter value, while the
 * per-subject query methods read the periodType and periodRange fields set through setPeriodType
 * and setPeriodRange. Each load fetches a repository Flowable, usually maps it through
 * ZoneTransformer, switches to the main thread and publishes a RepositoryData loading, success or
 * error state into a field that the UI reads through its getter. Some methods instead return a
 * fresh LiveData for every call, and the password methods rely on setPassword being called before
 * changePwd.
 */
package com.renvivex.eclass.studentzone.myzone.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.res.Resources

import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.myzone.InitContentProvider
import com.renvivex.eclass.studentzone.myzone.R
import com.renvivex.eclass.studentzone.repository.ZoneRepository
import com.renvivex.eclass.studentzone.myzone.vo.task.StudyTask
import com.renvivex.eclass.studentzone.myzone.vo.zone.ChapterGraspVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.GradeCourseOutlineVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.GradeGraspVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.InteractionRadarVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.InteractionVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.LearningChartVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.LearningStatusVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.RecentCourseWareVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.StudyDataFilterVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.SubjectGraspVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.SubjectSituationVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeReviewItemVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeakKnowledgeVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeeklyPerformanceVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.WeeklyStudyTimeVO
import com.renvivex.eclass.studentzone.myzone.vo.zone.ZoneTransformer
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.model.Behavior
import com.renvivex.eclass.studentzone.repository.model.GradeCourseOutline
import com.renvivex.eclass.studentzone.repository.model.Maxim
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoDetail
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoWrapData
import com.renvivex.eclass.studentzone.repository.model.RecentCourseWare
import com.renvivex.eclass.studentzone.repository.model.ShareCardsInfo
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.eclass.studentzone.repository.model.WeeklyRecommend
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.utils.SubjectHelper

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function5
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Calendar

/**
 * Holds per-screen state across configuration changes; every repository subscription is started
 * here and is not disposed by this class.
 */
class ZoneViewModel : ViewModel() {

    companion object

    /**
     * 切换用户密码
     */
    private var verifiedPassword: String? = null
    /**
     * Index chosen through setPeriodType: 0 current week, 1 previous week, 2 current month, 3
     * semester; 4 and above keep whatever range was last given to setPeriodRange, and
     * getWeeklyOutlineTitle then prints that range as dates.
     */
    private var periodType: Int = 0
    /**
     * Two-element range where [0] is the start and [1] the end in epoch milliseconds; per-subject
     * queries pass these two values straight to the repository as start and end.
     */
    private var periodRange: Array<Long> = SystemUtil.getCurrentWeekRange()

    private val repository: ZoneRepository = ZoneRepository()
    private val transformer: ZoneTransformer = ZoneTransformer()
    /**
     * Empty until getCurrentUser succeeds, so reading it earlier yields an empty code.
     */
    private var stageCode: String = ""

    private val recentCourseWares: MutableLiveData<RepositoryData<List<RecentCourseWareVO>>> = MutableLiveData()
    private val maxim: MutableLiveData<RepositoryData<Maxim>> = MutableLiveData()
    private val learningStatus: MutableLiveData<RepositoryData<LearningStatusVO>> = MutableLiveData()
    private val behavior: MutableLiveData<RepositoryData<Behavior>> = MutableLiveData()
    private val studyTask: MutableLiveData<RepositoryData<StudyTask>> = MutableLiveData()
    private val subjectGrasp: MutableLiveData<RepositoryData<SubjectGraspVO>> = MutableLiveData()

    private val interactionRadarHistory: MutableLiveData<RepositoryData<InteractionRadarVO>> = MutableLiveData()
    private val learningChartHistory: MutableLiveData<RepositoryData<LearningChartVO>> = MutableLiveData()
    private val periodFilterList: MutableLiveData<RepositoryData<StudyRecordFilter>> = MutableLiveData()
    private val filterList: MutableLiveData<RepositoryData<StudyRecordFilter>> = MutableLiveData()
    /**
     * Starts with a default filter object so the filtered loads see a non-null value; setSubject
     * mutates this object in place instead of posting a new one.
     */
    private val studyDataFilter: MutableLiveData<StudyDataFilterVO> = MutableLiveData<StudyDataFilterVO>().apply { value = StudyDataFilterVO() }
    private val flag: MutableLiveData<Boolean> = MutableLiveData()
    private val shareCards: MutableLiveData<ShareCardsInfo> = MutableLiveData()

    private val currentLearningChart: MutableLiveData<RepositoryData<LearningChartVO>> = MutableLiveData()
    private val chapterGrasp: MutableLiveData<RepositoryData<ChapterGraspVO>> = MutableLiveData()
    private val interaction: MutableLiveData<RepositoryData<InteractionVO>> = MutableLiveData()
    private val currentInteractionRadar: MutableLiveData<RepositoryData<InteractionRadarVO>> = MutableLiveData()
    private val weeklyStudyTime: MutableLiveData<RepositoryData<WeeklyStudyTimeVO>> = MutableLiveData()
    private val weeklyPerformance: MutableLiveData<RepositoryData<WeeklyPerformanceVO>> = MutableLiveData()
    private val gradeGrasp: MutableLiveData<RepositoryData<GradeGraspVO>> = MutableLiveData()
    private val gradeCourseOutline: MutableLiveData<RepositoryData<GradeCourseOutlineVO>> = MutableLiveData()

    /**
     * Does not touch periodType, so a later setPeriodType with 0 to 3 overwrites this range, while
     * types 4 and above keep it in either call order.
     */
    fun setPeriodRange(range: Array<Long>) {
        periodRange = range
    }

    fun getPeriodType(): Int {
        return periodType
    }

    fun setPeriodType(type: Int) {
        periodType = type

        // Types outside 0 to 3 fall to the else branch and reuse the current range unchanged.
        periodRange = when(type){
            0 -> SystemUtil.getCurrentWeekRange()//本周
            1 -> SystemUtil.getPreviousWeekRange()//上周
            2 -> SystemUtil.getCurrentMonthRange()//本月
            3 -> SystemUtil.getSemesterRange()//本学期
            else -> periodRange
        }
    }


    fun getRecentCourseWares() = recentCourseWares
    fun getPeriodFilterList() = periodFilterList
    fun getFilterList() = filterList
    fun getStudyDataFilter() = studyDataFilter
    fun getFlag() = flag
    fun getShareCards() = shareCards

    fun getCurrentLearningChart() = currentLearningChart
    fun getChapterGrasp() = chapterGrasp
    fun getInteraction() = interaction
    fun getCurrentInteractionRadar() = currentInteractionRadar
    fun getWeeklyStudyTime() = weeklyStudyTime
    fun getWeeklyPerformanceLiveData() = weeklyPerformance
    fun getGradeGrasp() = gradeGrasp
    fun getGradeCourseOutline() = gradeCourseOutline

    @SuppressLint("CheckResult")
    fun commitFeedback(feedback: String): LiveData<RepositoryData<Boolean>> {
        // The caller sees loading first; both a failed response and a thrown error end as
        // success(false), so the outcome is carried only by the boolean, never by an error state.
        val data = MutableLiveData<RepositoryData<Boolean>>().apply {
            value = RepositoryData.loading()
        }

        repository.postFeedback(feedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribe({
                    if (it.isSuccessful) {
                        data.postValue(RepositoryData.success(true))
                    } else {
                        data.postValue(RepositoryData.success(false))
                    }
                }, {
                    data.postValue(RepositoryData.success(false))
                })
        return data
    }

    fun getStageCode() = stageCode

    fun getCurrentUser(): LiveData<RepositoryData<UserDataInfo>> {
        val liveData = MutableLiveData<RepositoryData<UserDataInfo>>().apply {
            value = RepositoryData.loading()
        }
        // stageCode is stored before the user is published, so getStageCode is consistent once
        // observers see the user. It stays empty until a load succeeds. On error the error state
        // is published.
        repository.getStudentInfo().observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribeBy(onNext = {
                    stageCode = it.stageCode
                    liveData.postValue(RepositoryData.success(it))
                }, onError = {
                    liveData.postValue(RepositoryData.error("Error", null))
                })
        return liveData
    }

    /**
     * 校验当前密码
     */
    fun validPwd(pwd: String, onSuccess: ((String) -> Unit)?, onFailure: ((Throwable) -> Unit)?) {
        // Results arrive on the main thread through the optional callbacks; the subscribe thread
        // is whatever the repository Flowable uses, since no subscribeOn is applied here.
        repository.validPwd(pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribeBy(onNext = {
                    onSuccess?.invoke(it)
                }, onError = {
                    onFailure?.invoke(it)
                })
    }

    /**
     * 设置密码
     */
    fun setPassword(pwd: String) {
        // Kept in memory and sent by changePwd as the current password.
        verifiedPassword = pwd
    }

    /**
     * 修改密码
     */
    fun changePwd(newPwd: String, onSuccess: (() -> Unit)?, onFailure: ((Throwable) -> Unit)?) {
        // setPassword must be called first. The cast throws when no password was set.
        repository.changePwd(verifiedPassword as String, newPwd)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .doOnComplete{
                    onSuccess?.invoke()
                }
                .subscribeBy(onNext = {
                    onSuccess?.invoke()
                }, onError = {
                    onFailure?.invoke(it)
                })
    }


    fun loadRecentCourseWares() {

        // setValue is used because this method runs on the main thread; later results come through
        // postValue from the subscriber callbacks.
        this.recentCourseWares.setValue(RepositoryData.loading())

        // Two stages: first the list of recent course wares, then one URL request per item, with
        // the VO list built from the first stage and completed by the second.
        repository.getRecentCourseWare()
                .subscribe(object : RepositorySubscriber<List<RecentCourseWare>>() {

                    override fun onError(t: Throwable?) {
                        if (t is ApiException) {
                            val error: String
                            // An ApiException with code -17 is published as "network_error"; any
                            // other code becomes "server_error".
                            if (t.code == -17) {
                                error = "network_error"
                            } else {
                                error = "server_error"
                            }
                            recentCourseWares.postValue(RepositoryData.error(error))
                        }
                    }

                    override fun onNext(list: List<RecentCourseWare>) {
                        // Each inner request is collected in list order so that the nth URL result
                        // belongs to the nth VO.
                        val deferredWares = ArrayList<Flowable<RecentCourseWare>>()
                        val corseWares = ArrayList<RecentCourseWareVO>()
                        list.forEach {
                            deferredWares.add(repository.getEnsUrl(it.id))
                            val courseName = it.name
                            val thumbnailUrl = it.thumbnailUrl
                            corseWares.add(RecentCourseWareVO(imgUrl = thumbnailUrl, title = courseName))
                        }

                        // Relies on concat emitting the inner Flowables strictly one after another
                        // and on each one emitting a single item; with three course wares, the
                        // three results fill corseWares[0], [1] and [2].url in turn.
                        var position = 0
                        Flowable.concat(deferredWares).subscribe(object : RepositorySubscriber<RecentCourseWare>() {
                            override fun onNext(t: RecentCourseWare) {
                                corseWares[position].url = t.url
                                position++
                            }

                            override fun onError(t: Throwable?) {
                                recentCourseWares.postValue(RepositoryData.error("server_error"))
                            }

                            // Success is posted only once every inner request has completed; an
                            // empty course-ware list gives an empty concat that completes at once,
                            // so an empty success list is published.
                            override fun onComplete() {
                                recentCourseWares.postValue(RepositoryData.success(corseWares))
                            }
                        })
                    }
                })
    }

    /**
     * 获取在线视频列表
     */
    fun getOnlineVideoList(page:Int = 0, onSuccess: ((OnlineVideoWrapData?) -> Unit)? = null, onFailure:((Throwable) -> Unit)? = null) {
        // Set by onNext so the completion handler can tell whether any page arrived; when the
        // source completes without an item the caller still gets exactly one onSuccess(null).
        var emitted = false
        repository.getOnlineVideoList(page = page)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .doOnComplete {
                    if (!emitted) {
                        onSuccess?.invoke(null)
                    }
                }
                .subscribeBy(onNext = {
                    emitted = true
                    onSuccess?.invoke(it)
                }, onError = {
                    onFailure?.invoke(it)
                })
    }

    /**
     * 获取在线视频详情
     */
    fun getOnlineVideoDetail(videoId:String, onSuccess: ((OnlineVideoDetail) -> Unit)?, onFailure: ((Throwable) -> Unit)?) {
        repository.getOnlineVideoDetail(videoId = videoId)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribeBy(onNext = {
                    onSuccess?.invoke(it)
                }, onError = {
                    onFailure?.invoke(it)
                })
    }

    fun getShardCard() {
        // zip waits for one item from each of the five card sources and pairs them by position; it
        // emits as many results as the shortest source provides.
        Flowable.zip(repository.getShardCard1(),
                repository.getShardCard2(),
                repository.getShardCard3(),
                repository.getShardCard4(),
                repository.getShardCard5(),
                Function5<ShareCardsInfo, ShareCardsInfo, ShareCardsInfo, ShareCardsInfo, ShareCardsInfo, ShareCardsInfo> {
                    // Takes card1 from the first response, card2 from the second and so on, so
                    // each source only has to fill its own card.
                    t1, t2, t3, t4, t5 ->
                    ShareCardsInfo(t1.card1, t2.card2, t3.card3, t4.card4,t5.card5)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<ShareCardsInfo>() {
                    override fun onNext(t: ShareCardsInfo) {
                        shareCards.postValue(t)
                    }

                    override fun onError(e: Throwable?) {
                        // Any failure in any of the five sources publishes null, which observers
                        // must treat as no cards.
                        shareCards.postValue(null)
                    }

                })
    }

    fun loadChapterGrasp() {
        val subjectCode = getSubjectCode()
        chapterGrasp.setValue(RepositoryData.loading())
        val ls: Array<Long>
        val filterVO = studyDataFilter.value
        // Range comes from the filter's period type together with its own start and end times,
        // with 0 used for both times when the filter value is null; ls[0] is then sent as the
        // start and ls[1] as the end.
        ls = SystemUtil.getRangeByType(getFilterPeriodType(), filterVO?.startTime ?: 0, filterVO?.endTime ?: 0)
        // subjectCode is null whenever the filter has no subject or only a blank one.
        repository.getChapterData(ls[0], ls[1], subjectCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformChapterGrasp(it)
                }
                .subscribe(object : RepositorySubscriber<ChapterGraspVO>() {
                    override fun onNext(t: ChapterGraspVO) {
                        chapterGrasp.postValue(RepositoryData.success(t))
                    }

                    override fun onError(e: Throwable?) {
                        chapterGrasp.postValue(RepositoryData.error("Error", null))
                    }
                })

    }

    /**
     * Blank codes are treated like missing ones: null filter, null code, "" and "  " all return
     * null, while "MATH" returns "MATH".
     */
    fun getSubjectCode(): String? {
        val vo = studyDataFilter.value
        vo?.subjectCode?.let {
            if (it.isNotBlank()) {
                return it
            }
        }
        return null
    }

    /**
     * A missing filter counts as the week view, the same default that getFilterPeriodType uses.
     */
    private fun isWeekPeriod(): Boolean {
        val vo = studyDataFilter.value
        if (vo == null || vo.periodType == 0) {
            return true
        }
        return false
    }

    private fun getCurrentPeriodType(): Int {
        return studyDataFilter.value?.periodType ?: 0
    }

    private fun getFilterPeriodType(): Int {
        return studyDataFilter.value?.periodType ?: 0
    }

    fun loadInteraction() {
        val subjectCode = getSubjectCode()
        interaction.setValue(RepositoryData.loading())
        val filterVO = studyDataFilter.value
        val ls = SystemUtil.getRangeByType(getFilterPeriodType(), filterVO?.startTime
                ?: 0, filterVO?.endTime ?: 0)
        // Captured once when the call starts and passed to the transformer together with the
        // range.
        val todayEndTime = SystemUtil.getTodayEndMillis()
        repository.getInteractionData(ls[0], ls[1], subjectCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformInteractionData(it, ls[0], ls[1], todayEndTime)
                }
                .subscribe(object : RepositorySubscriber<InteractionVO>() {
                    override fun onNext(t: InteractionVO) {
                        getInteraction().postValue(RepositoryData.success(t))
                    }

                    override fun onError(e: Throwable?) {
                        getInteraction().postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    /**
     * Uses the periodRange and periodType fields rather than the filter, and returns a new
     * LiveData with no value until the request ends, with no loading state.
     */
    fun getLearningSummeryWithSubjectCode(code: String): LiveData<RepositoryData<LearningChartVO>> {
        val data = MutableLiveData<RepositoryData<LearningChartVO>>()
        val ls: Array<Long> = this.periodRange
        val dayCount = getDayCount(ls)
        // Labels for the chart axis are read from the application context, so this works without
        // an Activity.
        val periodStrings = InitContentProvider.getAppContext().resources.getStringArray(R.array.learning_status_week_time)
        repository.getSummeryStudyData(ls[0],ls[1],code)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformSummeryStatus(it, periodType, dayCount, ls[0], periodStrings)
                }
                .subscribe(object : RepositorySubscriber<LearningChartVO>() {
                    override fun onNext(t: LearningChartVO) {
                        // Total shown for the period is the number of materials plus the number of
                        // questions.
                        t.curWeekTotalCount = t.materialNum + t.questionNum
                        t.isFilter = true
                        // periodType is read when the result arrives, so a setPeriodType call made
                        // while the request is running affects this flag, while the range ls was
                        // captured at call time.
                        t.isCurrentWeek = periodType == 0
                        t.startTime = ls[0]
                        t.endTime = ls[1]
                        data.postValue(RepositoryData.success(t))
                    }

                    override fun onError(e: Throwable?) {
                        data.postValue(RepositoryData.error("Error", null))
                    }
                })
        return data
    }

    fun getInteractionSummeryWithSubjectCode(code: String): LiveData<RepositoryData<InteractionRadarVO>> {
        val data = MutableLiveData<RepositoryData<InteractionRadarVO>>()
        val ls: Array<Long> = this.periodRange
        val dayCount = getDayCount(ls)
        val stringArray = InitContentProvider.getAppContext().resources.getStringArray(R.array.learning_status_week_time)

        repository.getInteractionRadar(ls[0],ls[1],code)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformInteractionRadar(it,periodType,dayCount,ls[0],stringArray)
                }
                .subscribe(object : RepositorySubscriber<InteractionRadarVO>() {
                    override fun onNext(t: InteractionRadarVO) {
                        t.isFilter = true
                        // This variant takes the week flag from the filter's period type, not from
                        // the periodType field.
                        t.isCurrentWeek = isWeekPeriod()
                        t.startTime = ls[0]
                        t.endTime = ls[1]
                        data.postValue(RepositoryData.success(t))
                    }

                    override fun onError(e: Throwable?) {
                        data.postValue(RepositoryData.error("Error", null))
                    }
                })
        return data
    }

    /**
     * false loads the unfiltered history: current week, no subject, period type 0, published to
     * learningChartHistory; true loads the filter's subject and range into currentLearningChart.
     */
    fun loadLearningChart(isFilter: Boolean) {
        var subjectCode: String? = null
        // This local variable shadows the periodType field, so neither branch changes the field.
        var periodType = 0
        var ls = SystemUtil.getCurrentWeekRange()
        val data = if (isFilter) currentLearningChart else learningChartHistory
        if (isFilter) {
            subjectCode = getSubjectCode()
            periodType = getCurrentPeriodType()
            val filterVO = studyDataFilter.value
            ls = SystemUtil.getRangeByType(getFilterPeriodType(), filterVO?.startTime
                    ?: 0, filterVO?.endTime ?: 0)
        }
        data.setValue(RepositoryData.loading())
        val dayCount = getDayCount(ls)
        val stringArray = InitContentProvider.getAppContext().resources.getStringArray(R.array.learning_status_week_time)

        repository.getSummeryStudyData(ls[0], ls[1], subjectCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformSummeryStatus(it, periodType, dayCount, ls[0], stringArray)
                }
                .subscribe(object : RepositorySubscriber<LearningChartVO>() {
                    override fun onNext(t: LearningChartVO) {
                        t.isFilter = isFilter
                        // Even the history load takes the week flag from the filter.
                        t.isCurrentWeek = isWeekPeriod()
                        t.startTime = ls[0]
                        t.endTime = ls[1]
                        data.postValue(RepositoryData.success(t))
                    }

                    override fun onError(e: Throwable?) {
                        data.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    // 时间段覆盖的天数，不足一天按一天计
    private fun getDayCount(ls: Array<Long>): Int {
        // End is inclusive, hence the +1: a range from 0 to 86399999 gives 86400000 ms and 1 day,
        // while 0 to 86400000 gives 86400001 ms, 1 full day plus a remainder, so 2 days.
        val duration = ls[1] + 1 - ls[0]
        val dayMillis: Long = 86400000
        val days = (duration / dayMillis).toInt()
        return if (((duration % dayMillis).toInt() > 0)) {
            days + 1
        } else {
            days
        }
    }

    fun loadInteractionRadar(isFilter: Boolean) {
        var subjectCode: String? = null
        var periodType = 0
        var ls = SystemUtil.getCurrentWeekRange()

        // Same filter and history split as loadLearningChart, applied to the interaction radar.
        val data = if (isFilter) currentInteractionRadar else interactionRadarHistory
        if (isFilter) {
            subjectCode = getSubjectCode()
            periodType = getCurrentPeriodType()
            val filterVO = studyDataFilter.value
            ls = SystemUtil.getRangeByType(getFilterPeriodType(), filterVO?.startTime
                    ?: 0, filterVO?.endTime ?: 0)
        }

        data.setValue(RepositoryData.loading())
        val dayCount = getDayCount(ls)
        val stringArray = InitContentProvider.getAppContext().resources.getStringArray(R.array.learning_status_week_time)

        repository.getInteractionRadar(ls[0], ls[1], subjectCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformInteractionRadar(it, periodType, dayCount, ls[0], stringArray)
                }
                .subscribe(object : RepositorySubscriber<InteractionRadarVO>() {
                    override fun onNext(t: InteractionRadarVO) {
                        t.isFilter = isFilter
                        t.isCurrentWeek = isWeekPeriod()
                        t.startTime = ls[0]
                        t.endTime = ls[1]
                        data.postValue(RepositoryData.success(t))
                    }

                    override fun onError(e: Throwable?) {
                        data.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    /**
     * Shares getSubjectList with loadFilterList, but passes the period labels and the all-subjects
     * entry to the transformer and publishes into a separate LiveData.
     */
    fun loadPeriodFilterList(periodList: Array<String>, allSubject: StudyRecordFilter.Subject) {
        periodFilterList.setValue(RepositoryData.loading())
        repository.getSubjectList()
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformFilterList(it, periodList, allSubject)
                }
                .subscribe(object : RepositorySubscriber<StudyRecordFilter>() {
                    override fun onNext(t: StudyRecordFilter) {
                        getPeriodFilterList().postValue(RepositoryData.success(t))
                    }

                    override fun onError(e: Throwable?) {
                        getPeriodFilterList().postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    fun loadFilterList() {
        filterList.setValue(RepositoryData.loading())
        repository.getSubjectList()
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformFilterList(it)
                }
                .subscribe(object : RepositorySubscriber<StudyRecordFilter>() {
                    override fun onNext(t: StudyRecordFilter) {
                        getFilterList().postValue(RepositoryData.success(t))
                    }

                    override fun onError(e: Throwable?) {
                        getFilterList().postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    /**
     * The VO is created here and filled inside map, so the result is delivered through the
     * captured object while map itself emits only Unit.
     */
    fun getStudyTime() {
        val weeklyStudyTimeVO = WeeklyStudyTimeVO()
        // buildLastNDaysInitialVO prepares the daily slots of weeklyStudyTimeVO before the
        // request, and the current time is sent as the second argument.
        repository.getStudyTime(transformer.buildLastNDaysInitialVO(weeklyStudyTimeVO), System.currentTimeMillis())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it ->
                    var index = weeklyStudyTimeVO.dailyStudyTimeVO.size - 1
                    // Walks the per-day seconds from the newest backwards, filling slots from the
                    // end; with 7 slots and seconds [600,1200,0,300,60], slots 6 to 2 get 60/60,
                    // 300/60, 0, 1200/60 and 600/60, and index finishes at 1.
                    for (i in it.size - 1 downTo 0) {
                        val second = it[i]
                        val minute = second / 60
                        weeklyStudyTimeVO.dailyStudyTimeVO[index].value = minute.toFloat()
                        weeklyStudyTimeVO.totalTime += second
                        index--
                    }
                    // totalTime holds summed seconds until here, 2160 in the example, and is then
                    // divided by 3600.
                    weeklyStudyTimeVO.totalTime /= 3600
                    // Slots left before the first returned day are filled with that first day's
                    // minutes, so in the example slots 0 and 1 also get 600/60; an empty response
                    // leaves every slot as built.
                    if (index >= 0 && it.isNotEmpty()) {
                        val firstValue = it[0] / 60
                        for (i in 0..index) {
                            weeklyStudyTimeVO.dailyStudyTimeVO[i].value = firstValue.toFloat()
                        }
                    }
                }
                .subscribe(object : RepositorySubscriber<Unit>() {
                    override fun onNext(t: Unit) {
                        // setValue works here because observeOn has moved delivery to the main
                        // thread.
                        getWeeklyStudyTime().setValue(RepositoryData.success(weeklyStudyTimeVO))
                    }
                })
    }

    fun getWeeklyPerformance() {
        val ls = SystemUtil.getCurrentWeekRange()
        // combineLatest emits only after both the care data and the weekly recommend have each
        // produced an item, then again whenever either one emits.
        val weeklyPerformanceVOFlowable = Flowable.combineLatest(repository.getCareData(), repository.getWeeklyRecommend(ls[0], ls[1]), BiFunction<Behavior, WeeklyRecommend, WeeklyPerformanceVO> { behavior, behaviorDelta ->
            val vo = WeeklyPerformanceVO()
            vo.bindCare = behavior.hasBindCare
            vo.currentWeekScore = behavior.currentWeekScore
            vo.totalScore = behavior.totalScore
            vo.rank = behavior.rank
            vo.studentNums = behavior.studentNums
            vo.recommendDelta = behaviorDelta.recommendDelta
            vo.recommendTotal = behaviorDelta.recommendTotal
            vo.studentStarDelta = behaviorDelta.studentStarDelta
            vo.studentStarTotal = behaviorDelta.studentStarTotal
            vo.breakRate = behaviorDelta.breakRate
            vo.teacherStarDelta = behaviorDelta.teacherStarDelta
            vo.teacherStarTotal = behaviorDelta.teacherStarTotal
            // Totals are shown only when the recommend, student-star and teacher-star deltas are
            // all zero for this week.
            vo.showTotal = vo.recommendDelta == 0 && vo.studentStarDelta == 0 && vo.teacherStarDelta == 0
            vo
        })

        // Delivered on the main thread, so setValue can be used inside onNext.
        weeklyPerformanceVOFlowable
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    getWeeklyPerformanceLiveData().setValue(RepositoryData.success(it))
                })
    }

    fun loadGradeGrasp() {
        // Grade grasp and course outline always use the semester range and set no loading state
        // before the request.
        val ls = SystemUtil.getSemesterRange()
        repository.getSubjectGrasp(ls[0], ls[1])
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transferToGraspVO(it)
                }
                .subscribe(object : RepositorySubscriber<GradeGraspVO>() {
                    override fun onNext(t: GradeGraspVO) {
                        getGradeGrasp().setValue(RepositoryData.success(t))
                    }
                })
    }

    fun loadGradeCourseOutline() {
        val ls = SystemUtil.getSemesterRange()
        repository.getRecentSubjectDetails(ls[0], ls[1])
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transferToKnowledgeChangeVO(it)
                }
                .subscribe(object : RepositorySubscriber<GradeCourseOutlineVO>() {
                    override fun onNext(t: GradeCourseOutlineVO) {
                        getGradeCourseOutline().setValue(RepositoryData.success(t))
                    }
                })
    }

    /**
     * Returns a new LiveData per call that stays empty until the semester outline for this subject
     * code arrives.
     */
    fun getCourseOutline(code: String): LiveData<RepositoryData<GradeCourseOutline>> {
        val ls = SystemUtil.getSemesterRange()
        val data = MutableLiveData<RepositoryData<GradeCourseOutline>>()

        val repositoryFlowable =
                repository.getGradeCourseOutline(code, ls[0], ls[1])

        repositoryFlowable
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    data.setValue(RepositoryData.success(it))
                })

        return data
    }

    /**
     * Returns 0 when the subject code is unknown or when its index lies past the end of the
     * background array; index 2 in a five-entry array returns the resource at position 2.
     */
    fun getSubjectBackgroundResource(code: String): Int {
        val subjectIndex = SubjectHelper.indexOfSubjectCode(code)
        if (subjectIndex < 0) return 0
        val colors = InitContentProvider.getAppContext().resources.obtainTypedArray(R.array.im_subject_bg)
        if (subjectIndex < colors.length()) {
            return colors.getResourceId(subjectIndex, 0)
        }
        return 0
    }

    fun getCourseSituation(code: String): LiveData<RepositoryData<SubjectSituationVO>> {
        val ls = this.periodRange
        val data = MutableLiveData<RepositoryData<SubjectSituationVO>>()

        // Here map comes before the thread switch, so the transform runs on the repository's
        // emission thread rather than the main thread.
        val repositoryFlowable = repository.getCourseSituation(code, ls[0], ls[1])
                .map {
                    transformer.transferToSubjectSituationVO(it)
                }
        repositoryFlowable
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    data.setValue(RepositoryData.success(it))
                })
        return data
    }

    fun publishWeakKnowledgeReviewTask(taskName: String, knowledgeId: String, subject: String, stage: String, score: Float): MutableLiveData<RepositoryData<String>> {
        val vo = WeakKnowledgeReviewItemVO(taskName, knowledgeId, subject, stage, score)
        val data = MutableLiveData<RepositoryData<String>>()
        repository.publishWeakKnowledgeReviewTask(vo)
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    data.setValue(RepositoryData.success(it))
                },
                onError = {
                    if (it is ApiException) {
                        // Only ApiException failures reach observers, as an error with an empty
                        // message and the exception's status code.
                        data.setValue(RepositoryData.error("", statusCode = it.statusCode))
                    }
                })
        return data
    }

    fun getWeakKnowledge(code: String): LiveData<RepositoryData<WeakKnowledgeVO>> {
        val ls = this.periodRange
        val data = MutableLiveData<RepositoryData<WeakKnowledgeVO>>()

        // Uses the periodRange field, so the weak points follow the period chosen through
        // setPeriodType or setPeriodRange.
        val repositoryFlowable = repository.getWeakKnowledge(code, ls[0], ls[1])
                .map {
                    transformer.transferToWeakKnowledgeVO(it)
                }
        repositoryFlowable
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onNext = {
                    data.setValue(RepositoryData.success(it))
                })
        return data
    }

    fun getWeeklyOutlineTitle(resource: Resources): String {
        val periodStrings = resource.getStringArray(R.array.filter_period)
        val week: String
        // Types 4 and above print the date range from periodRange; lower types use periodType as
        // an index into the filter_period labels.
        if (periodType >= 4) {
            val startCal = Calendar.getInstance()
            startCal.setTimeInMillis(periodRange[0])
            val endCal = Calendar.getInstance()
            endCal.setTimeInMillis(periodRange[1])
            // Calendar.MONTH is zero-based, hence the +1; a range from 3 March to 9 March passes
            // 3, 3, 3 and 9 to the date format.
            week = resource.getString(R.string.weekly_outline, resource.getString(R.string.date_formater,
                    startCal.get(Calendar.MONTH) + 1, startCal.get(Calendar.DAY_OF_MONTH),
                    endCal.get(Calendar.MONTH) + 1, endCal.get(Calendar.DAY_OF_MONTH))
            )
        } else {
            week = resource.getString(R.string.weekly_outline, periodStrings[periodType])
        }
        return week
    }

    fun isSubjectSupported(subjectCode: String):Boolean{
        return false
    }

    fun setSubject(code: String, name: String) {
        // Changes the existing filter object without setValue, so observers of studyDataFilter are
        // not notified, but later filtered loads read the new code; nothing happens when the
        // filter value is null.
        studyDataFilter.value?.let {
            it.subjectCode = code
            it.subjectName = name
        }
    }
}
