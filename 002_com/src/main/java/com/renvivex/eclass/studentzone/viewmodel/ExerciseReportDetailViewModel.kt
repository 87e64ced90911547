/*
 * Builds the exercise report for one task and publishes it to the screen through LiveData.
 * loadData joins four question-repository streams into one ExerciseReportOutlineVO. Along the way
 * it sorts answers into all, right, wrong and query lists, numbers main questions and
 * sub-questions, and counts distinct statistic ids. It also posts each raw result into the shared
 * LiveData fields, which the single-request getters fill as well. loadRecommendAnswerStatus
 * patches one item of exerciseItemDetailData in place, but only while currentTaskId still matches.
 * onCleared swaps in fresh LiveData objects and resets the view state.
 */
package com.renvivex.eclass.studentzone.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import com.renvivex.eclass.studentzone.common.subscribes
import com.renvivex.eclass.studentzone.common.transformer.TransformerUtils
import com.renvivex.eclass.studentzone.repository.QuestionRepository
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.TaskRepository
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatisticModel
import com.renvivex.eclass.studentzone.repository.model.RecommendWrapModel
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseDetailTransformer
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportOutlineVO
import com.renvivex.eclass.studentzone.vo.exercise.RecommendAnswerVO

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function4

import kotlin.Pair

/**
 * 练习册详情 viewModel
 */
class ExerciseReportDetailViewModel : BaseViewModel() {
    private val taskRepository = TaskRepository()

    private val questionRepository = QuestionRepository()

    /**
     * Turns ExerciseStatisticModel lists into ExerciseStatistic lists; both loadData and
     * getExerciseStatistics use it, so their statistics stay in the same shape.
     */
    private val transformer = ExerciseDetailTransformer()

    /**
     * These LiveData fields are filled both by loadData's combiner through postValue and by the
     * matching get methods, so an observer of one field sees results from either path.
     */
    var exerciseStatisticsLiveData = MutableLiveData<RepositoryData<List<ExerciseStatistic>>>()
    var exerciseReportBaseInfoLiveData = MutableLiveData<RepositoryData<ExerciseReportBaseInfo>>()

    var answerCorrectResultLiveData = MutableLiveData<RepositoryData<List<AnswerCorrectResult>>>()
    var exerciseItemDetailData = MutableLiveData<RepositoryData<List<ExerciseItemDetail>>>()
    var allAnswerCorrectResultLiveData = MutableLiveData<List<AnswerCorrectResult>?>()
    var rightAnswerCorrectResultLiveData = MutableLiveData<List<AnswerCorrectResult>?>()
    var wrongAnswerCorrectResultLiveData = MutableLiveData<List<AnswerCorrectResult>?>()
    val queryResultLiveData = MutableLiveData<List<AnswerCorrectResult>?>()

    var detailVoData = MutableLiveData<RepositoryData<ExerciseReportOutlineVO>>()

    var reloadQuestionIdLiveData = MutableLiveData<String>()

    /**
     * 当前查看的任务ID
     */
    var currentTaskId = ""

    /**
     * key:提问id
     * value:老师最新的解析
     */
    var currentUpdateQuestion = MutableLiveData<Pair<String, List<RecommendAnswerVO>>>()

    var subjectName: String? = null
    var recommendId: String? = null
    /**
     * Reset to 0 in onCleared along with currentTaskId, recommendId and subjectName.
     */
    var activatedIndex: Int = 0

    companion object {
        val TAG: String = ExerciseReportDetailViewModel::class.java.simpleName
    }

