/*
 * Turns report data held in LiveData (answer results, item details, knowledge statistics, base
 * info and error reasons) into view objects for an exercise report's outline, paper view,
 * error-reason update and per-question detail. Each public observe method hands its sources and
 * anonymous transformers to BaseTransformer helpers, which feed the caller's observer. Several
 * transformers read other sources' current values, so they produce nothing until those sources
 * hold data. The per-question path maps a selected result position to an item detail through
 * questionOrder. It then builds the detail VO by question type, parsing answers from plain
 * strings, JSON arrays and HTML paragraphs.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.transformer.BaseTransformer
import com.renvivex.eclass.studentzone.common.transformer.ITransformer
import com.renvivex.eclass.studentzone.common.transformer.ResourceBaseTransformer
import com.renvivex.eclass.studentzone.common.transformer.TransformerUtils
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ErrorReason
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic
import com.renvivex.eclass.studentzone.vo.task.QuestionVO

import java.util.regex.Matcher
import java.util.regex.Pattern

import org.json.JSONArray

class ExerciseReportActivityVoTransformer(owner: LifecycleOwner) : BaseTransformer(owner) {

    /**
     * Used for serializing the audio model in the subjective builder; option1 there creates its
     * own Gson instance instead.
     */
    private val gson: Gson = GsonBuilder().create()

    /**
     * 转换试卷报告页面总览视图数据模型
     */
    fun observeOutlineData(
        correctResults: LiveData<RepositoryData<List<AnswerCorrectResult>>>,
        itemDetails: LiveData<RepositoryData<List<ExerciseItemDetail>>>,
        statistic: LiveData<RepositoryData<List<ExerciseStatistic>>>,
        baseInfo: LiveData<RepositoryData<ExerciseReportBaseInfo>>,
        observer: Observer<RepositoryData<ExerciseReportOutlineVO>>
    ) {
        // All four transformers below capture and return this single instance, so each emission
        // hands back the same object carrying fields written by earlier emissions of the other
        // sources.
        val outlineVO = ExerciseReportOutlineVO()
        val correctResultsTransformer =
            object : ResourceBaseTransformer<List<AnswerCorrectResult>, ExerciseReportOutlineVO>() {
                override fun transformData(
                    sourceData: List<AnswerCorrectResult>,
                    destData: ExerciseReportOutlineVO?
                ): ExerciseReportOutlineVO? {
                    // The lists are cleared first because the VO is reused across emissions;
                    // without this, a repeated correctResults emission would append every result a
                    // second time.
                    outlineVO.allList.clear()
                    outlineVO.rightList.clear()
                    outlineVO.wrongList.clear()
                    outlineVO.queryList.clear()
                    sourceData.forEach {
                        outlineVO.allList.add(it)
                        // Status 1 counts as right, while 2 and 3 both count as wrong; any other
                        // status lands only in allList. Example: statuses [1, 2, 3, 0] give
                        // allList 4, rightList 1 and wrongList 2.
                        when {
                            it.answerStatus == 1 -> outlineVO.rightList.add(
                                it
                            )
                            it.answerStatus == 2
                                    || it.answerStatus == 3 -> outlineVO.wrongList.add(
                                it
                            )
                        }
                    }
                    return outlineVO
                }
            }
        // Returns the shared VO without reading sourceData, so an emission from itemDetails only
        // re-delivers the VO's current state.
        val itemDetailTransformer =
            object : ResourceBaseTransformer<List<ExerciseItemDetail>, ExerciseReportOutlineVO>() {
                override fun transformData(
                    sourceData: List<ExerciseItemDetail>,
                    destData: ExerciseReportOutlineVO?
                ): ExerciseReportOutlineVO? {
                    return outlineVO
                }
            }

        // Likewise ignores sourceData and returns the shared VO as it stands.
        val baseInfoTransformer =
            object : ResourceBaseTransformer<ExerciseReportBaseInfo, ExerciseReportOutlineVO>() {
                override fun transformData(
                    sourceData: ExerciseReportBaseInfo,
                    destData: ExerciseReportOutlineVO?
                ): ExerciseReportOutlineVO? {
                    return outlineVO
                }
            }

        val statisticTransformer =
            object : ResourceBaseTransformer<List<ExerciseStatistic>, ExerciseReportOutlineVO>() {
                override fun transformData(
                    sourceData: List<ExerciseStatistic>,
                    destData: ExerciseReportOutlineVO?
                ): ExerciseReportOutlineVO? {
                    // Sets remove question numbers that appear under several knowledge statistics,
                    // so the counts are of distinct questions. Example: totals [1, 2] and [2, 3]
                    // give total 3.
                    val totalSet: MutableSet<Int> = mutableSetOf()
                    val rightSet: MutableSet<Int> = mutableSetOf()
                    val wrongSet: MutableSet<Int> = mutableSetOf()
                    val querySet: MutableSet<Int> = mutableSetOf()

                    // Null total, right or wrong lists on a statistic are skipped rather than
                    // treated as errors.
                    sourceData.forEach { statistic ->
                        statistic.total?.let {
                            it.forEach { item ->
                                totalSet.add(item)
                            }
                        }

                        statistic.right?.let {
                            it.forEach { item ->
                                rightSet.add(item)
                            }
                        }

                        statistic.wrong?.let {
                            it.forEach { item ->
                                wrongSet.add(item)
                            }
                        }
                    }

                    outlineVO.total = totalSet.size
                    outlineVO.right = rightSet.size
                    outlineVO.wrong = wrongSet.size
                    outlineVO.query = querySet.size
                    return outlineVO
                }
            }

        // Each source is paired with its transformer, and all four return the same outlineVO;
        // RepositoryData.loading() is passed as the dataEmpty value.
        composeTransformation(
            observer,
            dataEmpty = RepositoryData.loading(),
            value1 = Transformer(correctResults, correctResultsTransformer),
            value2 = Transformer(itemDetails, itemDetailTransformer),
            value3 = Transformer(baseInfo, baseInfoTransformer),
            value4 = Transformer(statistic, statisticTransformer)
        )
    }

    /**
     * 转换查看试卷页面数据模型
     */
    fun observeListData(
        correctResults: LiveData<List<AnswerCorrectResult>>,
        baseInfo: LiveData<RepositoryData<ExerciseReportBaseInfo>>,
        observer: Observer<ExerciseReportFragmentVO>
    ) {
        // This transformer runs when correctResults changes and also, through the addSource call
        // below, when baseInfo changes; each path reads the other source's current value.
        val transformer = object : ITransformer<List<AnswerCorrectResult>, ExerciseReportFragmentVO> {

            override fun transform(
                source: List<AnswerCorrectResult>,
                dest: MutableLiveData<ExerciseReportFragmentVO>
            ) {
                // No value is emitted until baseInfo holds a value with non-null data.
                baseInfo.value?.let { baseInfoRes ->
                    val baseData = baseInfoRes.data ?: return@let
                    // The resource list is rebuilt on every call, with null link, type or name
                    // defaulting to "", 0 and "". An exception for one entry is printed and the
                    // remaining entries are still added.
                    val paperResourceList = mutableListOf<PaperResourceVO>()
                    baseInfoRes.data?.paperResources?.forEach {
                        try {
                            paperResourceList.add(
                                PaperResourceVO().also { vo ->
                                    vo.link = it.link ?: ""
                                    vo.type = it.resourceType ?: 0
                                    vo.name = it.resourceName ?: ""
                                })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A new VO is emitted on each run, with exhibitAnswer, paper and paperImages
                    // taken directly from the base info data.
                    dest.value = ExerciseReportFragmentVO(
                        correctResults = source,
                        exhibitAnswer = baseData.exhibitAnswer,
                        paper = baseData.paper,
                        paperImages = baseData.paperImages,
                        paperResourceList = paperResourceList
                    )
                }
            }
        }
        // Adding baseInfo as a second source matters when results arrive before base info: the
        // first run returns early, and without this the late baseInfo emission would never trigger
        // a transform.
        val result = transform(observer, correctResults, transformer)
        result.addSource(baseInfo) {
            // Does nothing until correctResults holds a value.
            correctResults.value?.let { source -> transformer.transform(source, result) }
        }
    }

    /**
     * 转换订正试卷题目答案数据
     */
    fun observeErrorReason(
        errorReason: LiveData<ErrorReason>,
        correctResults: LiveData<List<AnswerCorrectResult>>,
        itemDetails: LiveData<RepositoryData<List<ExerciseItemDetail>>>,
        observer: Observer<ExerciseItemDetail>
    ) {
        transform(observer, errorReason, object : ITransformer<ErrorReason, ExerciseItemDetail> {

            override fun transform(
                source: ErrorReason,
                dest: MutableLiveData<ExerciseItemDetail>
            ) {
                // Only successfully posted error reasons are applied; otherwise no value is
                // emitted.
                if (!source.successPost) return
                // Scans the current results for the first entry with the same questionId and stops
                // there. A null or empty list means the loop body never runs.
                val size = correctResults.value?.size ?: 0
                for (i in 0 until size) {
                    // Compares against errorReason's current value rather than the source
                    // parameter, and repeats the successPost guard above.
                    if (errorReason.value!!.questionId == correctResults.value!![i].questionId && errorReason.value!!.successPost) {
                        // Example: questionOrder 4 updates itemDetails.data[4], but only when that
                        // list has at least 5 entries.
                        val index = correctResults.value!![i].questionOrder
                        itemDetails.value?.run {
                            // questionOrder maps the matching position in correctResults to the
                            // index into itemDetails. The detail object itself is updated and
                            // then re-emitted.
                            if (this.data != null && this.data!!.size > index) {
                                this.data!![index].also {
                                    it.errorReason = errorReason.value!!.errorReason
                                    it.errorRemark = errorReason.value!!.errorNote
                                    dest.value = it
                                }
                            }
                        }
                        // The loop stops after the first matching questionId, even when the index
                        // was out of range and nothing was emitted.
                        break
                    }
                }
            }
        })
    }

    /**
     * 转换报告单中特定试题的数据模型
     *
     * @param itemDetails  试卷题目的详细数据
     * @param itemSelected 当前选中的item
     * @param itemResult 作答结果
     * @param statistic 知识点统计数据
     * @param observer     数据变化回调
     * @return MediatorLiveData<ExerciseReportDetailVO>
     */
    fun observeQuestionReportDetail(
        itemDetails: LiveData<RepositoryData<List<ExerciseItemDetail>>>,
        itemSelected: LiveData<Int>,
        itemResult: LiveData<List<AnswerCorrectResult>>,
        statistic: LiveData<RepositoryData<List<ExerciseStatistic>>>,
        observer: Observer<ExerciseReportDetailVO>
    ): MediatorLiveData<ExerciseReportDetailVO> {
        return transform(
            observer,
            itemSelected,
            object : ITransformer<Int, ExerciseReportDetailVO> {

                // source is a position in itemResult, not an item index; it is mapped to the item
                // through questionOrder below.
                override fun transform(source: Int, data: MutableLiveData<ExerciseReportDetailVO>) {
                    val list = itemDetails.value?.data
                    val results = itemResult.value
                    // Returns silently until details and results are loaded and results is
                    // non-empty.
                    if (list == null || results == null || results.isEmpty()) return
                    // Statistic data is also required, because the knowledge text and list are
                    // derived from it.
                    val knowledge = statistic.value?.data ?: return

                    // Example: source 0 with questionOrder 3 selects list[3] and passes display
                    // index 4, which is index + 1, to the builder.
                    val index = results[source].questionOrder
                    val item = list[index]
                    // Both knowledge lookups match questionOrder against the numbers in each
                    // statistic's total list.
                    val knowledgeStr = getKnowledge(index, knowledge)
                    val knowledgeList = getKnowledgeList(index, knowledge)
                    val questionId = results[source].questionId

                    val vo = buildExerciseReportDetailVo(
                        index + 1,
                        knowledgeStr,
                        knowledgeList,
                        item
                    )

                    val answerStatus = item.answerStatus

                    // Each recommended answer is converted with the current user id and this
                    // question's id, then appended to the VO.
                    item.recommendAnswer.forEach {
                        val recommendAnswerVo =
                            TransformerUtils.convertToRecommendAnswerVO(it, UserRepository.currentUserId, questionId)
                        vo.recommendAnswerList.add(recommendAnswerVo)
                    }

                    // Uses the same status mapping as the outline: 2 or 3 marks the question as
                    // wrong.
                    vo.error = answerStatus == 2
                            || answerStatus == 3
                    vo.answerStatus = answerStatus
                    vo.questionId = questionId
                    // Example: with 5 results and source 4, hasPrev is true and hasNext is false.
                    vo.hasPrev = source > 0
                    vo.hasNext = source < results.size - 1
                    vo.showAiButton = (item.aiQuestion == 1)
                    if (vo.showAiButton) {
                        // xizhiId is set only when originUid splits on "-" into exactly two parts.
                        // Example: "abc-123" gives "123", while "a-b-c" gives "".
                        val int = item.originUid.split("-")
                        vo.xizhiId = if (int.size == 2) int[1] else ""
                    }

                    // A null topic becomes "" before the LaTeX conversion.
                    vo.topic = StringUtils.transferLatexString(item.topic ?: "")
                    vo.indexMainQuestion = vo.index
                    vo.subQuestion = results[source].isSubQuestion

                    // These assignments overwrite indexMainQuestion and subQuestion set just
                    // above, so the VO ends up with mainOrder from the result.
                    vo.indexMainQuestion = results[source].mainOrder
                    vo.subQuestion = results[source].isSubQuestion
                    vo.mark = results[source].mark

                    // Converts the question text that the type-specific builder placed in the VO.
                    vo.question = StringUtils.transferLatexString(vo.question)
                    vo.questionScore = item.questionScore
                    vo.resultScore = item.myScore
                    // Built from the item's own questionKnowledge. The assignment below replaces
                    // the statistics-derived knowledgeList the builder received.
                    val knowledgeVo = mutableListOf<KnowledgeVO>()
                    item.questionKnowledge?.forEach {
                        knowledgeVo.add(
                            KnowledgeVO(
                                uid = it.uid,
                                hasKnowledgeCard = it.hasKnowledgeCard,
                                parentId = it.parentId,
                                child = it.child,
                                knowledge = it.knowledge,
                                knowledgeId = it.knowledgeId
                            )
                        )
                    }

                    vo.knowledgeList = knowledgeVo

                    // Only itemSelected is passed as the source here, so a change to the other
                    // sources alone does not emit a new detail.
                    data.value = vo
                }
            })
    }

    /**
     * Joins with "; " the knowledge name of every statistic whose total contains order, or returns
     * the R.string.others text when none match. Example: A covers [1, 2] and B covers [2]; order 2
     * gives "A; B". Every statistic needs a non-null total, and a matching one needs non-null
     * knowledge, or !! throws.
     */
    private fun getKnowledge(order: Int, list: List<ExerciseStatistic>?): String {
        val stringBuilder = StringBuilder()
        list?.forEach {
            if (it.total!!.contains(order)) {
                stringBuilder.append( if (stringBuilder.isEmpty()) "" else "; ").append(it.knowledge!!)
            }
        }
        return if (stringBuilder.isEmpty()) StudentApplication.getApplication()
            .getString(R.string.others) else stringBuilder.toString()
    }

    /**
     * Uses the same matching as getKnowledge, but yields KnowledgeVO entries with uid set from
     * knowledgeId. Matches with null knowledge are skipped, and there is no fallback, so no match
     * gives an empty list.
     */
    private fun getKnowledgeList(order: Int, list: List<ExerciseStatistic>?): MutableList<KnowledgeVO> {
        val mutableList = mutableListOf<KnowledgeVO>()
        list?.forEach {
            if (it.total!!.contains(order)) {
                it.knowledge?.let { text ->
                    mutableList.add(
                        KnowledgeVO(
                            uid = it.knowledgeId,
                            knowledge = text
                        )
                    )
                }
            }
        }
        return mutableList
    }

    /**
     * Dispatches on type state: 1 to 3 are choice, 4 is fill-in-blank and anything else is
     * subjective. Only the subjective builder receives the joined knowledge string; type must be
     * non-null.
     */
    private fun buildExerciseReportDetailVo(
        index: Int,
        knowledge: String?,
        knowledgeList: MutableList<KnowledgeVO>,
        detail: ExerciseItemDetail
    ): ExerciseReportDetailVO {

        val vo: ExerciseReportDetailVO = when (detail.type!!.state) {
            1, 2, 3 -> buildChoiceExerciseReportDetailVo(
                index, knowledgeList, detail
            )
            4 -> buildFillInBlankExerciseReportDetailVo(
                index, knowledgeList, detail
            )
            else -> buildSubjectiveExerciseReportDetailVo(
                index, knowledge, knowledgeList, detail
            )
        }

        // The error reason and note are copied only when present, so the VO keeps its own values
        // otherwise.
        if (detail.errorReason != null) {
            vo.errorReason = detail.errorReason!!
        }

        if (detail.errorRemark != null) {
            vo.errorNote = detail.errorRemark!!
        }

        // A QuestionVO is attached whenever problemCount exists. It is marked commented only if
        // both counts are non-null and at least one is positive, and solved if resolved > 0.
        // Example: resolved 0 and unSolved 2 give commented true and solved false.
        detail.problemCount?.let {
            vo.questionVO = QuestionVO()
            if (it.resolved == null || it.unSolved == null || (it.resolved!! <= 0 && it.unSolved!! <= 0)) {

            } else {
                vo.questionVO!!.also { questionVO ->
                    questionVO.commented = true

                    if (it.resolved!! > 0) {
                        questionVO.solved = true
                    }
                }
            }
        }

        return vo
    }

    private fun buildChoiceExerciseReportDetailVo(
        index: Int, knowledge: MutableList<KnowledgeVO>, detail: ExerciseItemDetail
    ): ExerciseReportDetailVO {
        // The returned array is ordered correct, wrong, chose, matching the indices used below.
        val lists = buildChoiceResult(detail)
        return ExerciseReportDetailVO(
            type = detail.type!!.state,
            index = index,
            content = detail.body!!,
            options = buildChoiceOptions(detail.options),
            correct = lists[0],
            wrong = lists[1],
            chose = lists[2],
            answer = detail.answer!!,
            analysis = detail.explain!!,
            myAnswer = detail.myAnswer ?: "",
            knowledgeList = knowledge
        )
    }

    /**
     * A null options list yields an empty list; every element needs a non-null option label.
     */
    private fun buildChoiceOptions(options: MutableList<ExerciseItemDetail.OptionsBean>?) =
        mutableListOf<Option>().also {
            if (options != null) {
                for (element in options) {
                    it.add(
                        Option(
                            option = element.option!!,
                            content = StringUtils.getFormatStr(StringUtils.transferLatexString(element.body ?: ""))
                        )
                    )
                }
            }
        }

    /**
     * Maps answer characters to option positions. Example: options A, B, C, D with answer "AC" and
     * myAnswer "AB" give correct [0, 2], chose [0, 1] and wrong [1]. Characters that are not
     * option labels, such as separators, are ignored.
     */
    private fun buildChoiceResult(detail: ExerciseItemDetail): Array<List<Int>> {
        val correct = mutableListOf<Int>()
        val wrong = mutableListOf<Int>()
        val chose = mutableListOf<Int>()
        val map: Map<Char, Int> = buildOptionMap(detail.options!!)
        detail.myAnswer?.forEach {
            if (map.containsKey(it)) {
                chose.add(map[it]!!)
                // A chosen option is wrong when its character does not occur anywhere in the
                // answer string.
                if (!detail.answer!!.contains(it)) {
                    wrong.add(map[it]!!)
                }
            }
        }
        detail.answer!!.forEach {
            if (map.containsKey(it)) {
                correct.add(map[it]!!)
            }
        }

        return arrayOf(correct, wrong, chose)
    }

    private fun buildOptionMap(array: MutableList<ExerciseItemDetail.OptionsBean>): Map<Char, Int> {
        val map = LinkedHashMap<Char, Int>()
        // The key is the label's first character, so two labels sharing a first character keep the
        // later index; an empty label throws.
        array.forEachIndexed { index, optionsBean -> map[optionsBean.option!![0]] = index }
        return map
    }

    /**
     * 构建填空题详情VO
     */
    private fun buildFillInBlankExerciseReportDetailVo(
        index: Int,
        knowledge: MutableList<KnowledgeVO>,
        detail: ExerciseItemDetail
    ): ExerciseReportDetailVO {


        val correct = mutableListOf<Int>()
        val wrong = mutableListOf<Int>()

        // 解析我的作答以及对应的正确状态
        val array = try {
            // myAnswer is expected to be a JSON array of objects. If parsing fails, the text is
            // retried wrapped in brackets so that a single bare object is accepted.
            JSONArray(detail.myAnswer)
        } catch (e: Exception) {
            JSONArray("[${detail.myAnswer}]")
        }
        val options = mutableListOf<Option>()
        for (i in 0 until array.length()) {
            // Each element must be an object with an "answer" string; getJSONObject and getString
            // throw otherwise, and that is not caught in this method.
            val answer = array.getJSONObject(i)
            // Status 1 marks the blank correct and 2 marks it wrong; any other status marks
            // neither. Option labels are 1-based, so the first blank is "1".
            when (answer.optInt("status")) {
                1 -> correct.add(i)
                2 -> wrong.add(i)
            }
            options.add(Option(option = (i + 1).toString(), content = answer.getString("answer")))
        }

        // 解析标答
        val answerList = mutableListOf<Option>()
        val answer = detail.answer
        try {
            if (!answer.isNullOrBlank()) {
                // p lazily matches each <p>…</p> paragraph, and p1 matches the first parenthesized
                // group found inside a paragraph.
                val p = Pattern.compile("<p.*?>(.*?)</p>")
                val p1 = Pattern.compile("\\([^)]*\\)")
                val m: Matcher = p.matcher(answer)
                var optNum = -1
                // optNum counts every matched paragraph from 0, so labels follow paragraph
                // position even when a paragraph's text ends up empty and is skipped.
                while (m.find()) {
                    optNum++

                    var answerStr = answer.substring(m.start(), m.end()).replace("<p>", "").replace("</p>", "")
                    if (answerStr.isNotEmpty()) {
                        val p1Matcher = p1.matcher(answerStr)
                        if (p1Matcher.find()) {
                            // Keeps only the text after the first parenthesized group. Example:
                            // "<p>(1) x</p><p>(2) y</p>" gives options "0" with "x" and "1" with
                            // "y".
                            answerList.add(Option(option = optNum.toString(), content = answerStr.substring(p1Matcher.end()).trim()))
                            continue
                        }
                        answerList.add(Option(optNum.toString(), answerStr))
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // Any parsing failure is printed, and answerList keeps the entries added before it.
            e.printStackTrace()
        }

        // Fill-in-blank reports no chosen options, and myAnswer is not passed; the parsed blanks
        // travel in options.
        return ExerciseReportDetailVO(
            type = detail.type!!.state,
            index = index,
            content = detail.body!!,
            options = options,
            correct = correct,
            wrong = wrong,
            chose = emptyList(),
            answer = detail.answer!!,
            analysis = detail.explain!!,
            knowledgeList = knowledge,
            answerList = answerList
        )
    }

    private fun buildSubjectiveExerciseReportDetailVo(
        index: Int,
        knowledge: String?,
        knowledgeList: MutableList<KnowledgeVO>,
        detail: ExerciseItemDetail
    ): ExerciseReportDetailVO {

        // Option "1" holds the answerProcessList serialized as JSON when that list is non-empty,
        // otherwise the answerProcess text, or "" when that is empty.
        val option1 = if (detail.answerProcessList.isNullOrEmpty()) {
            Option("1", if (detail.answerProcess.isNullOrEmpty()) "" else detail.answerProcess!!)
        } else {
            Option("1", Gson().toJson(detail.answerProcessList))
        }

        val array = try {
            // Line breaks are stripped and the text trimmed. Blank text gives an empty array, text
            // without surrounding brackets is wrapped in them, and any parse failure also gives an
            // empty array. Example: "\"a\",\"b\"" becomes ["a","b"].
            val str = detail.myAnswer?.replace("\r\n", "")?.replace("\n", "")?.trim()
            if (str.isNullOrBlank()) JSONArray()
            else if (!str.startsWith("[") || !str.endsWith("]")) JSONArray("[$str]")
            else JSONArray(str)
        } catch (e: Exception) {
            JSONArray()
        }

        val strList = mutableListOf<String>()
        for (i in 0 until array.length()) {
            // Each element is kept as its string form; these strings become the VO's images.
            strList.add(array[i].toString())
        }

        // These answerProcessList entries are passed as splits, separate from the images parsed
        // from myAnswer.
        val images = mutableListOf<String>().also {
            if (!detail.answerProcessList.isNullOrEmpty()) {
                it.addAll(detail.answerProcessList!!)
            }
        }

        // An empty audioUrl gives "". Otherwise the audio is serialized with duration equal to
        // audioDruation times 1000 (example: 12 becomes 12000), and the other fields are set to
        // fixed values.
        val audioJson = if (detail.audioUrl.isNullOrEmpty()) {
            ""
        } else {
            gson.toJson(
                AudioUploadModel(
                    parseUrl = "",
                    realUrl = detail.audioUrl!!,
                    key = "",
                    duration = detail.audioDruation * 1000,
                    msgTime = 0,
                    aiStatus = 2,
                    score = 0f,
                    highlight = 0,
                    correctHighlight = 0
                )
            )
        }

        // Option "2" carries the audio JSON, or "" when there is no audio.
        val option2 = Option("2", audioJson)

        // The joined knowledge string goes into xueXiZhiContent; correct, wrong and chose are
        // empty for subjective questions.
        return ExerciseReportDetailVO(
            type = detail.type!!.state,
            index = index,
            content = detail.body!!,
            options = listOf(option1, option2),
            correct = emptyList(),
            wrong = emptyList(),
            chose = emptyList(),
            answer = detail.answer!!,
            analysis = detail.explain!!,
            myAnswer = detail.myAnswer ?: "",
            xueXiZhiContent = knowledge,
            images = strList,
            splits = images,
            knowledgeList = knowledgeList
        )
    }
}
