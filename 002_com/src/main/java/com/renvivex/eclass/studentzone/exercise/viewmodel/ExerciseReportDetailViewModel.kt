/*
 * Builds the report screen for one finished exercise task and exposes it through LiveData.
 * loadData combines four repository streams: answer results, item details, statistics and base
 * info. From them it sorts every answer into right, wrong and problem lists, assigns display
 * titles, locally re-judges some unmarked answers and patches the statistics. It then posts each
 * raw stream plus a summary outline. Separate methods reload one stream at a time, fetch teacher
 * remarks, recommended answers and cached assistant analysis, and reset() swaps in fresh LiveData.
 */
package com.renvivex.eclass.studentzone.exercise.viewmodel

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.renvivex.eclass.libexam.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.common.subscribeBy
import com.renvivex.eclass.studentzone.exercise.common.transformer.TransformerUtils
import com.renvivex.eclass.studentzone.exercise.repository.ExerciseRepository
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseDetailTransformer
import com.renvivex.eclass.studentzone.exercise.vo.exercise.ExerciseReportOutlineVO
import com.renvivex.eclass.studentzone.exercise.vo.exercise.RecommendAnswerVO
import com.renvivex.eclass.studentzone.exercise.vo.questions.AssistantQuestionVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.RepositorySubscriber
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatisticModel
import com.renvivex.eclass.studentzone.repository.model.RecommendWrapModel
import com.renvivex.eclass.studentzone.repository.model.TeacherRemark
import com.renvivex.eclass.studentzone.repository.remote.exception.ApiException
import com.renvivex.eclass.studentzone.viewmodel.BaseViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function4

class ExerciseReportDetailViewModel : BaseViewModel() {

    private val repository = ExerciseRepository()
    private val transformer = ExerciseDetailTransformer()

    /**
     * Posted by loadData's combiner and also by the single-stream load methods below, so observers
     * see whichever of them ran last.
     */
    var statisticsData = MutableLiveData<RepositoryData<List<ExerciseStatistic>>>()
        private set
    var baseInfoData = MutableLiveData<RepositoryData<ExerciseReportBaseInfo>>()
        private set
    var correctResultData = MutableLiveData<RepositoryData<List<AnswerCorrectResult>>>()
        private set
    var itemDetailData = MutableLiveData<RepositoryData<List<ExerciseItemDetail>>>()
        private set

    /**
     * 全部题目信息
     * */
    var allResultData = MutableLiveData<List<AnswerCorrectResult>>()
        private set

    /**
     * 正确题目信息
     * */
    var rightResultData = MutableLiveData<List<AnswerCorrectResult>>()
        private set

    /**
     * 错误题目信息
     * */
    var wrongResultData = MutableLiveData<List<AnswerCorrectResult>>()
        private set

    /**
     * 查漏补缺信息
     * */
    val queryResultData = MutableLiveData<List<AnswerCorrectResult>>()
    /**
     * Holds the combined summary built by loadData, or an error string when one of the combined
     * requests fails with an ApiException.
     */
    var outlineData = MutableLiveData<RepositoryData<ExerciseReportOutlineVO>>()
        private set
    private var messageData = MutableLiveData<String>()
    var index: Int = 0
    /**
     * Compared in loadRecommendAnswers so that a response for a different task is dropped.
     */
    var taskId = ""
    var resId: String? = null
    var questionId: String? = null

