/*
 * Converts wrong-question data into RedoErrorExerciseVo items and turns student answers back into
 * stored forms. A question list is built from a QuestionsVO.Entity: items are numbered from 1, and
 * any stored answer is loaded through the view model into its displayResultMap. A single slot can
 * later be refilled from a WrongQuestions.Content. Choice answers arrive as a digit string, where
 * '0' means A, and become letters. Type 4 answers are kept as lists or JSON arrays.
 */
package com.renvivex.eclass.studentzone.vo.exercise

import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.ReDoAnswer
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.vo.exercise.RedoErrorExerciseVo.RedoExerciseReportDetailVO
import com.renvivex.eclass.studentzone.vo.questions.QuestionsVO

import org.json.JSONArray

/**
 * Holds no state; each method works only on its arguments, the view model and the application's
 * wrong-type list.
 */
class ReDoWrongQuestionTransformer {

    /**
     * A negative index returns every question of type below 5, numbered 1..n and padded with empty
     * items up to totalCount. Otherwise it returns one item: the question at index renumbered as
     * 1, or an empty item when index is past the end. The returned objects are the entity's own
     * detailVO instances, changed in place.
     */
    fun transformWrongQuestionsToVoData(
        index: Int,
        wrongQuestions: QuestionsVO.Entity,// 复习包装类
        viewModel: AnswerExerciseBaseViewModel,  // 答题的数据管理
        totalCount: Int
    ): List<RedoErrorExerciseVo> {

        if (index < 0) {
            // 生成全部题目，不足的位置用空数据补齐
            val voDataList = mutableListOf<RedoErrorExerciseVo>()

            voDataList.addAll(
                wrongQuestions.items.filter {
                    // Numbers count only the kept questions, so if the second item is filtered
                    // out, the third becomes order 2.
                    it.itemVO.questionType < 5 // 暂时只支持简单的题目
                }.mapIndexed { position, item ->
                    item.detailVO.exerciseVo.order = position + 1
                    item.detailVO.redoExerciseVo.detailVo.index = position + 1
                    // Local state for this question is initialised before its stored answer string
                    // is read.
                    viewModel.initFromLocal(item.itemVO.questionId)
                    val result = viewModel.getAnswerString(
                        item.itemVO.questionType,
                        item.itemVO.questionId
                    )
                    if (!result.isNullOrEmpty()) {
                        // This stores under the item's position in the returned list.
                        viewModel.displayResultMap.put(position, result)
                    }
                    item.detailVO.hasRedo = false
                    item.detailVO
                }
            )
            // Padding only adds items and never trims, so 3 kept questions with totalCount 5 gain
            // 2 empty items at the end.
            while (voDataList.size < totalCount) {
                voDataList.add(RedoErrorExerciseVo())
            }
            return voDataList
        } else {
            val result = if (index < wrongQuestions.items.size) {
                wrongQuestions.items[index].detailVO.apply {
                    exerciseVo.order = 1
                    redoExerciseVo.detailVo.index = 1
                    hasRedo = false
                    // This branch reads the id and type from exerciseVo, and keys displayResultMap
                    // by the requested index.
                    viewModel.initFromLocal(exerciseVo.uuid)
                    val answer =
                        viewModel.getAnswerString(exerciseVo.type, exerciseVo.uuid)
                    if (!answer.isNullOrEmpty()) {
                        viewModel.displayResultMap.put(index, answer)
                    }
                }
            } else {
                RedoErrorExerciseVo()
            }

            return listOf(result)
        }
    }

    /**
     * Builds the answer string: types 1 to 3 turn the digits of the first entry into letters, type
     * 4 writes the whole list as a JSON array, and other types give an empty string.
     */
    fun transformCurrentAnswerToRedoAnswer(
        questionId: String,
        type: Int,
        answer: List<String>?,
        time: Int = 0
    ): ReDoAnswer {
        val result = when (type) {
            1, 2, 3 -> {
                // 单选 多选 判断
                if (answer.isNullOrEmpty()) {
                    ""
                } else {
                    // Each digit is offset from 'A', so the entry "02" becomes "AC"; only
                    // answer[0] is read.
                    StringBuilder().let { sb ->
                        answer[0].forEach { option ->
                            sb.append('A' + (option - '0'))
                        }
                        sb.toString()
                    }
                }
            }
            4 -> {
                // A null or empty answer gives "[]", while a list of "x" and "y" gives ["x","y"]
                // as JSON text.
                JSONArray().apply {
                    answer?.forEach {
                        put(it)
                    }
                }.toString()
            }
            else -> {
                // 暂时不支持其他题型
                ""
            }
        }
        return ReDoAnswer(questionId, result, time)
    }

    /**
     * Marks the item as redone and stores the submitted answer in list form for the report.
     */
    fun updateVoDataWithCommitAnswer(voData: RedoErrorExerciseVo, answer: List<String>?) {
        voData.apply {
            voData.hasRedo = true
            voData.redoExerciseVo.redoAnswer =
                transformAnswerToListAnswer(voData.exerciseVo.type, answer)
        }
    }