    /**
     * Loads the whole report for taskId; showDialog is copied into the resulting VO unchanged.
     */
    @SuppressLint("CheckResult")
    fun loadData(taskId: String, showDialog: Boolean = false) {
        // The loading state is set through value, not postValue, so this method must be called on
        // the main thread.
        detailVoData.value = RepositoryData.loading()
        // combineLatest runs the combiner only once all four sources have emitted, and again each
        // time any of them emits; an error from any source ends the stream.
        Flowable.combineLatest(
            questionRepository.getAnswerCorrectResult(taskId),
            questionRepository.getExerciseResultDetail(taskId),
            questionRepository.getExerciseStatistics(taskId),
            questionRepository.getExerciseReportBaseInfo(taskId),
            Function4<List<AnswerCorrectResult>, List<ExerciseItemDetail>, List<ExerciseStatisticModel>,
                    ExerciseReportBaseInfo, ExerciseReportOutlineVO> { answerCorrectResultList,
                exerciseItemDetailList,
                exerciseStatisticList,
                exerciseReportBaseInfo ->
                val vo = ExerciseReportOutlineVO()
                vo.wrightRate = exerciseReportBaseInfo.completeRate
                vo.showDialog = showDialog
                vo.allList.clear()
                vo.rightList.clear()
                vo.wrongList.clear()
                vo.queryList.clear()

                // answerStatus 1 counts as right and 2 or 3 as wrong; any other status lands only
                // in allList.
                for (answerCorrectResult in answerCorrectResultList) {
                    vo.allList.add(answerCorrectResult)
                    if (answerCorrectResult.answerStatus == 1) {
                        vo.rightList.add(answerCorrectResult)
                    } else if (answerCorrectResult.answerStatus == 2 || answerCorrectResult.answerStatus == 3) {
                        vo.wrongList.add(answerCorrectResult)
                    }
                }

                // Main question numbers are handed out in list order, starting at 1. Each
                // standalone question gets its own number, keyed by questionId. All answers that
                // share a resId share one number, which is assigned at the first occurrence of
                // that resId.
                var questionNumOrder = 1
                val map = LinkedHashMap<String?, Int>()
                val subQuestionIndexMaps = LinkedHashMap<String?, ArrayList<String?>>()
                for (answerResult in answerCorrectResultList) {
                    if ((answerResult.resId.isNullOrBlank())) {
                        map[answerResult.questionId] = questionNumOrder
                        questionNumOrder++
                    } else {
                        // A resId seen before only collects this questionId as a further
                        // sub-question; a new resId takes the next number and starts its
                        // sub-question list with this id.
                        if (map.containsKey(answerResult.resId)) {
                            subQuestionIndexMaps[answerResult.resId]?.add(answerResult.questionId)
                        } else {
                            map[answerResult.resId] = questionNumOrder
                            subQuestionIndexMaps[answerResult.resId] = ArrayList()
                            subQuestionIndexMaps[answerResult.resId]?.add(answerResult.questionId)
                            questionNumOrder++
                        }
                    }
                }

                // Any item whose type state is not null, 1, 2 or 3 marks the VO so the dialog
                // reloads its data when shown.
                for (itemDetail in exerciseItemDetailList) {
                    when (itemDetail.type?.state) {
                        null, 1, 2, 3 -> {
                        }
                        else -> {
                            vo.reloadOnShowDataDialog = true
                        }
                    }
                }


                // An item counts as queried when resolved plus unSolved is above zero, with a
                // missing problemCount or field read as 0. For example, resolved null and unSolved
                // 2 gives 2, so the item is kept.
                val questionIdsWithQuery = exerciseItemDetailList
                    .filter {
                        val resolved = it.problemCount?.resolved ?: 0
                        val unSolved = it.problemCount?.unSolved ?: 0
                        return@filter resolved + unSolved > 0
                    }.map(ExerciseItemDetail::uid)

                // The query list keeps the order of the answer list and holds only answers whose
                // questionId matches a queried item's uid.
                vo.queryList.addAll(answerCorrectResultList.filter {
                    questionIdsWithQuery.contains(it.questionId)
                })

                //统计
                val total = HashSet<Int>()
                // Sets remove duplicate ids across all statistics, so the counts below are numbers
                // of distinct ids, not sums over the entries.
                val right = HashSet<Int>()
                val wrong = HashSet<Int>()
                val exerciseStatistics = transformer.transformToStatistics(exerciseStatisticList)
                for (statistic in exerciseStatistics) {
                    statistic.total?.onEach {
                        total.add(it)
                    }
                    statistic.right?.onEach {
                        right.add(it)
                    }
                    statistic.wrong?.onEach {
                        wrong.add(it)
                    }
                }
                vo.total = total.size
                vo.right = right.size
                vo.wrong = wrong.size
                // The query count is simply the size of queryList, with no removal of duplicates.
                vo.query = vo.queryList.size


                // Sets each answer's display title from the numbering above. For example, A with
                // no resId, B and C with resId R, and D with resId S number A→1, R→2, S→3, which
                // gives the titles "1", "2.1", "2.2" and "3".
                answerCorrectResultList.forEach {
                    if (it.resId.isNullOrBlank()) {
                        it.indexTitle = map[it.questionId].toString()
                        it.mainOrder = map[it.questionId] ?: 0
                    } else {
                        //有子题
                        val subQuestionList = subQuestionIndexMaps[it.resId]
                        // A resId group with only one question shows just the main number and is
                        // not marked as a sub-question.
                        if (subQuestionList != null && subQuestionList.size > 1) {
                            it.indexTitle =
                                "${map[it.resId]}.${subQuestionList.indexOf(it.questionId) + 1}"
                            it.subQuestion = true
                        } else {
                            //不是子题，不需要显示第几小题
                            it.indexTitle = map[it.resId].toString()
                        }
                        it.mainOrder = map[it.resId] ?: 0
                    }
                }
                // These posts come from whatever thread the combiner runs on, which is why
                // postValue is used; the VO itself reaches the main thread through observeOn
                // below.
                answerCorrectResultLiveData.postValue(RepositoryData.success(answerCorrectResultList))
                exerciseItemDetailData.postValue(RepositoryData.success(exerciseItemDetailList))
                exerciseStatisticsLiveData.postValue(RepositoryData.success(exerciseStatistics))
                exerciseReportBaseInfoLiveData.postValue(RepositoryData.success(exerciseReportBaseInfo))
                vo
            }).toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribes({
                detailVoData.value = RepositoryData.success(it)
            }, {
                // Only an ApiException changes the state: code -17 becomes "network_error" and any
                // other code becomes "server_error". Other errors leave detailVoData at loading.
                if (it is ApiException) {
                    detailVoData.value = RepositoryData.error(
                        if (it.code == -17)
                            "network_error"
                        else
                            "server_error"
                    )
                }
            })

    }