    @SuppressLint("CheckResult")
    fun loadData(taskId: String, showDialog: Boolean = false) {
        // Uses setValue, so loadData must be called on the main thread.
        outlineData.value = RepositoryData.success()
        // combineLatest waits until each source has emitted once, then re-runs the combiner
        // whenever any source emits again, rebuilding the outline from the latest value of each.
        val zip = Flowable.combineLatest(
            // 答题详情
            repository.getAnswerCorrectResults(taskId),
            // 题目信息
            repository.getExerciseResultDetails(taskId),
            // 统计详情
            repository.getExerciseStatistics(taskId),
            //基本信息
            repository.getExerciseReportBaseInfo(taskId),

            Function4<List<AnswerCorrectResult>, List<ExerciseItemDetail>, List<ExerciseStatisticModel>, ExerciseReportBaseInfo, ExerciseReportOutlineVO>
            { answerCorrectResults, exerciseResultDetails, exerciseStatisticModel, exerciseReportBaseInfo ->
                //判定对错 题目收错本
                //综合统计
                val vo = ExerciseReportOutlineVO()
                vo.wrightRate = exerciseReportBaseInfo.completeRate
                vo.showDialog = showDialog
                vo.allList.clear()
                vo.rightList.clear()
                vo.wrongList.clear()
                vo.queryList.clear()

                // 1-based position of the answer in answerCorrectResults; statistics models list
                // questions by this position as strings.
                var answerOrder = 1
                answerCorrectResults.forEach {
                    vo.allList.add(it)
                    val find = findExerciseItemDetail(it.questionId, exerciseResultDetails)
                    val type = find?.type
                    // Local judging applies only to answers with answerStatus 0 whose item detail
                    // exists and whose type state is below 4, or missing, which defaults to 1.
                    // Because answerStatus is overwritten in place, a later combiner pass over the
                    // same list objects takes the else branch.
                    if (find != null && (type?.state ?: 1) < 4 && it.answerStatus == 0) {
                        //本地判断
                        exerciseStatisticModel.forEach { model ->
                            if (model.unCorrect != null && model.unCorrect!!.contains("${answerOrder}")) {
                                //status = 0 需要修改综合统计数据
                                val unList = ArrayList<String?>()
                                // Moves this position out of unCorrect and into right or wrong,
                                // depending on whether answer equals myAnswer. Example: unCorrect
                                // ["3","5"], right ["1"], answerOrder 3, matching answer gives
                                // unCorrect ["5"] and right ["1","3"].
                                unList.addAll(model.unCorrect!!)
                                unList.remove("${answerOrder}")
                                model.unCorrect = unList
                                if (find.answer == find.myAnswer) {
                                    val right = ArrayList<String?>()
                                    right.addAll(model.right!!)
                                    right.add("${answerOrder}")
                                    // Sorts numerically, not as strings, so "10" lands after "9";
                                    // a null entry sorts by a null key.
                                    if (right.size > 1) {
                                        right.sortBy {
                                            it?.toInt()
                                        }
                                    }
                                    model.right = right
                                } else {
                                    val wrong = ArrayList<String?>()
                                    wrong.addAll(model.wrong!!)
                                    wrong.add("${answerOrder}")
                                    if (wrong.size > 1) {
                                        wrong.sortBy {
                                            it?.toInt()
                                        }
                                    }
                                    model.wrong = wrong
                                }
                            }
                        }
                        // The same comparison used for the statistics decides the list and the new
                        // status: 1 for right, 2 for wrong.
                        if (find.answer == find.myAnswer) {
                            it.answerStatus = 1
                            vo.rightList.add(it)
                        } else {
                            it.answerStatus = 2
                            vo.wrongList.add(it)
                        }
                    } else {
                        // Answers not judged locally keep the server status. 1 goes to rightList,
                        // while 2 and 3 both go to wrongList and are normalized to 2. Any other
                        // status stays only in allList.
                        if (it.answerStatus == 1) {
                            it.answerStatus = 1
                            vo.rightList.add(it)
                        } else if (it.answerStatus == 2 || it.answerStatus == 3) {
                            it.answerStatus = 2
                            vo.wrongList.add(it)
                        }
                    }
                    ++answerOrder
                }
                // 题号:同一 resId 的小题共用一个大题号
                val mainTitles = LinkedHashMap<String, Int>()
                // Maps each resId that groups several questions to its questionIds, in answer
                // order.
                val subTitles = LinkedHashMap<String, ArrayList<String>?>()
                // Example: q1 (no resId), q2 and q3 (resId A), q4 (no resId) gives mainTitles
                // q1→1, A→2, q4→3, with subTitles A→[q2,q3].
                var titleIndex = 1
                answerCorrectResults.forEach {
                    if (it.resId.isNullOrBlank()) {
                        mainTitles[it.questionId] = titleIndex
                    } else {
                        if (mainTitles.containsKey(it.resId)) {
                            subTitles[it.resId!!]?.add(it.questionId)
                            // A later question of an already-seen resId skips the increment, so
                            // the whole group shares one main number.
                            return@forEach
                        } else {
                            mainTitles[it.resId!!] = titleIndex
                            subTitles[it.resId!!] = arrayListOf<String>()
                            subTitles[it.resId!!]?.add(it.questionId)
                        }
                    }
                    ++titleIndex
                }
                //ExerciseReportBaseInfo
                vo.reloadOnShowDataDialog = true
                // Copies the task-level assistant flag onto every item detail before they are
                // posted.
                exerciseResultDetails.forEach {
                    it.assistantTask = exerciseReportBaseInfo.assistantTask
                }
                // requestAssistantData does nothing until a combined result has set this flag.
                assistantEnabled = exerciseReportBaseInfo.assistantTask
                // 题目需要收错本
                var queryDetails: List<ExerciseItemDetail> = ArrayList<ExerciseItemDetail>()
                exerciseResultDetails.forEach {
                    // An item counts as a problem item when its resolved plus unsolved problem
                    // counts are above zero; a missing problemCount counts as zero.
                    if ((it.problemCount?.resolved ?: 0) + (it.problemCount?.unSolved ?: 0) > 0) {
                        queryDetails += it
                    }
                }
                var needAdd = ArrayList<String?>()
                queryDetails.forEach {
                    needAdd.add(it.uid)
                }
                //题目错本
                var queryResultDetails: List<AnswerCorrectResult> = ArrayList<AnswerCorrectResult>()
                answerCorrectResults.forEach {
                    // Problem items are matched to answer results by item uid equal to questionId.
                    if (needAdd.contains(it.questionId)) {
                        queryResultDetails += it
                    }
                }
                vo.queryList.addAll(queryResultDetails)
                // Sets collect distinct indices, so an index that appears in several statistic
                // entries is counted once; null indices are skipped.
                val tempTotalResIndex = LinkedHashSet<Int>()
                val tempRightResIndex = LinkedHashSet<Int>()
                val tempUnRightResIndex = LinkedHashSet<Int>()
                //综合统计处理 transformToStatistics
                val transformToStatistics = transformer.transformToStatistics(exerciseStatisticModel)
                transformToStatistics.forEach {
                    it.total?.forEach {
                        it?.let { i -> tempTotalResIndex.add(i) }
                    }
                    it.right?.forEach {
                        it?.let { i -> tempRightResIndex.add(i) }
                    }
                    it.wrong?.forEach {
                        it?.let { i -> tempUnRightResIndex.add(i) }
                    }
                }
                // The outline's total, right and wrong counts come from the patched statistics,
                // not from allList, rightList and wrongList.
                vo.total = tempTotalResIndex.size
                vo.right = tempRightResIndex.size
                vo.wrong = tempUnRightResIndex.size
                vo.query = vo.queryList.size

                //更新id title
                answerCorrectResults.forEach {
                    // With the example above, q1 gets "1", q2 "2.1", q3 "2.2" and q4 "3". A resId
                    // holding only one question gets its main number without a suffix. mainOrder
                    // falls back to 0 when no main number is found.
                    if (it.resId.isNullOrBlank()) {
                        it.indexTitle = "${mainTitles[it.questionId]}"
                        it.mainOrder = mainTitles[it.questionId] ?: 0
                    } else {
                        val subList = subTitles[it.resId]
                        // Only groups of two or more questions are marked as sub-questions; the
                        // sequence is the 1-based position within the group.
                        if (subList != null && subList.size > 1) {
                            val seq = subList.indexOf(it.questionId) + 1
                            it.indexTitle = "${mainTitles[it.resId]}.${seq}"
                            it.isSubQuestion = true
                        } else {
                            it.indexTitle = "${mainTitles[it.resId]}"
                        }
                        it.mainOrder = mainTitles[it.resId] ?: 0
                    }
                }
                // postValue is used because the combiner may run off the main thread; the mutated
                // lists are posted as they are.
                correctResultData.postValue(RepositoryData.success(answerCorrectResults))
                itemDetailData.postValue(RepositoryData.success(exerciseResultDetails))
                statisticsData.postValue(RepositoryData.success(transformToStatistics))
                baseInfoData.postValue(RepositoryData.success(exerciseReportBaseInfo))
                vo
            }
        ).toObservable().observeOn(AndroidSchedulers.mainThread())
        // On success the outline is set on the main thread, where observeOn has moved delivery.
        zip.subscribeBy({
            outlineData.value = RepositoryData.success(it)
        }, {
            // Only ApiException errors update outlineData. Code -17 maps to "network_error" and
            // every other code to "server_error".
            if (it is ApiException) {
                outlineData.value = RepositoryData.error(
                    when (it.code) {
                        -17 -> "network_error"
                        else -> "server_error"
                    }
                )
            }
        })
    }

