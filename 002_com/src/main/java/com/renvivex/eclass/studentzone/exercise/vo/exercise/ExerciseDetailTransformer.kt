/*
 * Converts exam data between server models and the screen's value objects, in both directions.
 * transformData walks an ExamDetail's questions twice: first to number them, putting questions
 * that share a repeated resId under one main number, then to build ExamQuestionVOs while asking
 * the AnswerExerciseBaseViewModel to load each question's saved answers and summary. The
 * companion's toAnswerList goes the other way: it gathers the answer strings keyed by each VO's
 * uuid and encodes them by question type into ExamAnswer.Answer objects. transformToStatistics
 * rewrites per-model answerer name lists as indexes into one shared list of all answerers.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.common.Logger
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.exercise.R
import com.renvivex.eclass.studentzone.exercise.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.repository.model.AudioUploadModel
import com.renvivex.eclass.studentzone.repository.model.ExamAnswer
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatistic
import com.renvivex.eclass.studentzone.repository.model.ExerciseStatisticModel
import com.renvivex.eclass.studentzone.utils.CatchExceptionUploadUtils
import com.renvivex.eclass.studentzone.utils.FormulaUtils
import org.json.JSONArray

class ExerciseDetailTransformer {
    companion object {
        const val TAG = "ExerciseDetailTransformer"

        /**
         * Shared parser for the type-4 answer items; the type-5 branch builds its own Gson
         * instance for each item instead.
         */
        val gson = com.google.gson.GsonBuilder().create()

         /**
          * Builds one Answer per question, in questionList order. costTimeList is indexed by order
          * minus one, so each question's order must lie between 1 and the array size, or an
          * ArrayIndexOutOfBoundsException is thrown.
          */
         fun toAnswerList(questionList:List<ExamQuestionVO>, costTimeList:IntArray, answerMap:Map<String, List<String>>, taskId:String):List<ExamAnswer.Answer>{
            val answerList = ArrayList<ExamAnswer.Answer>()
            for (question in questionList) {
                val answerMapItem = mutableMapOf<String, List<String>>()
                answerMap.entries.forEach {
                    // Keys are matched by prefix, so every key beginning with the question's uuid
                    // contributes its values, appended in the map's iteration order.
                    if (it.key.startsWith(question.uuid))
                        answerMapItem[it.key] = it.value
                }
                val answers = arrayListOf<String>()
                answerMapItem.entries.forEach {
                    answers.addAll(it.value)
                }
                val answer = toAnswer(question.type, question.order, answers, taskId)
                answer.usedTime = costTimeList[question.order - 1]
                answer.mark = question.mark
                answerList.add(answer)
            }
            return answerList
        }


        /**
         * Encodes raw answer strings by question type: 1 to 3 as option letters, 4 as a list of
         * blank answers, 5 as text plus image and audio paths. Any other type, or a null answers
         * list, yields an Answer carrying only its zero-based questionOrder.
         */
        private fun toAnswer(type: Int, order: Int, answers: List<String>?, taskId:String): ExamAnswer.Answer {
            val answer = ExamAnswer.Answer()
            answer.questionOrder = order - 1
            if (answers == null) return answer
            when (type) {
                //客观题, 多选题
                1, 2, 3 -> {
                    if (answers.isEmpty()) { //未作答
                        answer.answer = ""
                    } else {
                        val answerStringBuilder = StringBuilder()
                        for (item in answers) {
                            // Each item must be an integer option index offset from 'A', so items
                            // "0" and "2" give "AC"; a non-numeric item throws
                            // NumberFormatException out of this method.
                            answerStringBuilder.append(('A'.code + item.toInt()).toChar())
                        }
                        answer.answer = answerStringBuilder.toString()
                    }
                }

                //填空题
                4 -> {
                    val blankAnswers = ArrayList<String>()
                    for (item in answers) {
                        try {
                            val model = gson.fromJson(item, AudioUploadModel::class.java)
                            // An item that parses to an upload model with a file path becomes an
                            // image marker followed by the path; otherwise the original string is
                            // kept as text.
                            if (model.mFilePath.isNotEmpty()) {
                                //图片
                                blankAnswers.add("[Image][FillCorrect]\$"+model.mFilePath)
                            } else {
                                //纯文本
                                blankAnswers.add(item)
                            }
                        }catch (e:Exception){
                            // Any failure while parsing or reading the item lands here, and the
                            // item is treated as text with formulas filled in for this taskId.
                            e.printStackTrace()
                            //纯文本
                            val filledAnswer = FormulaUtils.fillFormulas(item, taskId)
                            blankAnswers.add(filledAnswer)
                        }
                    }
                    answer.blankAnswers = blankAnswers
                }

                5 -> {
                    val audioUploadList = arrayListOf<AudioUploadModel>()
                    val textAnswerJsonArray = JSONArray()
                    for (item in answers) {
                        try {
                            // Only strings wrapped in braces are treated as upload models;
                            // anything else is collected as plain text.
                            if (item.startsWith("{") && item.endsWith("}")) {
                                val answerFromJson = GsonBuilder().create().fromJson(item, AudioUploadModel::class.java)
                                // Only entries with uploadStatus 2 are used. Type 2 is audio, and
                                // each later audio entry overwrites the previous path and
                                // duration; type 1 is an image kept for the process list.
                                if (answerFromJson.uploadStatus == 2) {
                                    if (answerFromJson.type == 2) {
                                        answer.audioAnswerProcess = answerFromJson.mFilePath
                                        answer.audioDuration = answerFromJson.mDuration / 1000
                                    } else if (answerFromJson.type == 1) {
                                        val mFilePath = answerFromJson.mFilePath
                                        // An image with a blank path is reported instead of kept,
                                        // so it never reaches the joined path list.
                                        if(mFilePath.isBlank()){
                                            //图片路径为空
                                            CatchExceptionUploadUtils.reportPictureUrlEmpty(item)
                                        }else{
                                            audioUploadList.add(answerFromJson)
                                        }
                                    }
                                }
                            } else {
                                textAnswerJsonArray.put(item)
                            }
                        }catch (e:Exception){
                            // A malformed entry is logged and skipped; the remaining items are
                            // still processed.
                            Logger.e(TAG,e.message.toString())
                        }
                    }
                    val pictureFilePaths = StringBuilder()

                    if (audioUploadList.isNotEmpty()) {
                        if (audioUploadList.size > 1) {
                            //按 index 排序
                            audioUploadList.sortBy {
                                it.index
                            }
                        }
                        audioUploadList.filter { !it.mFilePath.isBlank() }.forEach {
                            pictureFilePaths.append("${it.mFilePath},")
                        }
                    }
                    if(pictureFilePaths.isNotEmpty()){
                        // Drops the trailing comma: paths "a" and "b" are appended as "a,b," and
                        // stored as "a,b".
                        answer.process = pictureFilePaths.substring(0, pictureFilePaths.length - 1)
                    }

                    if (textAnswerJsonArray.length() > 0) {
                        // Only the first plain-text item becomes the answer; later text items are
                        // ignored.
                        answer.answer = textAnswerJsonArray[0].toString()
                    }
                }
            }

            return answer
        }

    }

    /**
     * Builds the activity VO from an ExamDetail. It mutates the source questions' and options'
     * bodies in place, and for each question it calls viewModel.loadAnswers and then reads the
     * answer summary, so the view model's state and statusTextMap change as a side effect.
     */
    fun transformData(sourceData: ExamDetail, viewModel: AnswerExerciseBaseViewModel): ExamDetailActivityVO {
        val questionList = ArrayList<ExamQuestionVO>()
        val contentHtmlDataList = ArrayList<String>()
        val paperResourceList = ArrayList<PaperResourceVO>()
        val indexTitleList = ArrayList<String>()
        var count = 1

        sourceData.questions?.let { sourceQuestions ->
            // Group questions by resId and track titles
            val resIdGroups = mutableMapOf<String, MutableList<String>>()
            // Holds main numbers keyed either by uid, for questions numbered alone, or by resId,
            // shared by every question in a repeated group.
            val resIdCountMap = mutableMapOf<String, Int>()

            // Track if a resId appears more than once
            val resIdFrequency = sourceQuestions.map { it.resId ?: "" }
                .filter { it.isNotBlank() }
                .groupingBy { it }
                .eachCount()
                .filter { it.value > 1 }

            // First pass: assign numbers and create groups
            sourceQuestions.forEach { question ->
                val resId = question.resId

                // A resId used only once counts as a normal question. Example: q1 with no resId,
                // q2 and q3 sharing resId R, and q4 with no resId give q1 → 1, R → 2 with group
                // [q2, q3], and q4 → 3.
                if (resId.isNullOrBlank() || !resIdFrequency.containsKey(resId)) {
                    // Normal question - will get sequential number
                    resIdCountMap[question.uid] = count++
                } else {
                    // First occurrence of repeating resId gets a number
                    if (!resIdCountMap.containsKey(resId)) {
                        resIdCountMap[resId] = count++
                        resIdGroups[resId] = mutableListOf()
                    }
                    // Add uid to the group
                    resIdGroups[resId]?.add(question.uid)
                }
            }

            // Create questions with correct numbering
            sourceQuestions.forEach { question ->
                viewModel.loadAnswers(question.uid, question.type)
                // The summary is read after loadAnswers for the same uid and type; a non-empty one
                // is stored under the source order, not order plus one.
                viewModel.getAnswerSummary(question.type, question.uid).also {
                    if (!it.isNullOrEmpty()) {
                        viewModel.statusTextMap[question.order] = it
                    }
                }

                var options = question.options

                //类型 5 的选项由 answerWay 决定
                if(question.type == 5){
                    // Type 5 options are built from answerWay: 0 gives option "1", 1 gives option
                    // "2", 2 gives both, and any other value keeps the source options.
                    options = when(question.answerWay){
                        0-> listOf(ExamDetail.ExamOption("1",""))
                        1-> listOf(ExamDetail.ExamOption("2",""))
                        2->arrayListOf(ExamDetail.ExamOption("1",""),ExamDetail.ExamOption("2",""))
                        else->options
                    }
                }else if(question.type in 1..3) {
                    // Option bodies have paragraph tags stripped before LaTeX conversion; null
                    // bodies are left as they are.
                    options?.forEach { option ->
                        // convert latex in option bodies
                        option.body?.let { body ->
                            option.body = StringUtils.convertLatexToImages(StringUtils.stripParagraphTags(body))
                        }
                    }
                }

                question.body = StringUtils.convertLatexToImages(question.body)

                // The VO receives the source order plus one. options!! throws if a question
                // reaches this point with null options.
                val vo = ExamQuestionVO(
                    question.body,
                    question.type,
                    question.order + 1,
                    question.uid,
                    question.chapterName,
                    options!!
                ).apply {
                    questionScore = question.questionScore
                    topic = question.topic ?: ""
                    //填空题要计算出填空题个数
                    if((question.type == 4) && !question.body.isNullOrBlank()){
                        // Counts literal ${blank} placeholders in the converted body; a null or
                        // blank body leaves fillBlankCount at its default.
                        fillBlankCount = StringUtils.countOccurrences(question.body, "\${blank}")
                    }
                }

                vo.assistantTask = sourceData.assistantTask
                questionList.add(vo)

                // Set question number
                val resId = question.resId
                // With the numbering example above, the titles come out as "1", "2.1", "2.2", "3"
                // and indexMainQuestion as 1, 2, 2, 3.
                if (resId.isNullOrBlank() || !resIdFrequency.containsKey(resId)) {
                    // Single question
                    val number = resIdCountMap[question.uid]
                    indexTitleList.add(number.toString())
                    vo.indexMainQuestion = number ?: (question.order + 1)
                } else {
                    // Multiple questions with same resId
                    val number = resIdCountMap[resId]
                    val subGroup = resIdGroups[resId]

                    if (subGroup != null && subGroup.size > 1) {
                        // This is part of a sub-question group
                        val subIndex = subGroup.indexOf(question.uid)
                        // The sub-index is the uid's first position within its resId group, plus
                        // one.
                        indexTitleList.add("${number}.${subIndex + 1}")
                    } else {
                        indexTitleList.add(number.toString())
                    }

                    vo.indexMainQuestion = number ?: (question.order + 1)
                }
            }
        }

        // Paper image URLs are passed through unchanged as the content list.
        sourceData.paperImages?.let{
            for (url in it) {
                contentHtmlDataList.add(url)
            }
        }

        for (resource in sourceData.paperResources) {
            val paperResourceVO = PaperResourceVO()
            // A resource whose fields throw while being copied is logged and left out of
            // paperResourceList.
            try {
                paperResourceVO.link = resource.link ?: ""
                paperResourceVO.type = resource.resourceType
                paperResourceVO.name = resource.resourceName ?: ""
                paperResourceVO.contentType = resource.fileContentType
                paperResourceList.add(paperResourceVO)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // With zero finishers the first-person tip is used; otherwise the finish count is
        // formatted into the other string.
        val encouragedTips = if (sourceData.paperFinishNum==0){
            InitContentProvider.getAppContext().getString(R.string.encourage_to_answer_tips_msg_first_person)
        }else{
            InitContentProvider.getAppContext().getString(R.string.encourage_to_answer_tips_msg_not_first_person, sourceData.paperFinishNum)
        }
        return ExamDetailActivityVO(questionList, encouragedTips, contentHtmlDataList).also {
            it.paperResourceList = paperResourceList
            it.indexTitleList = indexTitleList
            it.timeLimited = sourceData.timelimited
            it.timeout = sourceData.timeout
            it.assistantTask = sourceData.assistantTask
        }
    }

    /**
     * Builds one statistic per model, in input order, against a shared answerer list: the union of
     * every model's non-null total names, in first-seen order.
     */
    fun transformToStatistics(staticModelList:List<ExerciseStatisticModel>):List<ExerciseStatistic>{
        val statisticList = ArrayList<ExerciseStatistic>()
        //所有的答题总人员
        val allUserNameMarkSet = mutableSetOf<String>()
        staticModelList.forEach {
            allUserNameMarkSet.addAll(it.total?.filterNotNull() ?: ArrayList())
        }

        val allUserNameMarkList = allUserNameMarkSet.toList()

        staticModelList.forEach {
            val item = transformSingleStaticModel(it, allUserNameMarkList)
            statisticList.add(item)
        }

        return statisticList
    }

    /**
     * Replaces names with their positions in allUserNameMarkList. For totals [a, b] and [b, c],
     * the list is [a, b, c], so right [c] becomes [2] and total becomes [0, 1, 2]. A name missing
     * from the list maps to -1.
     */
    private fun transformSingleStaticModel(model: ExerciseStatisticModel, allUserNameMarkList: List<String>) =
        ExerciseStatistic().apply {
            val rightListIndex = mutableListOf<Int>()
            val wrongListIndex = mutableListOf<Int>()
            val uncorrectListIndex = mutableListOf<Int>()

            // With no answerers at all, right, wrong, unCorrect and total keep their defaults, and
            // only the knowledge and origin fields are set.
            if (allUserNameMarkList.isNotEmpty()) {
                model.right?.forEach { name ->
                    rightListIndex.add(allUserNameMarkList.indexOf(name))
                }
                right = rightListIndex

                model.wrong?.forEach { name ->
                    wrongListIndex.add(allUserNameMarkList.indexOf(name))
                }
                wrong = wrongListIndex

                model.unCorrect?.forEach { name ->
                    uncorrectListIndex.add(allUserNameMarkList.indexOf(name))
                }
                unCorrect = uncorrectListIndex

                total = allUserNameMarkList.indices.toMutableList()
            }

            knowledge = model.knowledge ?: ""
            knowledgeId = model.knowledgeId ?: ""
            // The origin lists keep the raw names with nulls removed, next to the index lists.
            originRight = model.right?.filterNotNull() ?: ArrayList()
            originWrong = model.wrong?.filterNotNull() ?: ArrayList()
            originUnCorrect = model.unCorrect?.filterNotNull() ?: ArrayList()
            originTotal = model.total?.filterNotNull() ?: ArrayList()
        }
}