    /**
     * 获取详情基本信息
     */
    fun getExerciseReportBaseInfo(taskId: String): LiveData<RepositoryData<ExerciseReportBaseInfo>> {
        // Requests into the same LiveData that loadData posts to and returns it, so one observer
        // covers both paths.
        requestData(exerciseReportBaseInfoLiveData, questionRepository.getExerciseReportBaseInfo(taskId))
        return exerciseReportBaseInfoLiveData
    }

    /**
     * 获取答对答错记录
     */
    @SuppressLint("CheckResult")
    fun getAnswerCorrectResult(taskId: String): LiveData<RepositoryData<List<AnswerCorrectResult>>> {
        // Shares answerCorrectResultLiveData with loadData; the list published here carries no
        // indexTitle or mainOrder, which only loadData sets.
        requestData(answerCorrectResultLiveData, questionRepository.getAnswerCorrectResult(taskId))
        return answerCorrectResultLiveData
    }

    /**
     * 获取详情
     */
    @SuppressLint("CheckResult")
    fun getExerciseResultDetail(taskId: String): LiveData<RepositoryData<List<ExerciseItemDetail>>> {
        // Returns the same exerciseItemDetailData that loadRecommendAnswerStatus later reads from
        // and patches.
        requestData(exerciseItemDetailData, questionRepository.getExerciseResultDetail(taskId))
        return exerciseItemDetailData
    }

    /**
     * 获取统计结果
     */
    @SuppressLint("CheckResult")
    fun getExerciseStatistics(taskId: String): LiveData<RepositoryData<List<ExerciseStatistic>>> {
        // Subscribes by hand instead of using requestData because the models must pass through the
        // transformer before they are published.
        questionRepository.getExerciseStatistics(taskId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<List<ExerciseStatisticModel>>() {
                override fun onNext(t: List<ExerciseStatisticModel>) {
                    exerciseStatisticsLiveData.value =
                        RepositoryData.success(transformer.transformToStatistics(t))
                }

                // Uses the same error mapping as loadData: -17 becomes network_error and other
                // ApiException codes become server_error; other errors are ignored.
                override fun onError(t: Throwable?) {
                    when (t) {
                        is ApiException -> {
                            exerciseStatisticsLiveData.value =
                                RepositoryData.error(
                                    if (t.code == -17)
                                        "network_error"
                                    else
                                        "server_error"
                                )
                        }
                    }
                }
            })

        return exerciseStatisticsLiveData
    }

