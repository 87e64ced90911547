/*
 * Turns the repository LiveData behind an exercise report into view objects, by handing each
 * source and a conversion callback to the transform helpers inherited from BaseTransformer.
 * observeOutlineData combines four sources into one shared outline object, while observeListData,
 * observeErrorReason and observeQuestionReportDetail each react to a single trigger and read the
 * other sources through their current values. The per-question detail is built by choosing a
 * builder from the question type state (1 to 3 choice, 4 fill-in-blank, anything else subjective)
 * and then adding error notes, comment state, knowledge and navigation flags. Those three
 * single-trigger methods emit nothing until the sources they read have been loaded.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MediatorLiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.libexam.model.AnswerCorrectResult
import com.renvivex.eclass.studentzone.common.transformer.BaseTransformer
import com.renvivex.eclass.studentzone.common.transformer.ITransformer
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.common.transformer.ResourceBaseTransformer
import com.renvivex.eclass.studentzone.exercise.common.transformer.TransformerUtils
import com.renvivex.eclass.studentzone.exercise.vo.task.QuestionVO
import com.renvivex.eclass.studentzone.repository.RepositoryData
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ErrorReason
import com.renvivex.eclass.studentzone.repository.model.ExerciseItemDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseReportBaseInfo
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.regex.Pattern

import org.json.JSONArray

/**
 * ExerciseReportActivity transformer
 */
class ExerciseReportActivityVoTransformer(owner: LifecycleOwner) : BaseTransformer(owner) {

    /**
     * Shared Gson instance, used here only to serialize the audio model for the subjective voice
     * option.
     */
    private val gson = GsonBuilder().create()

    // -------------  Transformer for outline info -------------- //

    /**
     * observe all LiveData and handle them together. equal to [mediatorLiveData#addSource()]
     */
    fun observeOutlineData(
        correctResults: LiveData<RepositoryData<List<AnswerCorrectResult>>>,
        itemDetails: LiveData<RepositoryData<List<ExerciseItemDetail>>>,
        statistic: LiveData<RepositoryData<List<ExerciseStatistic>>>,
        baseInfo: LiveData<RepositoryData<ExerciseReportBaseInfo>>,
        observer: Observer<RepositoryData<ExerciseReportOutlineVO>>
    ) {
        // One instance is shared by all four callbacks: each mutates it and returns the same
        // object, so the observer always sees both the lists from the correct results and the
        // counts from the statistics, whichever source fired last.
        val reportOutlineVo = ExerciseReportOutlineVO()

        // The loading value is passed in alongside the four source and callback pairs.
        composeTransformation(
            observer,
            RepositoryData.loading(),
            Transformer(correctResults, object : ResourceBaseTransformer<List<AnswerCorrectResult>, ExerciseReportOutlineVO>() {
                override fun transformData(sourceData: List<AnswerCorrectResult>, vo: ExerciseReportOutlineVO?): ExerciseReportOutlineVO {
                    // Lists are cleared before refilling so that a re-emission of correct results
                    // replaces the earlier content instead of appending to it.
                    reportOutlineVo.allList.clear()
                    reportOutlineVo.rightList.clear()
                    reportOutlineVo.wrongList.clear()
                    reportOutlineVo.queryList.clear()
                    sourceData.forEach { correctData ->
                        reportOutlineVo.allList.add(correctData)
                        // Status 1 counts as right, 2 and 3 as wrong, and any other status appears
                        // only in allList; statuses [1, 2, 3, 0] give all 4, right 1, wrong 2.
                        when(correctData.answerStatus) {
                            1 -> reportOutlineVo.rightList.add(correctData)
                            2,
                            3 -> reportOutlineVo.wrongList.add(correctData)
                        }
                    }
                    return reportOutlineVo
                }
            }),
            Transformer(itemDetails, object : ResourceBaseTransformer<List<ExerciseItemDetail>, ExerciseReportOutlineVO>() {
                // Returns the shared object unchanged, so item details take part in the
                // combination without contributing fields.
                override fun transformData(sourceData: List<ExerciseItemDetail>, vo: ExerciseReportOutlineVO?): ExerciseReportOutlineVO {
                    return reportOutlineVo
                }
            }),
            Transformer(baseInfo, object : ResourceBaseTransformer<ExerciseReportBaseInfo, ExerciseReportOutlineVO>() {
                // Same as the item details callback: base info adds no fields to the outline.
                override fun transformData(sourceData: ExerciseReportBaseInfo, vo: ExerciseReportOutlineVO?): ExerciseReportOutlineVO {
                    return reportOutlineVo
                }
            }),
            Transformer(statistic, object : ResourceBaseTransformer<List<ExerciseStatistic>, ExerciseReportOutlineVO>() {
                override fun transformData(sourceData: List<ExerciseStatistic>, vo: ExerciseReportOutlineVO?): ExerciseReportOutlineVO {
                    // Sets remove duplicate question indices across statistic entries; entries
                    // with total [0, 1] and [1, 2] give a total of 3, not 4.
                    val total = LinkedHashSet<Int>()
                    val right = LinkedHashSet<Int>()
                    val wrong = LinkedHashSet<Int>()
                    val query = LinkedHashSet<Int>()

                    // Null index lists and null indices inside them are skipped.
                    sourceData.forEach { statisticItem ->
                        statisticItem.total?.forEach { index ->
                            index?.let { total.add(it) }
                        }
                        statisticItem.right?.forEach { index ->
                            index?.let { right.add(it) }
                        }
                        statisticItem.wrong?.forEach { index ->
                            index?.let { wrong.add(it) }
                        }
                    }

                    reportOutlineVo.total = total.size
                    reportOutlineVo.right = right.size
                    reportOutlineVo.wrong = wrong.size
                    reportOutlineVo.query = query.size
                    return reportOutlineVo
                }
            })
        )

    }