    var recommendData = MutableLiveData<Pair<String, List<RecommendAnswerVO>>>()
        private set

    /**
     * 是否启用助教功能
     */
    private var assistantEnabled: Boolean = false

    /**
     * 助教数据缓存
     */
    private val assistantCache: MutableMap<String, AssistantQuestionVO> = mutableMapOf()

    /**
     * 当前选中的习题的uid
     */
    private var currentUid: String = ""

    /**
     * Emits the analysis for the currently selected question, or null when a slower response
     * arrives after the selection has changed.
     */
    var assistantData = MutableLiveData<RepositoryData<AssistantQuestionVO?>>()
        private set

    /**
     * The cache is keyed by the question uid, while the request is made by resId.
     */
    fun requestAssistantData(uid: String, resId: String) {
        if (!assistantEnabled) {
            return
        }
        currentUid = uid
        // A cached analysis is emitted at once with no request.
        if (assistantCache.containsKey(uid)) {
            assistantData.value = RepositoryData.success(assistantCache[uid])
            return
        }
        // Hints are joined as "title:content \n" per hint, in order. Think text and videos are
        // copied into the view object.
        requestData(assistantData, repository.getAssistantAnalysis(resId), {
            val thinks = StringBuilder()
            for (i in it.hints.indices) {
                thinks.append(it.hints[i].title + ":" + it.hints[i].content + " \n")
            }
            val content = thinks.toString()
            val think = it.think
            val videos = it.videos.map { vm ->
                AssistantQuestionVO.VideoContent(vm.videoName, vm.videoTime, vm.videoUrl)
            }
            val data = AssistantQuestionVO(content, think, videos)
            assistantCache[uid] = data
            // The result is cached under uid even when it is no longer current. Only the emitted
            // value becomes null, so returning to that question later shows it from the cache.
            if (uid == currentUid) data else null
        })
    }