    /**
     * 获取老师评语
     */
    @SuppressLint("CheckResult")
    fun getTeacherRemark(type: Int, questionId: String): LiveData<RepositoryData<TeacherRemark>>? {
        // Only type 5 triggers a request, and each call returns a new LiveData; every other type
        // returns null, so callers must handle null.
        if (type == 5) {
            return MutableLiveData<RepositoryData<TeacherRemark>>().also { liveData ->
                questionRepository.getTeacherRemarkOfQuestion(questionId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : RepositorySubscriber<TeacherRemark>() {
                        override fun onNext(t: TeacherRemark) {
                            // The questionId is stamped onto the remark so an observer can tell
                            // which question the result belongs to.
                            t.questionId = questionId
                            liveData.value = RepositoryData.success(t)
                        }
                    })
            }
        }
        return null
    }

    /**
     * 加载具体问题最新解析
     */
    @SuppressLint("CheckResult")
    fun loadRecommendAnswerStatus(
        taskId: String,
        questionId: String,
        questionOrder: Int
    ) {
        // Fetches the latest recommended answers for one question and patches the item at
        // questionOrder, which is an index into the current exerciseItemDetailData list.
        questionRepository.getQuestionRecommendStatus(taskId, questionId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : RepositorySubscriber<RecommendWrapModel>() {
                override fun onNext(wrapModel: RecommendWrapModel) {
                    // Each raw answer is converted to a view object tied to the current user id
                    // and this questionId.
                    val recommendAnswerList = arrayListOf<RecommendAnswerVO>()
                    wrapModel.recommendAnswer.forEach {
                        recommendAnswerList.add(
                            TransformerUtils.convertToRecommendAnswerVO(
                                it,
                                UserRepository.currentUserId,
                                questionId
                            )
                        )
                    }
                    // Drops the response when the user has switched tasks, when no details are
                    // loaded, or when the index is out of range. For example, questionOrder 5 with
                    // a list of 5 items is dropped.
                    val oldData = exerciseItemDetailData.value?.data
                    if (taskId != currentTaskId ||
                        oldData == null ||
                        oldData.size <= questionOrder
                    ) {
                        //当前不在查看是否有推荐解析的taskId，或者数据已经改变
                        return
                    }
                    val question = oldData[questionOrder]
                    // When both the stored answers and the new ones are empty, nothing changes and
                    // observers are not notified.
                    if (question.recommendAnswer.isEmpty() && recommendAnswerList.isEmpty()) {
                        //如果当前没有老师解析，目前也没有老师解析，则不更新数据
                        return
                    }
                    // The raw models replace the item's answers in place, and the same list object
                    // is then reposted so observers refresh.
                    question.recommendAnswer = wrapModel.recommendAnswer
                    exerciseItemDetailData.postValue(RepositoryData.success(oldData))
                    // Emits the question id together with its converted answers, so the screen can
                    // update just that question.
                    currentUpdateQuestion.postValue(Pair(questionId, recommendAnswerList))
                }
            })
    }

    /**
     * Swaps every LiveData field for a new instance, so observers still attached to the old
     * objects receive nothing further from this view model.
     */
    override fun onCleared() {
        super.onCleared()
        exerciseStatisticsLiveData = MutableLiveData()
        exerciseReportBaseInfoLiveData = MutableLiveData()
        answerCorrectResultLiveData = MutableLiveData()
        exerciseItemDetailData = MutableLiveData()
        allAnswerCorrectResultLiveData = MutableLiveData()
        rightAnswerCorrectResultLiveData = MutableLiveData()
        wrongAnswerCorrectResultLiveData = MutableLiveData()
        reloadQuestionIdLiveData = MutableLiveData()
        currentUpdateQuestion = MutableLiveData()
        activatedIndex = 0
        currentTaskId = ""
        recommendId = ""
        subjectName = ""
    }
}