    /**
     * Types 1 to 3 give a one-element list holding the letter string, or an empty string when
     * there is no answer. Type 4 copies the list, and any other type gives an empty list.
     */
    private fun transformAnswerToListAnswer(type: Int, answer: List<String>?): List<String> {
        val result = mutableListOf<String>()
        when (type) {
            1, 2, 3 -> {
                // 单选 多选 判断
                if (!answer.isNullOrEmpty()) {
                    val sb = StringBuilder()
                    answer[0].forEach { option ->
                        sb.append('A' + (option - '0'))
                    }
                    result.add(sb.toString())
                } else {
                    result.add("")
                }
            }
            4 -> {
                if (!answer.isNullOrEmpty()) {
                    result.addAll(answer)
                }
            }
            else -> {
                // 暂时不支持其他题型
            }
        }
        return result
    }

    /**
     * Keys each option by the first character of its id, mapped to its position. Ids must be
     * non-empty, and when two ids share a first character, the later position wins.
     */
    private fun buildOptionMap(options: List<Option>): Map<Char, Int> {
        val result = mutableMapOf<Char, Int>()
        for (index in options.indices) {
            val id = options[index].id
            result[id[0]] = index
        }
        return result
    }

    /**
     * Replaces both nested objects of voData instead of editing them, so earlier references to the
     * old objects no longer follow voData.
     */
    fun transformContentToVoData(
        order: Int,
        content: WrongQuestions.Content,
        voData: RedoErrorExerciseVo
    ) {
        voData.apply {
            hasRedo = false
            exerciseVo = transformContentToExerciseVoData(order, content)
            redoExerciseVo = transformContentToReportVoData(order, content)
        }
    }

    private fun transformContentToExerciseVoData(
        order: Int,
        content: WrongQuestions.Content
    ): ExamQuestionVO {
        val questionDetail = content.questionDetail
        return with(questionDetail) {
            ExamQuestionVO(
                StringUtils.transferLatexString(body),
                type,
                order,
                content.wrongQuestionId,
                "",
                options.map {
                    ExamDetail.ExamOption(
                        it.option,
                        StringUtils.transferLatexString(it.body)
                    )
                }
            )
        }
    }

    private fun transformContentToReportVoData(
        order: Int,
        content: WrongQuestions.Content
    ): RedoExerciseReportDetailVO {
        val questionDetail = content.questionDetail
        val questionOptions = questionDetail.options.map {
            Option(it.option, it.body)
        }
        val answerOptionIndexList = mutableListOf<Int>()
        // For types below 4, each character of the correct answer is looked up among the option
        // ids. For example, ids A, B, C with answer "AC" give indices [0, 2]; characters with no
        // matching option are skipped.
        if (questionDetail.type < 4) {
            val optionMap = buildOptionMap(questionOptions)
            val correctAnswer = questionDetail.answer

            for (index in correctAnswer.indices) {
                val char = correctAnswer[index]
                if (optionMap.containsKey(char)) {
                    val answerIndex = optionMap[char]!!
                    answerOptionIndexList.add(answerIndex)
                }
            }
        }

        // The redo answer list is padded to at least the first answer's length, so the two lists
        // line up item by item.
        val firstAnswer = buildResult(questionDetail.type, content.firstAnswer)
        // 作业提交的内容
        val detailVo = ExerciseReportDetailVO(
            type = questionDetail.type,
            index = order,
            body = questionDetail.body,
            options = questionOptions,
            answerIndex = answerOptionIndexList,
            integrity = emptyList(),
            faultIndices = emptyList(),
            answer = questionDetail.answer,
            explainBody = questionDetail.explain,
            imageId = "",
            questionId = content.wrongQuestionId,
            wrongReason = getWrongReason(content.flagType),
            isUploadReason = true,
            errorNote = content.errorNote,
            isUploaded = false,
            isLeft = false,
            isExhibitAnswer = content.exhibitAnswer
        )
        // 重做的内容
        val redoResult = buildResult(questionDetail.type, content.redoAnswer, firstAnswer.size)

        return RedoExerciseReportDetailVO(detailVo, false, firstAnswer, redoResult)
    }

    /**
     * Returns the name of the first application wrong type whose uid equals flagType, or an empty
     * string when none matches.
     */
    private fun getWrongReason(flagType: Int): String {
        val wrongTypes = StudentApplication.application.wrongTypes
        for (i in wrongTypes) {
            if (i.uid == flagType) {
                return i.typeName
            }
        }
        return ""
    }

    /**
     * Type 4 text is parsed as a JSON array of strings, and the list stays empty if parsing fails.
     * Other types keep the raw text as one element. The list is then padded with empty strings to
     * minSize, so ["a"] with minSize 3 gives a, "", "".
     */
    private fun buildResult(type: Int, firstAnswer: String, minSize: Int = 0): List<String> {
        val result = mutableListOf<String>()
        when (type) {
            // 主观题答案为 JSON 数组
            4 -> {
                try {
                    JSONArray(firstAnswer).let { array ->
                        for (i in 0 until array.length()) {
                            val item = array.getString(i)
                            result.add(item)
                        }
                    }
                } catch (e: Exception) {
                }
            }
            // 其他类型暂时不处理
            else -> {
                result.add(firstAnswer)
            }
        }
        while (result.size < minSize) {
            result.add("")
        }
        return result
    }

    /**
     * Subtracts from index the number of grasped items at positions 0 through index, inclusive.
     * For example, index 3 with items 1 and 3 grasped gives 1. Negative indices are returned
     * unchanged, and index must be below list.size.
     */
    fun getNotGraspedIndexInList(index: Int, list: List<RedoErrorExerciseVo>): Int {
        if (index >= 0) {
            var result = index
            for (i in 0..index) {
                if (list[i].redoExerciseVo.grasped) {
                    result--
                }
            }
            return result
        }
        return index
    }
}
