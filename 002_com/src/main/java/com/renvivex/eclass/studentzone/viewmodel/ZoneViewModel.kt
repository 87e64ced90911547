/*
 * Loads and holds the data for a student's personal zone screens. Most loaders follow the same
 * steps: set a LiveData to loading, request from ZoneRepository, optionally map the response
 * through ZoneTransformer, switch to the main thread, then publish success or error. Some loaders
 * write to the shared LiveData fields, while others return a fresh LiveData per call or report
 * through callbacks. The time range comes from one of three sources: the fixed current week or
 * current period from SystemUtil, loadedPeriod as chosen through dataPeriodType, or
 * filterLiveData, whose period type, start, end and subject drive the filter variants. Changing
 * the password needs setCurrentPwd before changePwd.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.res.Resources

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.SubjectHelper
import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.ZoneRepository
import com.renvivex.eclass.studentzone.repository.model.Behavior
import com.renvivex.eclass.studentzone.repository.model.GradeCourseOutline
import com.renvivex.eclass.studentzone.repository.model.Maxim
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoDetail
import com.renvivex.eclass.studentzone.repository.model.OnlineVideoWrapData
import com.renvivex.eclass.studentzone.repository.model.ShareCardsInfo
import com.renvivex.eclass.studentzone.repository.model.StudyRecordFilter
import com.renvivex.eclass.studentzone.repository.model.UserDataInfo
import com.renvivex.eclass.studentzone.vo.task.StudyTask
import com.renvivex.eclass.studentzone.vo.zone.ChapterGraspVO
import com.renvivex.eclass.studentzone.vo.zone.GradeCourseOutlineVO
import com.renvivex.eclass.studentzone.vo.zone.GradeGraspVO
import com.renvivex.eclass.studentzone.vo.zone.InteractionRadarVO
import com.renvivex.eclass.studentzone.vo.zone.InteractionVO
import com.renvivex.eclass.studentzone.vo.zone.LearningChartVO
import com.renvivex.eclass.studentzone.vo.zone.LearningStatusVO
import com.renvivex.eclass.studentzone.vo.zone.RecentCourseWareVO
import com.renvivex.eclass.studentzone.vo.zone.StudyDataFilterVO
import com.renvivex.eclass.studentzone.vo.zone.SubjectGraspVO
import com.renvivex.eclass.studentzone.vo.zone.SubjectSituationVO
import com.renvivex.eclass.studentzone.vo.zone.WeakKnowledgeReviewItemVO
import com.renvivex.eclass.studentzone.vo.zone.WeakKnowledgeVO
import com.renvivex.eclass.studentzone.vo.zone.WeeklyPerformanceVO
import com.renvivex.eclass.studentzone.vo.zone.WeeklyStudyTimeVO
import com.renvivex.eclass.studentzone.vo.zone.ZoneTransformer

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function5
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

class ZoneViewModel : ViewModel() {

    private val zoneRepository: ZoneRepository = ZoneRepository()
    private val transformer: ZoneTransformer = ZoneTransformer()
    /**
     * Written only by setCurrentPwd and read only by changePwd, which casts it to String, so
     * setCurrentPwd must run before changePwd.
     */
    private var currentPwd: String? = null
    /**
     * Stays empty until getCurrentUser succeeds. The private setter means only this class can
     * change the stage code.
     */
    var currentStageCode: String = ""
        private set
    /**
     * Chooses which preset range loadedPeriod holds: 0 is the current week, 1 last week, 2 the
     * current month and 3 the current period. Any other value leaves loadedPeriod as it was.
     * buildTimeText treats 4 and above as a custom range and reads it from loadedPeriod itself.
     */
    var dataPeriodType: Int = 0
        set(value) {
            field = value
            when (value) {
                0 -> {
                    loadedPeriod = SystemUtil.getCurrentWeekTime()
                }
                1 -> {
                    loadedPeriod = SystemUtil.getLastWeekTime()
                }
                2 -> {
                    loadedPeriod = SystemUtil.getCurrentMonthTime()
                }
                3 -> {
                    loadedPeriod = SystemUtil.getCurrentPeriod()
                }
                else -> {
                }
            }
        }
    /**
     * Start and end of the selected range in milliseconds, read by the WithSubjectCode loaders,
     * getCourseSituation, getWeakKnowledge and buildTimeText. It is initialised to the current
     * week to match dataPeriodType's default of 0, because a property initialiser does not run the
     * custom setter. A range assigned here directly survives only while dataPeriodType stays
     * outside 0..3, since setting any of those values overwrites it.
     */
    var loadedPeriod: Array<Long> = SystemUtil.getCurrentWeekTime()
    /**
     * 最近使用的课件
     */
    val recentCourseWareLiveData = MutableLiveData<RepositoryData<MutableList<RecentCourseWareVO>>>()

    /**
     * 座右铭
     */
    val maximLiveData = MutableLiveData<RepositoryData<Maxim>>()

    /**
     * 学习情况
     */
    val leaningStatusLiveData = MutableLiveData<RepositoryData<LearningStatusVO>>()

    /**
     * 关爱行为
     */
    val careBehaviorLiveData = MutableLiveData<RepositoryData<Behavior>>()

    val todayNoDoneTaskLiveData = MutableLiveData<RepositoryData<StudyTask>>()

    val subjectGraspLiveData = MutableLiveData<RepositoryData<SubjectGraspVO>>()

    val interactionRadarLiveData = MutableLiveData<RepositoryData<InteractionRadarVO>>()

    val learningSummeryLiveData = MutableLiveData<RepositoryData<LearningChartVO>>()

    val subjectListLiveData = MutableLiveData<RepositoryData<StudyRecordFilter>>()

    val mainPageSubjectListLiveData = MutableLiveData<RepositoryData<StudyRecordFilter>>()

    /**
     * Starts with a default filter object, so the filter loaders have a value before the user
     * picks anything. After resetFilter sets it to null, they fall back to period type 0, no
     * subject, and 0 for both the start and the end.
     */
    val filterLiveData = MutableLiveData<StudyDataFilterVO>().apply {
        this.value = StudyDataFilterVO()
    }

    val calendarLiveData = MutableLiveData<Boolean>()

    val shareCardLiveData = MutableLiveData<ShareCardsInfo>()

    /**
     * The filter fields receive results built from filterLiveData. learningSummeryLiveData and
     * interactionRadarLiveData receive the unfiltered current-week results of the same loaders.
     */
    val filterLearningSummeryLiveData = MutableLiveData<RepositoryData<LearningChartVO>>()

    val filterChapterGraspLiveData = MutableLiveData<RepositoryData<ChapterGraspVO>>()

    val filterInteractionRecordLiveData = MutableLiveData<RepositoryData<InteractionVO>>()

    val filterInteractionRadarLiveData = MutableLiveData<RepositoryData<InteractionRadarVO>>()

    val weeklyStudyTimeLiveData = MutableLiveData<RepositoryData<WeeklyStudyTimeVO>>()

    val weeklyRecommendLiveData = MutableLiveData<RepositoryData<WeeklyPerformanceVO>>()

    val graspOutlineLiveData = MutableLiveData<RepositoryData<GradeGraspVO>>()

    val gradeCourseOutlineVOLiveData = MutableLiveData<RepositoryData<GradeCourseOutlineVO>>()

    /**
     * 提交反馈
     */
    @SuppressLint("CheckResult")
    fun commitFeedback(feedback: String): LiveData<RepositoryData<Boolean>> {
        // A new LiveData per call, so each submission is observed on its own and starts in the
        // loading state.
        val liveData = MutableLiveData<RepositoryData<Boolean>>()
        liveData.value = RepositoryData.loading()
        // The request runs on the io scheduler and results arrive on the main thread, which is why
        // both handlers may assign value directly.
        zoneRepository.postFeedback(feedback)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribe({
                    // The emitted item itself is ignored and true is published. A request that
                    // completes without emitting leaves this LiveData in loading.
                    liveData.value = RepositoryData.success(true)
                }, {
                    liveData.value = RepositoryData.error("", null)
                })
        return liveData
    }

    /**
     * 获取当前用户信息
     */
    fun getCurrentUser(): LiveData<RepositoryData<UserDataInfo>> {
        val liveData = MutableLiveData<RepositoryData<UserDataInfo>>()
        liveData.value = RepositoryData.loading()
        zoneRepository.getStudentInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribes({
                    // currentStageCode is updated only on success. Errors put the LiveData into
                    // its error state.
                    currentStageCode = it.stageCode
                    liveData.postValue(RepositoryData.success(it))
                }, {
                    liveData.value = RepositoryData.error("", null)
                })
        return liveData
    }

    /**
     * 获取座右铭
     */
    fun getMaximData() {
        maximLiveData.value = RepositoryData.loading()
        // The result goes to the shared maximLiveData, so every observer of it sees the outcome of
        // the latest request.
        zoneRepository.getMaxim().observeOn(AndroidSchedulers.mainThread()).subscribe(object : RepositorySubscriber<Maxim>() {
            override fun onNext(t: Maxim?) {
                maximLiveData.postValue(RepositoryData.success(t))
            }

            override fun onError(t: Throwable?) {
                maximLiveData.postValue(RepositoryData.error("", null))
            }
        })
    }

    /**
     * 验证密码
     */
    fun validPwd(pwd: String, onSuccess: ((String) -> Unit)? = null, onFailure: ((Throwable) -> Unit)? = null) {
        // pwd is not stored here. changePwd uses only the value passed to setCurrentPwd.
        zoneRepository.validPwd(pwd)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribes({
                    // Receives whatever String the repository emits for the checked password.
                    onSuccess?.invoke(it)
                }, {
                    onFailure?.invoke(it)
                })
    }

    /**
     * 设置当前密码
     */
    fun setCurrentPwd(pwd: String) {
        currentPwd = pwd
    }

    /**
     * 修改密码
     */
    fun changePwd(newPwd: String, onSuccess: (() -> Unit)? = null, onFailure: ((Throwable) -> Unit)? = null) {
        // Requires setCurrentPwd to have been called, because casting a null currentPwd to String
        // throws before any request is made.
        zoneRepository.changePwd(currentPwd as String, newPwd)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .doOnComplete {
                    onSuccess?.invoke()
                }
                .subscribes({
                    onSuccess?.invoke()
                }, {
                    onFailure?.invoke(it)
                })
    }

    /**
     * 获取最近使用的课件
     */
    fun getRecentCourseWare() {
        // There is no observeOn here, so results arrive on whatever thread the repository emits
        // on. postValue is used because it may be called from any thread.
        recentCourseWareLiveData.value = RepositoryData.loading()
        zoneRepository.getRecentCourseWare().subscribe(object : RepositorySubscriber<MutableList<RecentCourseWareVO>>() {
            override fun onNext(t: MutableList<RecentCourseWareVO>) {
                recentCourseWareLiveData.postValue(RepositoryData.success(t))
            }

            override fun onError(t: Throwable?) {
                recentCourseWareLiveData.postValue(RepositoryData.error("", null))
            }
        })
    }

    /**
     * 获取学习情况
     */
    fun getLearningStatus() {
        leaningStatusLiveData.value = RepositoryData.loading()
        // map sits before observeOn, so transformLearningStatus runs on the emitting thread, not
        // on the main thread.
        zoneRepository.getLearningStatus()
                .map { transformer.transformLearningStatus(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<LearningStatusVO>() {
                    override fun onNext(t: LearningStatusVO?) {
                        leaningStatusLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        leaningStatusLiveData.postValue(RepositoryData.error("", null))
                    }
                })
    }

    /**
     * 获取关爱数据
     */
    fun getCareData() {
        careBehaviorLiveData.value = RepositoryData.loading()
        zoneRepository.getCareData()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<Behavior>() {
                    override fun onNext(t: Behavior?) {
                        careBehaviorLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        careBehaviorLiveData.postValue(RepositoryData.error("", null))
                    }
                })

    }

    /**
     * Reports through callbacks instead of LiveData. page defaults to the first page index, 0.
     */
    fun getOnlineVideoList(page: Int = 0, onSuccess: ((OnlineVideoWrapData?) -> Unit)? = null, onFailure: ((Throwable) -> Unit)? = null) {
        // Records whether any page data arrived, so a request that completes with no items still
        // calls onSuccess once, with null.
        var emitted = false
        zoneRepository.getOnlineVideoList(page = page)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .doOnComplete { if (!emitted) onSuccess?.invoke(null) }
                .subscribes({
                    emitted = true
                    onSuccess?.invoke(it)
                }, {
                    onFailure?.invoke(it)
                })
    }

    fun getOnlineVideoDetail(videoId: String, onSuccess: ((OnlineVideoDetail) -> Unit)? = null, onFailure: ((Throwable) -> Unit)? = null) {
        zoneRepository.getOnlineVideoDetail(videoId)
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .subscribes({
                    onSuccess?.invoke(it)
                }, {
                    onFailure?.invoke(it)
                })
    }

    fun getTodayNoDoneTask() {
        todayNoDoneTaskLiveData.value = RepositoryData.loading()
        // Here map comes after observeOn, so transformTaskList runs on the main thread.
        zoneRepository.getTaskTodayNoFinish()
                .observeOn(AndroidSchedulers.mainThread())
                .map { transformer.transformTaskList(it) }
                .subscribe(object : RepositorySubscriber<StudyTask>() {
                    override fun onNext(t: StudyTask) {
                        todayNoDoneTaskLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        todayNoDoneTaskLiveData.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    fun getShardCard() {
        // combineLatest emits nothing until each of the five card sources has emitted at least
        // once. After that it emits again whenever any source emits, building ShareCardsInfo from
        // each source's latest value.
        Flowable.combineLatest(
                zoneRepository.getShardCard1(),
                zoneRepository.getShardCard2(),
                zoneRepository.getShardCard3(),
                zoneRepository.getShardCard4(),
                zoneRepository.getShardCard5(),
                Function5 { card1, card2, card3, card4, card5 ->
                    ShareCardsInfo(card1, card2, card3, card4, card5)
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : RepositorySubscriber<ShareCardsInfo>() {
                    override fun onNext(t: ShareCardsInfo) {
                        shareCardLiveData.postValue(t)
                    }

                    override fun onError(t: Throwable?) {
                        // A failure in any of the five sources ends the combined stream and
                        // publishes null, so observers of shareCardLiveData must handle null.
                        shareCardLiveData.postValue(null)
                    }
                })
    }

    /**
     * 获取课程掌握情况
     */
    fun getSubjectGrasp() {
        subjectGraspLiveData.value = RepositoryData.loading()
        zoneRepository.getSubjectGraspData()
                .observeOn(AndroidSchedulers.mainThread())
                .map { transformer.transformSubjectData(it) }
                .subscribe(object : RepositorySubscriber<SubjectGraspVO>() {
                    override fun onNext(t: SubjectGraspVO) {
                        subjectGraspLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        subjectGraspLiveData.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    /**
     * 获取单个课程的知识掌握情况
     */
    fun getFilterChapterGrasp() {
        // Read before the loading state is set. A null here means getChapterData gets no subject
        // restriction.
        val subjectCode = getFilterSubjectCode()
        filterChapterGraspLiveData.value = RepositoryData.loading()
        val filterVO = filterLiveData.value
        // Turns the filter's period type and custom start/end into a [start, end] array. With no
        // filter, both the type and the bounds passed are 0.
        val times = SystemUtil.getFilterSelectTime(getFilterTimeType(), filterVO?.startTime
                ?: 0, filterVO?.endTime ?: 0)
        zoneRepository.getChapterData(times[0], times[1], subjectCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map { transformer.transformChapterGrasp(it) }
                .subscribe(object : RepositorySubscriber<ChapterGraspVO>() {
                    override fun onNext(t: ChapterGraspVO) {
                        filterChapterGraspLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        filterChapterGraspLiveData.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    /**
     * Returns null when there is no filter, no subject code, or a blank one. For example, a code
     * of "  " becomes null, so repository calls get null rather than an empty code.
     */
    fun getFilterSubjectCode(): String? {
        val filterVO = filterLiveData.value
        return filterVO?.subjectCode?.takeIf { !it.isBlank() }
    }

    /**
     * Filter period type, or 0 when the filter or its type is missing. getPeriodType returns the
     * same value.
     */
    private fun getFilterTimeType(): Int {
        return filterLiveData.value?.periodType ?: 0
    }

    /**
     * 获取互动记录
     */
    fun getFilterInteractionRecord() {
        val subjectCode = getFilterSubjectCode()
        filterInteractionRecordLiveData.value = RepositoryData.loading()
        val filterVO = filterLiveData.value
        val times = SystemUtil.getFilterSelectTime(getFilterTimeType(), filterVO?.startTime
                ?: 0, filterVO?.endTime ?: 0)
        // Captured once per call and passed to the transformer along with the filter bounds.
        val nowTime = SystemUtil.getMaxTimeToday()
        zoneRepository.getInteractionData(times[0], times[1], subjectCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformInteractionData(it, times[0], times[1], nowTime)
                }
                .subscribe(object : RepositorySubscriber<InteractionVO>() {
                    override fun onNext(t: InteractionVO) {
                        filterInteractionRecordLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        filterInteractionRecordLiveData.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    /**
     * True when the filter has been reset to null or its period type is 0. The summary loaders
     * call it inside onNext, so it reflects the filter when the response arrives, not when the
     * request was made.
     */
    internal fun isCurrentWeek(): Boolean {
        return filterLiveData.value == null
                || filterLiveData.value?.periodType == 0
    }

    private fun getPeriodType(): Int {
        return filterLiveData.value?.periodType ?: 0
    }

    /**
     * Uses loadedPeriod and dataPeriodType instead of the filter. It returns a fresh LiveData per
     * call and does not post a loading state first.
     */
    fun getLearningSummeryWithSubjectCode(code: String): LiveData<RepositoryData<LearningChartVO>> {
        // Holds the array loadedPeriod pointed to at call time, while dataPeriodType is read
        // inside map when the response arrives. Changing dataPeriodType in between can pair the
        // new type with the old range.
        val times = loadedPeriod
        val days = getDayCount(times)
        val mutableLiveData = MutableLiveData<RepositoryData<LearningChartVO>>()
        val weekStrArray = StudentApplication.application.resources.getStringArray(R.array.learning_status_week_time)
        zoneRepository.getSummeryStudyData(times[0], times[1], code)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformSummeryStatus(it, dataPeriodType, days, times[0], weekStrArray)
                }
                .subscribe(object : RepositorySubscriber<LearningChartVO>() {
                    override fun onNext(t: LearningChartVO) {
                        // Stamps the range that was actually queried onto the result, so the view
                        // can label it.
                        t.startTime = times[0]
                        t.endTime = times[1]
                        mutableLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        mutableLiveData.postValue(RepositoryData.error("Error", null))
                    }
                })
        return mutableLiveData
    }


    /**
     * Same flow as getLearningSummeryWithSubjectCode, with the interaction radar request and
     * transformInteractionRadar in place of the study summary ones.
     */
    fun getInteractionSummeryWithSubjectCode(code: String): LiveData<RepositoryData<InteractionRadarVO>> {

        val times = loadedPeriod
        val days = getDayCount(times)
        val mutableLiveData = MutableLiveData<RepositoryData<InteractionRadarVO>>()
        val weekStrArray = StudentApplication.application.resources.getStringArray(R.array.learning_status_week_time)
        zoneRepository.getInteractionRadar(times[0], times[1], code)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformInteractionRadar(it, dataPeriodType, days, times[0], weekStrArray)
                }
                .subscribe(object : RepositorySubscriber<InteractionRadarVO>() {
                    override fun onNext(t: InteractionRadarVO) {
                        // The queried bounds are copied onto the result here, as in the learning
                        // summary.
                        t.startTime = times[0]
                        t.endTime = times[1]
                        mutableLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        mutableLiveData.postValue(RepositoryData.error("Error", null))
                    }
                })

        return mutableLiveData
    }

    /**
     * With isFilter false, it queries the current week for all subjects with period type 0 and
     * posts to learningSummeryLiveData. With isFilter true, it takes subject, period type and
     * range from filterLiveData and posts to filterLearningSummeryLiveData.
     */
    fun getLearningSummery(isFilter: Boolean = false) {
        var subjectCode: String? = null
        var periodType = 0
        var times = SystemUtil.getCurrentWeekTime()
        val liveData = if (isFilter) {
            filterLearningSummeryLiveData
        } else {
            learningSummeryLiveData
        }
        if (isFilter) {
            subjectCode = getFilterSubjectCode()
            periodType = getPeriodType()
            val filterVO = filterLiveData.value
            times = SystemUtil.getFilterSelectTime(getFilterTimeType(), filterVO?.startTime
                    ?: 0, filterVO?.endTime ?: 0)
        }
        liveData.value = RepositoryData.loading()
        // days comes from the chosen range. For example, a full week from Monday 00:00:00.000 to
        // Sunday 23:59:59.999 gives 7.
        val days = getDayCount(times)
        val weekStrArray = StudentApplication.application.resources.getStringArray(R.array.learning_status_week_time)
        zoneRepository.getSummeryStudyData(times[0], times[1], subjectCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformSummeryStatus(it, periodType, days, times[0], weekStrArray)
                }
                .subscribe(object : RepositorySubscriber<LearningChartVO>() {
                    override fun onNext(t: LearningChartVO) {
                        // isFilter and isCurrentWeek let one result type serve both the main view
                        // and the filtered view.
                        t.isFilter = isFilter
                        t.isCurrentWeek = isCurrentWeek()
                        t.startTime = times[0]
                        t.endTime = times[1]
                        liveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        liveData.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    // 时间区间包含的天数，不足一天按一天计
    private fun getDayCount(times: Array<Long>): Int {
        // The value named hours is a span in milliseconds, and the +1 treats times[1] as an
        // inclusive end. From 0 to 86_399_999 it is 86_400_000, which gives 1 day with remainder
        // 0. From 0 to 129_599_999 it is 129_600_000, which gives days 1 and remainder 43_200_000,
        // so the result is 2.
        val hours = times[1] + 1 - times[0]
        var days = (hours / (24 * 60 * 60 * 1000)).toInt()
        val remainder = (hours % (24 * 60 * 60 * 1000)).toInt()
        if (remainder > 0) {
            days++
        }
        return days
    }

    fun getInteractionChartData(isFilter: Boolean = false) {
        var subjectCode: String? = null
        var periodType = 0
        var times = SystemUtil.getCurrentWeekTime()

        // The let block runs only when isFilter is true. It overwrites subjectCode, periodType and
        // times, then yields filterInteractionRadarLiveData. When isFilter is false, takeIf gives
        // null and the elvis picks interactionRadarLiveData, keeping the current-week defaults.
        val liveData = isFilter.takeIf { it }?.let {
            subjectCode = getFilterSubjectCode()
            periodType = getPeriodType()
            val filterVO = filterLiveData.value
            times = SystemUtil.getFilterSelectTime(getFilterTimeType(), filterVO?.startTime
                    ?: 0, filterVO?.endTime ?: 0)
            filterInteractionRadarLiveData
        } ?: interactionRadarLiveData
        liveData.value = RepositoryData.loading()
        val days = getDayCount(times)
        val weekStrArray = StudentApplication.application.resources.getStringArray(R.array.learning_status_week_time)
        zoneRepository.getInteractionRadar(times[0], times[1], subjectCode)
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transformInteractionRadar(it, periodType, days, times[0], weekStrArray)
                }
                .subscribe(object : RepositorySubscriber<InteractionRadarVO>() {

                    override fun onNext(t: InteractionRadarVO) {
                        t.isFilter = isFilter
                        // Evaluated when the response arrives, so a filter reset in the meantime
                        // makes it true.
                        t.isCurrentWeek = isCurrentWeek()
                        t.startTime = times[0]
                        t.endTime = times[1]
                        liveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        liveData.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    /**
     * 获取课程列表过滤数据
     * @param periodList 时段过滤数据
     * @param allSubject 全部课程数据
     */
    fun getSubjectList(periodList: Array<String>, allSubject: StudyRecordFilter.Subject) {
        // Builds the filter-screen list from the repository's subjects plus the given period
        // labels and all-subjects entry. The no-argument overload below writes to
        // mainPageSubjectListLiveData, so the two lists do not overwrite each other.
        subjectListLiveData.value = RepositoryData.loading()
        zoneRepository.getSubjectList()
                .observeOn(AndroidSchedulers.mainThread())
                .map { transformer.transformFilterList(it, periodList, allSubject) }
                .subscribe(object : RepositorySubscriber<StudyRecordFilter>() {
                    override fun onNext(t: StudyRecordFilter) {
                        subjectListLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        subjectListLiveData.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    fun getSubjectList() {
        // Uses transformFilterList without period labels or an all-subjects entry.
        mainPageSubjectListLiveData.value = RepositoryData.loading()
        zoneRepository.getSubjectList()
                .observeOn(AndroidSchedulers.mainThread())
                .map { transformer.transformFilterList(it) }
                .subscribe(object : RepositorySubscriber<StudyRecordFilter>() {
                    override fun onNext(t: StudyRecordFilter) {
                        mainPageSubjectListLiveData.postValue(RepositoryData.success(t))
                    }

                    override fun onError(t: Throwable?) {
                        mainPageSubjectListLiveData.postValue(RepositoryData.error("Error", null))
                    }
                })
    }

    fun resetFilter() {
        // Observers of filterLiveData receive null. Later filter loads and isCurrentWeek fall back
        // to their defaults, and updateFilterSubjectCode has no effect until a new filter object
        // is set.
        filterLiveData.value = null
    }

    /**
     * 获取掌门榜上的学习时长
     */
    fun getStudyTime() {
        // One VO is first seeded by buildLastNDaysInitialVO and then filled in map, so onNext
        // publishes the same object map just updated.
        val studyTimeVO = WeeklyStudyTimeVO()
        // The current time is passed as the end of the requested span.
        zoneRepository.getStudyTime(transformer.buildLastNDaysInitialVO(studyTimeVO), System.currentTimeMillis())
                .observeOn(AndroidSchedulers.mainThread())
                .map { studyTimeList ->
                    studyTimeVO.studyTimeList = studyTimeList
                }
                .subscribe(object : RepositorySubscriber<Unit>() {
                    override fun onNext(t: Unit) {
                        // Assigns value rather than posting it, which is allowed because observeOn
                        // moved delivery to the main thread.
                        weeklyStudyTimeLiveData.value = RepositoryData.success(studyTimeVO)
                    }
                })
    }

    /**
     * 获取掌门榜上的本周表现，包括关爱行为和本周推荐
     */
    fun getWeeklyPerformance() {

        // Recommendations are requested for the current week only, independent of dataPeriodType
        // and the filter.
        val currentWeek = SystemUtil.getCurrentWeekTime()
        // combineLatest waits until both care data and recommendations have emitted, then pairs
        // their latest values into one WeeklyPerformanceVO for each new emission.
        Flowable.combineLatest(
                zoneRepository.getCareData(),
                zoneRepository.getWeeklyRecommend(currentWeek[0], currentWeek[1]),
                BiFunction { behavior, recommend ->
                    WeeklyPerformanceVO(behavior, recommend)
                }
        ).toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribes({
                    weeklyRecommendLiveData.value = RepositoryData.success(it)
                })
    }

    /**
     * 获取当前时段的课程掌握概览
     */
    fun getGraspOutline() {
        // Uses the current period from SystemUtil, not loadedPeriod, so dataPeriodType does not
        // change this overview.
        val currentPeriod = SystemUtil.getCurrentPeriod()
        zoneRepository.getSubjectGrasp(currentPeriod[0], currentPeriod[1])
                .observeOn(AndroidSchedulers.mainThread())
                .map { transformer.transferToGraspVO(it) }
                .subscribe(object : RepositorySubscriber<GradeGraspVO>() {
                    override fun onNext(t: GradeGraspVO) {
                        graspOutlineLiveData.value = RepositoryData.success(t)
                    }
                })
    }

    /**
     * 获取每个课程在最近学习中的数据
     */
    fun getRecentSubjectDetails() {
        // Also bound to the current period, whatever dataPeriodType or the filter holds.
        val currentPeriod = SystemUtil.getCurrentPeriod()
        zoneRepository.getRecentSubjectDetails(currentPeriod[0], currentPeriod[1])
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    transformer.transferToKnowledgeChangeVO(it)
                }
                .subscribe(object : RepositorySubscriber<GradeCourseOutlineVO>() {
                    override fun onNext(t: GradeCourseOutlineVO) {
                        gradeCourseOutlineVOLiveData.value = RepositoryData.success(t)
                    }
                })
    }

    /**
     * 获取单个课程的概览
     */
    fun getCourseOutline(code: String): LiveData<RepositoryData<GradeCourseOutline>> {
        // Uses the current period, unlike getCourseSituation and getWeakKnowledge, which follow
        // loadedPeriod. The returned LiveData gets no loading state, only the success value.
        val periods = SystemUtil.getCurrentPeriod()
        val liveData = MutableLiveData<RepositoryData<GradeCourseOutline>>()
        zoneRepository.getGradeCourseOutline(code, periods[0], periods[1])
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribes({
                    liveData.value = RepositoryData.success(it)
                })
        return liveData
    }

    fun getSubjectIconRes(code: String): Int {
        // Maps a subject code to the drawable at the same index in im_subject_bg. The result is 0
        // when SubjectHelper gives a negative index or the index is past the end of the array.
        val index = SubjectHelper.getIndex(code)
        return if (index < 0)
            0
        else {
            val typedArray = StudentApplication.application.resources.obtainTypedArray(R.array.im_subject_bg)
            if (index < typedArray.length())
                typedArray.getResourceId(index, 0)
            else
                0
        }
    }

    fun getCourseSituation(code: String): LiveData<RepositoryData<SubjectSituationVO>> {
        // Reads loadedPeriod at call time, so the range follows dataPeriodType.
        val currentPeriod = loadedPeriod
        return MutableLiveData<RepositoryData<SubjectSituationVO>>().also { liveData ->
            val observable = zoneRepository.getCourseSituation(code, currentPeriod[0], currentPeriod[1])
                    .map {
                        transformer.transferToSubjectSituationVO(it)
                    }
                    .toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
            observable.subscribes({
                liveData.value = RepositoryData.success(it)
            })
        }
    }

    fun publishWeakKnowledgeReviewTask(taskName: String,
                                       knowledgeId: String,
                                       subject: String,
                                       stage: String,
                                       knowledgeMastery: Float)
            : MutableLiveData<RepositoryData<String>> {
        // Packs the arguments into one request object. The returned LiveData gets the emitted
        // String on success and an error with an empty message on failure, with no loading state
        // first.
        val itemVO = WeakKnowledgeReviewItemVO(taskName, knowledgeId, subject, stage, knowledgeMastery)
        return MutableLiveData<RepositoryData<String>>().also { liveData ->
            val observable = zoneRepository.publishWeakKnowledgeReviewTask(itemVO)
                    .toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
            observable.subscribes({
                liveData.value = RepositoryData.success(it)
            }, {
                liveData.value = RepositoryData.error("", null)
            })
        }
    }

    fun getWeakKnowledge(code: String): LiveData<RepositoryData<WeakKnowledgeVO>> {
        // Like getCourseSituation, the range is the loadedPeriod array held at call time.
        val periods = loadedPeriod
        return MutableLiveData<RepositoryData<WeakKnowledgeVO>>().also { liveData ->
            zoneRepository.getWeakKnowledge(code, periods[0], periods[1])
                    .map {
                        transformer.transferToWeakKnowledgeVO(it)
                    }
                    .toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribes({
                        liveData.value = RepositoryData.success(it)
                    })
        }
    }

    fun buildTimeText(resource: Resources): String {
        val timeRangeArray = resource.getStringArray(R.array.filter_period)
        // For dataPeriodType 0..3, the label is the filter_period entry at that index. For 4 and
        // above, it is a month/day range built from loadedPeriod. Calendar months start at 0,
        // hence the +1, so a start in March formats as 3.
        val timeText = if (dataPeriodType >= 4) {
            val calBegin = Calendar.getInstance()
            calBegin.timeInMillis = loadedPeriod[0]
            val calEnd = Calendar.getInstance()
            calEnd.timeInMillis = loadedPeriod[1]
            resource.getString(R.string.weekly_outline,
                    resource.getString(R.string.date_formater,
                            calBegin.get(Calendar.MONTH) + 1, calBegin.get(Calendar.DAY_OF_MONTH),
                            calEnd.get(Calendar.MONTH) + 1, calEnd.get(Calendar.DAY_OF_MONTH)
                    ))
        } else {
            resource.getString(R.string.weekly_outline, timeRangeArray[dataPeriodType])
        }
        return timeText
    }

    fun updateFilterSubjectCode(code: String, name: String) {
        // Changes the current filter object in place without reassigning value, so observers of
        // filterLiveData are not notified. When the filter is null, nothing changes.
        with(filterLiveData.value) {
            this?.subjectCode = code
            this?.subjectName = name
        }
    }


    fun hasKnowledgeGraph(subjectCode: String): Boolean {
        return false
    }

    companion object {
        const val TYPE_CANNOT_FIND_EXERCISE = 6106
        const val TYPE_CANNOT_FIND_KNOWLEDGE = 6475
        const val TYPE_UNKNOWN_SERVER_EXCEPTION = 500
    }
}