    /**
     * Combines the correct results with the paper info taken from the base info.
     */
    fun observeListData(
        correctResults: LiveData<List<AnswerCorrectResult>>,
        baseInfo: LiveData<RepositoryData<ExerciseReportBaseInfo>>,
        observer: Observer<ExerciseReportFragmentVO>
    ) {
        // Only correctResults is observed here; baseInfo is read for its current value each time
        // correct results arrive.
        transform(
            observer = observer,
            data = correctResults,
            transformer = object : ITransformer<List<AnswerCorrectResult>, ExerciseReportFragmentVO> {
                override fun transform(source: List<AnswerCorrectResult>, dest: MutableLiveData<ExerciseReportFragmentVO>) {
                    baseInfo.value?.also { baseInfoData ->
                        val paperResources = ArrayList<PaperResourceVO>()
                        baseInfoData.data?.paperResources?.forEach {
                            // Each resource is converted on its own, so one failure is logged and
                            // skipped while the rest are still added; a null link or name becomes
                            // an empty string and a null type becomes 0.
                            try {
                                paperResources.add(PaperResourceVO().apply {
                                    link = it.link ?: ""
                                    type = it.resourceType ?: 0
                                    name = it.resourceName ?: ""
                                    contentType = it.fileContentType
                                })
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Emits only when baseInfo holds data.
                        baseInfoData.data?.let {
                            // The source list is copied into a new mutable list.
                            dest.value = ExerciseReportFragmentVO(
                                correctResults = source.toMutableList(),
                                exhibitAnswer = it.exhibitAnswer,
                                paper = it.paper,
                                paperImages = it.paperImages,
                                paperAttachmentList = paperResources
                            )
                        }
                    }
                }
            }
        )
    }

    fun observeErrorReason(
        errorReason: LiveData<ErrorReason>,
        correctResults: LiveData<List<AnswerCorrectResult>>,
        itemDetails: LiveData<RepositoryData<List<ExerciseItemDetail>>>,
        observer: Observer<ExerciseItemDetail>
    ) {
        transform(
            observer = observer,
            data = errorReason,
            transformer = object : ITransformer<ErrorReason, ExerciseItemDetail> {
                override fun transform(source: ErrorReason, dest: MutableLiveData<ExerciseItemDetail>) {
                    // Reasons whose post did not succeed are ignored.
                    if (!source.successPost) {
                        return
                    }

                    // Matches by questionId and stops at the first match. The match's
                    // questionOrder is the index into itemDetails. If itemDetails is shorter,
                    // nothing is emitted.
                    correctResults.value?.indices?.forEach { index ->
                        if (errorReason.value!!.questionId == correctResults.value!![index].questionId && errorReason.value!!.successPost) {
                            // questionOrder, not the loop index, selects the entry in itemDetails.
                            val order = correctResults.value!![index].questionOrder
                            itemDetails.value?.data?.also { detail ->
                                if (detail.size > order) {
                                    // The cached detail object is changed in place, so later
                                    // detail builds, which copy errorReason and errorRemark in
                                    // buildExerciseReportDetailVo, show the new reason.
                                    detail[order].errorReason = errorReason.value?.errorReason
                                    detail[order].errorRemark = errorReason.value?.errorNote
                                    dest.value = detail[order]
                                } else {
                                    return
                                }
                            }
                            // Returns after the first questionId match, whether or not a detail
                            // was emitted.
                            return
                        }
                    }

                }
            }
        )
    }

    fun observeQuestionReportDetail(
        itemDetails: LiveData<RepositoryData<List<ExerciseItemDetail>>>,
        itemSelected: LiveData<Int>,
        itemResult: LiveData<List<AnswerCorrectResult>>,
        statistic: LiveData<RepositoryData<List<ExerciseStatistic>>>,
        observer: Observer<ExerciseReportDetailVO>
    ): MediatorLiveData<ExerciseReportDetailVO> {
        return transform(
            observer = observer,
            data = itemSelected,
            transformer = object : ITransformer<Int, ExerciseReportDetailVO> {
                override fun transform(failPos: Int, dest: MutableLiveData<ExerciseReportDetailVO>) {
                    // Returns without emitting when details, results or statistics are missing or
                    // the result list is empty.
                    if (itemDetails.value?.data == null
                        || itemResult.value == null
                        || itemResult.value?.isEmpty() != false
                        || statistic.value?.data == null
                    ) {
                        return
                    }

                    // failPos is a position in itemResult; its questionOrder is the index used for
                    // itemDetails and the statistics lookups.
                    val questionOrder = itemResult.value!![failPos].questionOrder
                    val detail = itemDetails.value!!.data!![questionOrder]
                    val knowledge = getKnowledge(questionOrder, statistic.value!!.data)
                    val recommendations = getKnowledgeList(questionOrder, statistic.value!!.data)
                    val answerResultId = itemResult.value!![failPos].questionId

                    // The displayed index is one-based: questionOrder 0 is shown as 1.
                    val reportDetail = buildExerciseReportDetailVo(questionOrder + 1, knowledge, recommendations, detail)
                    val answerStatus = detail.answerStatus

                    // One recommended-answer entry per sample, tagged with the current user id
                    // (which may be null) and this question's id.
                    detail.recommendAnswer.forEach {
                        val recommendSample = TransformerUtils.buildRecommendAnswerVO(it, UserRepository.getCurrentUserInfo()?.userId, answerResultId)
                        reportDetail.recommendAnswerList.add(recommendSample)
                    }

                    // Statuses 2 and 3 mark an error, the same split the outline uses for its
                    // wrong list.
                    reportDetail.error = answerStatus == 2 || answerStatus == 3
                    reportDetail.answerStatus = answerStatus
                    reportDetail.questionId = answerResultId
                    // With 5 results, failPos 0 gives hasPrev false and hasNext true, and failPos
                    // 4 gives hasPrev true and hasNext false.
                    reportDetail.hasPrev = failPos > 0
                    reportDetail.hasNext = failPos < itemResult.value!!.size - 1
                    reportDetail.showAiButton = detail.aiQuestion == 1
                    reportDetail.assistantTask = detail.assistantTask
                    if (reportDetail.showAiButton) {
                        // originUid "a-b" yields "b"; any value that does not split into exactly
                        // two parts yields an empty string.
                        reportDetail.xizhiId = detail.originUid.split("-").let {
                            if (it.size == 2) it[1] else ""
                        }
                    }
                    reportDetail.topic = StringUtils.convertLatexToImages(detail.topic ?: "")
                    // The main-question index defaults to the question's own index and is then
                    // replaced by the result's mainOrder.
                    reportDetail.indexMainQuestion = reportDetail.index
                    itemResult.value?.apply {
                        reportDetail.isSubQuestion = this[failPos].isSubQuestion
                        reportDetail.indexMainQuestion = this[failPos].mainOrder
                    }
                    reportDetail.isSubQuestion = itemResult.value!![failPos].isSubQuestion
                    reportDetail.mark = itemResult.value!![failPos].mark
                    reportDetail.question = StringUtils.convertLatexToImages(reportDetail.question)
                    reportDetail.questionScore = detail.questionScore
                    reportDetail.resultScore = detail.myScore
                    // A null answer rate becomes 0.
                    reportDetail.answerRate = detail.answerRate?.toFloat() ?: 0f

                    // These come from the question's own knowledge entries, separate from the
                    // recommendations derived from the statistics.
                    val knowledgeList = mutableListOf<KnowledgeVO>()
                    detail.questionKnowledge?.forEach {
                        knowledgeList.add(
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
                    reportDetail.knowledgeList = knowledgeList
                    dest.value = reportDetail
                }
            }
        )
    }

    /**
     * Joins the knowledge names of every statistic entry whose total list contains the question
     * order; entries A with total [0, 2] and B with total [2] give "A; B" for index 2, and no
     * match gives the localized "others" string. Each entry needs a non-null total, and a matching
     * entry needs non-null knowledge.
     */
    private fun getKnowledge(index: Int, statisticList: List<ExerciseStatistic>?): String {
        val builder = StringBuilder()

        statisticList?.forEach {
            if (it.total!!.contains(index)) {
                builder.append(if (builder.isEmpty()) "" else "; ").append(it.knowledge!!)
            }
        }

        if (builder.isEmpty()) {
            // Fall back to the generic "others" label when no knowledge matches
            builder.append(InitContentProvider.getAppContext().getString(R.string.others))
        }

        return builder.toString()
    }

    /**
     * Uses the same matching as getKnowledge but returns one KnowledgeVO per entry, carrying its
     * knowledgeId, and skips entries whose knowledge is null.
     */
    private fun getKnowledgeList(index: Int, statisticList: List<ExerciseStatistic>?): List<KnowledgeVO> {
        val recommendations = mutableListOf<KnowledgeVO>()

        statisticList?.forEach {
            if (it.total!!.contains(index)) {
                it.knowledge?.also { title -> recommendations.add(KnowledgeVO(uid = it.knowledgeId, knowledge = title)) }
            }
        }

        return recommendations
    }

    private fun buildExerciseReportDetailVo(index: Int, knowledge: String, recommendations: List<KnowledgeVO>, detail: ExerciseItemDetail): ExerciseReportDetailVO {
        // The type and its state must be non-null.
        val reportDetail: ExerciseReportDetailVO = when (detail.type!!.state) {
            1,
            2,
            3 -> {
                buildChoiceExerciseReportDetailVo(index, recommendations, detail)
            }
            4 -> {
                buildFillInBlankExerciseReportDetailVo(index, recommendations, detail)
            }
            else -> {
                buildSubjectiveExerciseReportDetailVo(index, knowledge, recommendations, detail)
            }
        }

        // Error reason and note are copied only when set, including values written earlier by
        // observeErrorReason.
        detail.errorReason?.also {
            reportDetail.errorReason = it
        }
        detail.errorRemark?.also {
            reportDetail.errorNote = it
        }

        // Any problem count creates a fresh QuestionVO; it is marked commented when both counts
        // are non-null and at least one is above 0, and marked solved only when resolved is above
        // 0, so resolved 0 and unSolved 2 gives commented but not solved.
        detail.problemCount?.let { problemCount ->
            reportDetail.questionVO = QuestionVO()
            if (problemCount.resolved != null && problemCount.unSolved != null && (problemCount.resolved!! > 0 || problemCount.unSolved!! > 0)) {

                reportDetail.questionVO?.apply {
                    isCommented = true
                    if (problemCount.resolved!! > 0) {
                        isSolved = true
                    }
                }
            }

        }

        return reportDetail
    }

    private fun buildChoiceExerciseReportDetailVo(index: Int, recommendations: List<KnowledgeVO>, detail: ExerciseItemDetail): ExerciseReportDetailVO {
        // Index 0 holds the correct option indices, 1 the wrongly chosen ones and 2 every chosen
        // one.
        val resultArray = buildChoiceResult(detail)

        return ExerciseReportDetailVO(
            type = detail.type!!.state,
            index = index,
            question = detail.body!!,
            options = buildChoiceOptions(detail.options),
            right = resultArray[0],
            wrong = resultArray[1],
            selected = resultArray[2],
            answer = detail.answer!!,
            explain = detail.explain!!,

            myAnswer = detail.myAnswer ?: ""
        )
    }

    /**
     * Each option body has LaTeX converted and paragraph tags stripped; each option label must be
     * non-null.
     */
    private fun buildChoiceOptions(options: List<ExerciseItemDetail.OptionsBean>?): List<Option> {
        val optionContents = mutableListOf<Option>()
        options?.forEach { option ->
            val rich = StringUtils.convertLatexToImages(option.body ?: "")
            val pureRichBody = StringUtils.stripParagraphTags(rich)
            optionContents.add(Option(id = option.option!!, option = pureRichBody))
        }
        return optionContents
    }

    private fun buildChoiceResult(detail: ExerciseItemDetail): Array<MutableList<Int>> {
        val resultArray = arrayOf(
            mutableListOf<Int>(),
            mutableListOf<Int>(),
            mutableListOf<Int>()
        )

        // With options A to D, answer "AC" and myAnswer "AB", selected is [0, 1], wrong is [1] and
        // right is [0, 2]; a repeated answer letter adds its index again.
        val optionMap = buildOptionMap(detail.options!!)
        val studentAnswers = detail.myAnswer ?: ""
        studentAnswers.forEachIndexed { index, char ->
            // only count valid answer when [optionMap] contain char.
            if (optionMap.containsKey(char)) {
                val optionIndex = optionMap[char]!!
                resultArray[2].add(optionIndex)
                if (!detail.answer!!.contains(char)) {
                    resultArray[1].add(optionIndex)
                }
            }
        }
        // The correct answer must be non-null; characters that are not option keys, such as
        // separators, are ignored.
        detail.answer!!.forEachIndexed { index, char ->
            if (optionMap.containsKey(char)) {
                resultArray[0].add(optionMap[char]!!)
            }
        }

        return resultArray
    }

    private fun buildOptionMap(options: List<ExerciseItemDetail.OptionsBean>)
            : Map<Char, Int> {
        // The key is the first character of the option label; a blank label falls back to a letter
        // by position, so the third option becomes 'C'. If two labels share a first character, the
        // later index wins.
        val optionMap = LinkedHashMap<Char, Int>()

        for (i in 0 until options.size) {
            val option = options[i].option
            if (option.isNullOrBlank()) {
                val optionChar = 'A' + i
                optionMap[optionChar] = i
            } else {
                optionMap[option[0]] = i
            }
        }

        return optionMap
    }


    private fun buildFillInBlankExerciseReportDetailVo(index: Int, recommendations: List<KnowledgeVO>, detail: ExerciseItemDetail): ExerciseReportDetailVO {
        val optionSelected = mutableListOf<Int>()
        val optionWrong = mutableListOf<Int>()
        val options = mutableListOf<Option>()
        val answers = mutableListOf<Option>()

        // myAnswer is parsed as a JSON array, and if that fails it is wrapped in brackets so that
        // a single object "{...}" becomes "[{...}]"; a null answer gives an empty array. An
        // exception from the wrapped parse is not caught here.
        val contents = try {
            JSONArray(detail.myAnswer ?: "[]")
        } catch (e: Exception) {
            JSONArray("[${detail.myAnswer}]")
        }
        // Each element must be an object with an "answer" string; status 1 marks it right, 2
        // wrong, and any other status neither. Option ids are one-based.
        for (i in 0 until contents.length()) {
            val content = contents.getJSONObject(i)
            when (content.optInt("status")) {
                1 -> optionSelected.add(i)
                2 -> optionWrong.add(i)
            }
            options.add(
                Option(
                    id = (i + 1).toString(),
                    option = content.getString("answer")
                )
            )
        }

        try {
            detail.answer?.also{
                if (it.isBlank()){
                    return@also
                }
                // Each <p>…</p> segment of the answer becomes one blank answer with a zero-based
                // id, so "<p>1</p><p>x</p>" gives ids "0" and "1" with texts "1" and "x".
                val pattern = Pattern.compile("<p.*?>(.*?)</p>")
                Pattern.compile("\\([^)]*\\)")
                val matcher = pattern.matcher(detail.answer!!)

                var i = -1
                while (matcher.find()) {
                    //ex: <p>1</p>
                    i++
                    val s = detail.answer!!.substring(matcher.start(), matcher.end()).replace("<p>", "").replace("</p>", "")
                    answers.add(Option(id = i.toString(), option = s))
                }

            }

        }catch (e: Exception){
            // A failure is only logged, and any blank answers found before it are kept.
            e.printStackTrace()
        }

        return ExerciseReportDetailVO(
            type = detail.type!!.state,
            index = index,
            question = detail.body!!,
            options = options,
            right = optionSelected,
            wrong = optionWrong,
            selected = emptyList(),
            answer = detail.answer!!,
            explain = detail.explain!!,

            blankAnswer = answers
        )
    }

    private fun buildSubjectiveExerciseReportDetailVo(index: Int, knowledge: String, recommendations: List<KnowledgeVO>, detail: ExerciseItemDetail): ExerciseReportDetailVO {
        // A non-empty answer process list is serialized to JSON; otherwise the plain answerProcess
        // text is used, or an empty string if that is null.
        val answerProcessOption: Option = if(!detail?.answerProcessList.isNullOrEmpty()){
            var str = Gson().toJson(detail.answerProcessList)
            Option(id = "1", option = str)
        } else {
            Option(id = "1", option = detail.answerProcess ?: "")
        }

        val answerRecognizeResult = try {
                // Line breaks are removed and the text is trimmed; blank text gives an empty
                // array, bracketed text is parsed as is, and other text is wrapped, so
                // "\"a\",\"b\"" gives ["a","b"].
                detail.myAnswer?.replace("\r\n", "")?.replace("\n", "")?.trim()?.let {
                if (it.isBlank()) {
                    JSONArray()
                } else if (it.startsWith("[") && it.endsWith("]")) {
                    JSONArray(it)
                } else {
                    JSONArray("[$it]")
                }
            } ?: JSONArray()
        } catch (e: Exception) {
            // Any parse failure gives an empty array.
            JSONArray()
        }
        // Each element is converted to a string with toString.
        val recognizeResults = mutableListOf<String>().apply {
            for (i in 0 until answerRecognizeResult.length()) {
                add(answerRecognizeResult[i].toString())
            }
        }

        val answerProcessDraw = mutableListOf<String>()
        detail?.answerProcessList?.forEach { draw ->
            answerProcessDraw.add(draw)
        }

        // With no audio URL the voice option is an empty string; otherwise it is the JSON of an
        // AudioUploadModel whose duration is audioDruation multiplied by 1000.
        val answerVoiceOptionContent = if (detail.audioUrl.isNullOrEmpty()) "" else gson.toJson(
            AudioUploadModel("", detail.audioUrl!!, "", detail.audioDruation * 1000, 0, 2)
        )
        // The options are in a fixed order: id "1" holds the answer process and id "2" holds the
        // voice content.
        return ExerciseReportDetailVO(
            type = detail.type!!.state,
            index = index,
            question = detail.body!!,
            options = listOf(answerProcessOption,Option(id = "2", option = answerVoiceOptionContent)),
            right = emptyList(),
            wrong = emptyList(),
            selected = emptyList(),
            answer = detail.answer!!,
            explain = detail.explain!!,

            knowledge = knowledge,
            myAnswer = detail.myAnswer ?: "",
            paperAnswer = recognizeResults,
            paperPicList = answerProcessDraw

        )
    }

}