    /**
     * Linear search returning the first item whose uid equals the given one, or null when none
     * does.
     */
    private fun findExerciseItemDetail(
        uid: String?,
        exerciseResultDetails: List<ExerciseItemDetail>
    ): ExerciseItemDetail? {
        exerciseResultDetails.forEach {
            if (it.uid == uid) {
                return it
            }
        }
        return null
    }

    fun loadBaseInfo(taskId: String): LiveData<RepositoryData<ExerciseReportBaseInfo>> {
        // Reuses the shared LiveData, so a result here replaces whatever loadData posted for the
        // same stream.
        requestData(baseInfoData, repository.getExerciseReportBaseInfo(taskId))
        return baseInfoData
    }

    fun loadCorrectResults(taskId: String): LiveData<RepositoryData<List<AnswerCorrectResult>>> {
        requestData(correctResultData, repository.getAnswerCorrectResults(taskId))
        return correctResultData
    }

    fun loadItemDetails(taskId: String): LiveData<RepositoryData<List<ExerciseItemDetail>>> {
        requestData(itemDetailData, repository.getExerciseResultDetails(taskId))
        return itemDetailData
    }

    fun loadStatistics(taskId: String): LiveData<RepositoryData<List<ExerciseStatistic>>> {
        // Statistics are converted with the same transformer as in loadData, but without the local
        // re-judging, so counts here follow the server data only.
        repository.getExerciseStatistics(taskId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                RepositorySubscriber<List<ExerciseStatisticModel>>() {
                override fun onNext(t: List<ExerciseStatisticModel>) {
                    statisticsData.value = RepositoryData.success(transformer.transformToStatistics(t))
                }

                override fun onError(e: Throwable?) {
                    // The same error mapping as loadData: -17 gives "network_error", anything else
                    // "server_error".
                    if (e != null && e is ApiException) {
                        statisticsData.value = RepositoryData.error(
                            when (e.code) {
                                -17 -> "network_error"
                                else -> "server_error"
                            }
                        )
                    }
                }
            })
        return statisticsData
    }

