/*
 * Converts between exercise server models and screen objects. transformData numbers the questions
 * of an ExamDetail, with questions sharing a resId grouped under one main number. It also restores
 * locally saved answers through the view model, prepares options and copies paper images and
 * resources. toAnswerList turns the screen's per-question answer strings and timings back into
 * ExamAnswer.Answer entries for submission. transformToStatistics rewrites statistic question
 * lists as positions within each model's total list. The order field links the two directions:
 * transformData adds 1 to the source order, and toAnswerList and toAnswer subtract it again.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.CatchExceptionUploadUtils
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ExamAnswer
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatisticModel
import com.renvivex.eclass.studentzone.viewmodel.AnswerExerciseBaseViewModel
import org.json.JSONArray

class ExerciseDetailTransformer {

    companion object {
        /**
         * Shared parser for fill-in answers; the type 5 branch builds its own Gson instead.
         */
        val gson : Gson = GsonBuilder().create()

        /**
         * Produces one Answer per question, in questionList order, even when no answer entry
         * matches.
         */
        fun toAnswerList(
            questionList: List<ExamQuestionVO>,
            costTimeList: IntArray,
            answerMap: Map<String, List<String>>): List<ExamAnswer.Answer> {
            val answerList = mutableListOf<ExamAnswer.Answer>()
            questionList.forEach {
                // Every answerMap entry whose key begins with the question uuid is merged, so one
                // question can hold several keyed parts. Their values are appended in the map's
                // iteration order.
                val answerListWithIndex = answerMap.filter { answer ->
                    answer.key.startsWith(it.uuid)
                }
                val temp = mutableListOf<String>()
                answerListWithIndex.forEach { map ->
                    temp.addAll(map.value)
                }

                val answer = toAnswer(it.type, it.order, temp)
                // The VO order is 1-based, so order 1 reads costTimeList[0]; costTimeList needs at
                // least as many slots as the highest order.
                answer.usedTime = costTimeList[it.order -1]
                answer.mark = it.mark
                answerList.add(answer)
            }
            return answerList
        }

        /**
         * Encodes raw answer strings by question type. Types other than 1 to 5 leave only
         * questionOrder set.
         */
        private fun toAnswer(type: Int, order: Int, answer: List<String>?): ExamAnswer.Answer {
            return ExamAnswer.Answer().apply {
                questionOrder = order - 1
                // With a null list, the Answer keeps only its zero-based questionOrder and no
                // answer text.
                if (null == answer) {
                    return this@apply
                }
                when (type) {
                    1, 2, 3 -> {
                        if (answer.isEmpty()) {
                            this.answer = ""
                        } else {
                            val ans = StringBuilder()
                            for (value in answer) {
                                // Each value must be a numeric option index, and toInt throws
                                // otherwise. Index 0 maps to 'A', so ["0","2"] gives "AC".
                                val c = 65 + value.toInt()
                                ans.append(c.toChar())
                            }
                            this.answer = ans.toString()
                        }
                    }
                    4 -> {
                        // Fill-in answers become a JSON array string with one element per blank,
                        // in input order.
                        val jsonArray = JSONArray()
                        for (value in answer) {
                            try {
                                val audioBean = gson.fromJson(value, AudioUploadModel::class.java)
                                if (audioBean.mFilePath.isNotEmpty()) {
                                    // An upload with a file path is sent as that path behind the
                                    // fixed "[Image][FillCorrect]$" prefix. Plain text fails to
                                    // parse or has no path and is kept as typed.
                                    jsonArray.put("[Image][FillCorrect]\$${audioBean.mFilePath}")
                                } else {
                                    jsonArray.put(value)
                                }
                            } catch (e: Exception) {
                                jsonArray.put(value)
                            }
                        }
                        this.answer = jsonArray.toString()
                    }
                    5 -> {
                        val picModelList = mutableListOf<AudioUploadModel>()
                        val textAnswer = JSONArray()
                        for (value in answer) {
                            try {
                                // Only brace-wrapped values are treated as upload JSON; anything
                                // else is free text.
                                if (!value.startsWith("{") || !value.endsWith("}")) {
                                    textAnswer.put(value)
                                    continue
                                }
                                val audioBean = GsonBuilder().create().fromJson(value, AudioUploadModel::class.java)
                                // Uploads whose status is not 2 are dropped and contribute nothing
                                // to the answer.
                                if (audioBean.uploadStatus != 2) {
                                    continue
                                }
                                if (audioBean.type == 2) {
                                    this.audioAnswerProcess = audioBean.mFilePath
                                    // A later type 2 entry overwrites an earlier one, so only the
                                    // last one is kept; mDuration is divided by 1000 here.
                                    this.audioDuration = audioBean.mDuration / 1000
                                } else if (audioBean.type == 1) {
                                    if (audioBean.mFilePath.isBlank()) {
                                        // Image entries without a path are reported and skipped
                                        // rather than sent empty.
                                        CatchExceptionUploadUtils.uploadImageResultError(value)
                                        continue
                                    }
                                    picModelList.add(audioBean)
                                }
                            } catch (e: Exception) {
                                // A value that fails to parse is logged and skipped, and the rest
                                // still go through.
                                Logger.e("ExerciseDetailTransformer", e.message.toString())
                            }
                        }
                        val picUrlBuilder = StringBuilder()
                        if (picModelList.isNotEmpty()) {
                            if (picModelList.size > 1) {
                                // Images are ordered by their index field, so index 2 "b.png" and
                                // index 1 "a.png" give "a.png,b.png".
                                picModelList.sortBy { it.index }
                            }
                            for (model in picModelList) {
                                picUrlBuilder.append(model.mFilePath + ",")
                            }
                        }
                        if (picUrlBuilder.isNotEmpty()) {
                            // Drops the trailing comma left by the join loop.
                            val temp = picUrlBuilder.substring(0, picUrlBuilder.length - 1)
                            this.process = temp
                        }
                        if (textAnswer.length() > 0) {
                            // Only the first text value is sent; any further text entries are
                            // ignored.
                            this.answer = textAnswer.get(0).toString()
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the screen model from an ExamDetail and restores saved answers into
     * viewModel.displayResultMap as it goes.
     */
    fun transformData(sourceData: ExamDetail, viewModel: AnswerExerciseBaseViewModel): ExamDetailActivityVO {
        val questions = mutableListOf<ExamQuestionVO>()
        val paperImages = mutableListOf<String>()
        val paperResources = mutableListOf<PaperResourceVO>()
        val indexList = mutableListOf<String>()
        val questionIndexWithNumOrder = mutableMapOf<String?, Int>()
        sourceData.questions?.let {
            val indexWithNumOrder = mutableMapOf<String?, MutableList<String>>()
            var order = 1
            // The first pass assigns main numbers in list order. A question without resId gets its
            // own number keyed by uid. The first question of each resId takes a number keyed by
            // resId, and every member uid is recorded in order. So A, B(r), C(r), D give A=1, r=2,
            // D=3.
            for (index in it) {
                if (index.resId.isNullOrBlank()) {
                    questionIndexWithNumOrder[index.uid] = order++
                    continue
                }
                if (!questionIndexWithNumOrder.containsKey(index.resId)) {
                    questionIndexWithNumOrder[index.resId] = order++
                    indexWithNumOrder[index.resId] = mutableListOf()
                    indexWithNumOrder[index.resId]?.add(index.uid)
                }else {
                    indexWithNumOrder[index.resId]?.add(index.uid)
                }
            }
            for (question in it) {
                // The local state for this uid is loaded before getAnswerString reads it.
                viewModel.initFromLocal(question.uid)
                val currentAnswer = viewModel.getAnswerString(question.type, question.uid)
                if (currentAnswer != null && currentAnswer.isNotEmpty()) {
                    // Keyed by the source order, which is zero-based, not by the VO order.
                    viewModel.displayResultMap[question.order] = currentAnswer
                }

                val options = when (question.type) {
                    5 -> {
                        // Subjective questions get synthetic options from answerWay: 0 gives code
                        // "1", 1 gives "2", and 2 gives both. Other values keep the server
                        // options.
                        when(question.answerWay) {
                            0 -> {
                                listOf(ExamDetail.ExamOption("1", ""))
                            }
                            1 -> {
                                listOf(ExamDetail.ExamOption("2", ""))
                            }
                            2 -> {
                                listOf(ExamDetail.ExamOption("1", ""), ExamDetail.ExamOption("2", ""))
                            }
                            else -> question.options
                        }}
                    in 1..3-> {
                        // Option bodies are formatted and LaTeX-converted in place, which changes
                        // the source question objects.
                        question.options?.forEach { option ->
                            option.body?.let {
                                val pstr = StringUtils.getFormatStr(it)
                                option.body = StringUtils.transferLatexString(pstr)
                            }
                        }
                        question.options
                    }
                    else -> question.options
                }
                question.body = StringUtils.transferLatexString(question.body)
                // The VO order is the source order plus 1. options must be non-null here, or the
                // !! throws.
                val questionVO = ExamQuestionVO(
                    question.body, question.type, question.order + 1, question.uid, question.chapterName, options!!)

                //总分
                questionVO.questionScore = question.questionScore
                questionVO.topic = question.topic ?: ""
                if (question.type == 4 && !question.body.isNullOrBlank()) {
                    // Counts the ${blank} markers in the converted body to size the fill-in
                    // inputs.
                    questionVO.fillBlankCount = StringUtils.search(question.body, "\${blank}")
                }
                questions.add(questionVO)
                if (question.resId.isNullOrBlank()) {
                    val index = questionIndexWithNumOrder[question.uid]
                    indexList.add(index.toString())
                    // This fallback to order+1 applies only when the first pass recorded no number
                    // for this uid.
                    questionVO.indexMainQuestion = index ?: (question.order + 1)
                }else {
                    val list = indexWithNumOrder[question.resId]
                    if (list != null && list.size > 1) {
                        // Grouped questions get "main.sub" titles with a 1-based sub position, so
                        // the example gives "1", "2.1", "2.2", "3". A group of one shows just its
                        // main number.
                        indexList.add("${questionIndexWithNumOrder[question.resId]}.${list.indexOf(question.uid) + 1}")
                    }else {
                        indexList.add(questionIndexWithNumOrder[question.resId].toString())
                    }
                    val index = questionIndexWithNumOrder[question.resId]
                    questionVO.indexMainQuestion =  index ?: (question.order + 1)
                }
            }
        }

        sourceData.paperImages?.let {
            for (image in it) {
                paperImages.add(image)
            }
        }

        for (source in sourceData.paperResources) {
            val target = PaperResourceVO()
            // A resource that throws while being copied is logged and left out of the list.
            try {
                target.link = source.link ?: ""
                target.type = source.resourceType
                target.name = source.resourceName ?: ""
                paperResources.add(target)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Shows the first-finisher message when nobody has finished the paper, and otherwise the
        // message with the finisher count.
        val encourageAnswerTips = if (sourceData.paperFinishNum == 0) {
            StudentApplication.application.getString( R.string.encourage_to_answer_tips_msg_first_person)
        }else {
            StudentApplication.application.getString(R.string.encourage_to_answer_tips_msg_not_first_person, sourceData.paperFinishNum)
        }

        val target = ExamDetailActivityVO(questions, encourageAnswerTips, paperImages).apply {
            this.paperResourceList = paperResources
            this.indexTitleList = indexList
            timeLimited = sourceData.timelimited
            timeout = sourceData.timeout
        }
        return target
    }

    /**
     * Keeps the input order, one statistic per model.
     */
    fun transformToStatistics(staticModelList: MutableList<ExerciseStatisticModel>): List<ExerciseStatistic> {
        val list = mutableListOf<ExerciseStatistic>()
        for (model in staticModelList) {
            list.add(transformSingleStaticModel(model))
        }
        return list
    }

    private fun transformSingleStaticModel (staticModel: ExerciseStatisticModel): ExerciseStatistic {
        val target = ExerciseStatistic()
        val right = mutableListOf<Int>()
        val wrong = mutableListOf<Int>()
        val unCorrected = mutableListOf<Int>()
        val total = mutableListOf<Int>()
        // With total [11,12,13] and right [13], right becomes [2] and total becomes [0,1,2]. An id
        // missing from total maps to -1. When total is null these four lists are not assigned.
        staticModel.total?.let { originTotal ->
            staticModel.right?.forEach {
                right.add(originTotal.indexOf(it))
            }
            target.right = right

            staticModel.wrong?.forEach {
                wrong.add(originTotal.indexOf(it))
            }
            target.wrong = wrong

            staticModel.unCorrect?.forEach {
                unCorrected.add(originTotal.indexOf(it))
            }
            target.unCorrect = unCorrected

            staticModel.total?.forEachIndexed { index, _ ->
                total.add(index)
            }
            target.total = total
        }
        target.knowledge = staticModel.knowledge ?: ""
        target.knowledgeId = staticModel.knowledgeId ?: ""
        // The raw id lists are kept alongside the positions, and null becomes an empty list.
        target.originRight = staticModel.right ?: mutableListOf()
        target.originWrong = staticModel.wrong ?: mutableListOf()
        target.originUnCorrect = staticModel.unCorrect ?: mutableListOf()
        target.originTotal = staticModel.total ?: mutableListOf()
        return target
    }

}