    /**
     * 获取老师评论
     * */
    fun getTeacherRemark(
        type: Int,
        questionId: String
    ): LiveData<RepositoryData<TeacherRemark>>? {
        // Only type 5 triggers a request and gets a new LiveData on each call; every other type
        // returns null.
        when (type) {
            5 -> {
                val liveData: MutableLiveData<RepositoryData<TeacherRemark>> = MutableLiveData()
                repository.getTeacherRemark(questionId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :
                        RepositorySubscriber<TeacherRemark>() {
                        override fun onNext(t: TeacherRemark) {
                            // The questionId is stamped onto the remark so observers can tell
                            // which question it belongs to.
                            t.questionId = questionId
                            liveData.value = RepositoryData.success(t)
                        }
                    })
                return liveData
            }
            else -> return null
        }
    }

    /**
     * position indexes the current itemDetailData list and must refer to the same question as
     * questionId.
     */
    fun loadRecommendAnswers(taskId: String, questionId: String, position: Int) {
        repository.getRecommendStatus(taskId, questionId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                RepositorySubscriber<RecommendWrapModel>() {
                override fun onNext(wrapModel: RecommendWrapModel) {
                    val voList =
                        wrapModel.recommendAnswer.map {
                            TransformerUtils.buildRecommendAnswerVO(
                                it,
                                UserRepository.getCurrentUserInfo()?.userId, questionId
                            )
                        }
                    val itemList = itemDetailData.value?.data
                    // The update is applied only when the response belongs to the current task and
                    // position is inside the loaded item list.
                    if (taskId == this@ExerciseReportDetailViewModel.taskId && itemList != null && itemList.size > position) {
                        val itemDetail = itemList[position]
                        // Nothing is posted when both the old and new recommendations are empty.
                        // Otherwise the raw models replace the item's recommendations, and the
                        // view objects are emitted with their questionId.
                        if (itemDetail.recommendAnswer.isNotEmpty() || voList.isNotEmpty()) {
                            itemDetail.recommendAnswer = wrapModel.recommendAnswer
                            itemDetailData.postValue(RepositoryData.success(itemList))
                            recommendData.postValue(Pair(questionId, voList))
                        }
                    }
                }
            })
    }

    /**
     * Replaces LiveData instances instead of clearing them, so observers registered before reset()
     * must observe the new instances again. resId and questionId become empty strings, not null.
     */
    fun reset() {
        statisticsData = MutableLiveData()
        baseInfoData = MutableLiveData()
        correctResultData = MutableLiveData()
        itemDetailData = MutableLiveData()
        allResultData = MutableLiveData()
        rightResultData = MutableLiveData()
        wrongResultData = MutableLiveData()
        messageData = MutableLiveData()
        recommendData = MutableLiveData()
        index = 0
        taskId = ""
        resId = ""
        questionId = ""
        assistantEnabled = false
        assistantCache.clear()
        currentUid = ""
        assistantData = MutableLiveData()
    }

    companion object {
        val TAG: String = ExerciseReportDetailViewModel::class.java.simpleName
    }
}
