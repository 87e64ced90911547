/*
 * Turns wrong-question data into RedoErrorExerciseVo items for the redo screen, and converts the
 * student's answers between option digits, letters and lists. transformContentToVoData fills one
 * item from server content by building a display half and a report half.
 * transformWrongQuestionsToVoData numbers items already held in a QuestionsVO entity, asks the
 * view model for each answer summary, and then either pads the list or picks one item from it. On
 * commit, updateVoDataWithCommitAnswer stores the answer on the item, and
 * transformCurrentAnswerToRedoAnswer builds the ReDoAnswer. The items are changed in place, so
 * they remain shared with the entity they came from.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

import com.renvivex.eclass.studentzone.CommonApplication
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.exercise.viewmodel.AnswerExerciseBaseViewModel
import com.renvivex.eclass.studentzone.exercise.vo.questions.QuestionsVO
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.ReDoAnswer
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.model.task.BlankFormulaCache
import com.renvivex.eclass.studentzone.utils.FormulaUtils
import org.json.JSONArray

class ReDoWrongQuestionTransformer {

    /**
     * 将错题数据转换为界面使用的Vo数据
     * @param defaultShowPosition 默认需要显示的列表position；
     * 如果<0则获取全部列表数据，否则只获取列表中相应位置的数据
     * @param totalCount 列表的总数量，不足时用空数据补齐
     */
    fun transformWrongQuestionsToVoData(
            defaultShowPosition: Int,
            wrongQuestions: QuestionsVO.Entity,
            viewModel: AnswerExerciseBaseViewModel,
            totalCount: Int): List<RedoErrorExerciseVo> {
        // A negative position returns the whole filtered list padded with blank items; otherwise
        // the list holds exactly one item.
        val result: MutableList<RedoErrorExerciseVo>
        if (defaultShowPosition < 0) {
            // 只保留题型小于5的题目
            result = ArrayList()
            // order is 1-based and counts only kept items, so question types 2, 6, 3 give the kept
            // items orders 1 and 2.
            var order = 1
            val voList = wrongQuestions.items.filter {
                it.itemVO.questionType < 5
            }.map {
                it.detailVO.exerciseVo.order = order
                it.detailVO.redoExerciseVo.detailVo.index = order
                order++
                viewModel.loadAnswers(it.itemVO.questionId, it.itemVO.questionType)
                val answerText = viewModel.getAnswerSummary(it.itemVO.questionType, it.itemVO.questionId)
                if (!answerText.isNullOrEmpty()) {
                    // The summary is keyed by zero-based position among kept items (order minus
                    // one), so the second kept item goes under key 1.
                    viewModel.statusTextMap.put(it.detailVO.exerciseVo.order - 1, answerText)
                }
                // Every returned item starts as not redone, even if it was redone before.
                it.detailVO.hasRedo = false
                return@map it.detailVO
            }
            result.addAll(voList)
            // Pads with blank items up to totalCount, so 3 kept items and totalCount 5 add 2
            // blanks; a longer list is not trimmed.
            while (result.size < totalCount) {
                result.add(RedoErrorExerciseVo())
            }
        } else {
            val positionVo: RedoErrorExerciseVo
            // A position past the end yields one blank item instead of failing.
            if (defaultShowPosition < wrongQuestions.items.size) {
                positionVo = wrongQuestions.items[defaultShowPosition].detailVO
                // The chosen item is numbered 1 because it is the only item in the result.
                positionVo.exerciseVo.order = 1
                positionVo.redoExerciseVo.detailVo.index = 1
                positionVo.hasRedo = false

                // This branch reads the id and type from exerciseVo rather than from itemVO.
                viewModel.loadAnswers(positionVo.exerciseVo.uuid, positionVo.exerciseVo.type)
                val answerText = viewModel.getAnswerSummary(positionVo.exerciseVo.type, positionVo.exerciseVo.uuid)
                if (!answerText.isNullOrEmpty()) {
                    // Unlike the full-list branch, the summary is keyed by the original position,
                    // not by the new order.
                    viewModel.statusTextMap.put(defaultShowPosition, answerText)
                }
            } else {
                positionVo = RedoErrorExerciseVo()
            }
            result = mutableListOf(positionVo)
        }
        return result
    }

    fun transformCurrentAnswerToRedoAnswer(
            questionId: String, questionType: Int, orders: List<String>?,
            redoTimes: Int = 0, formulaList: List<BlankFormulaCache>): ReDoAnswer {
        val choiceResult: String
        val graphicResult = ArrayList<String>()
        // Choice types fill only the letter string and type 4 fills only the list; any other type
        // leaves both empty.
        when (questionType) {
            // Choice types read the entries joined, one digit per chosen option, from 0 (the
            // question view stores one entry an option). For example, "0" and "2" become "AC".
            1, 2, 3 -> {
                val builder = StringBuilder()
                if (orders.isNullOrEmpty()) {
                    choiceResult = ""
                } else {
                    // 选项序号转为字母
                    for (choiceChar in orders.joinToString("")) {
                        builder.append((choiceChar.toInt() - '0'.toInt() + 'A'.toInt()).toChar())
                    }
                    choiceResult = builder.toString()
                }
            }

            4 -> {
                choiceResult = ""
                // Null orders leave the list empty; otherwise each entry is rewritten by
                // FormulaUtils.fillFormulas against formulaList, keeping input order.
                orders?.forEach {
                    graphicResult.add(FormulaUtils.fillFormulas(it, null, formulaList))
                }
            }

            else -> {
                choiceResult = ""
            }
        }
        return ReDoAnswer(questionId, choiceResult, redoTimes, graphicResult)
    }

    /**
     * Marks the item as redone and stores the answer in list form using the item's own type;
     * unlike the ReDoAnswer path, type 4 entries are stored as given, with no formula filling.
     */
    fun updateVoDataWithCommitAnswer(voData: RedoErrorExerciseVo, orders: List<String>?) {
        voData.hasRedo = true
        voData.redoExerciseVo.redoAnswer =
                transformAnswerToListAnswer(voData.exerciseVo.type, orders)
    }

    /**
     * Types 1 to 3 give one letter string in a single-element list, so ["1","3"] gives ["BD"] and
     * an empty answer gives [""]. Type 4 copies the entries, and other types give an empty list.
     */
    private fun transformAnswerToListAnswer(questionType: Int, orders: List<String>?): List<String> {
        val graphicResult = ArrayList<String>()
        when (questionType) {
            1, 2, 3 -> {
                val builder = StringBuilder()
                if (orders.isNullOrEmpty()) {
                    graphicResult.add("")
                } else {
                    // 选项序号转为字母
                    for (choiceChar in orders.joinToString("")) {
                        builder.append((choiceChar.toInt() - '0'.toInt() + 'A'.toInt()).toChar())
                    }
                    graphicResult.add(builder.toString())
                }
            }

            4 -> {
                if (!orders.isNullOrEmpty()) {
                    graphicResult.addAll(orders)
                }
            }
        }
        return graphicResult
    }

    /**
     * Maps the first character of each option id to its position, so ids A, B, C give A→0, B→1,
     * C→2; a repeated first character keeps the later position, and each id needs at least one
     * character.
     */
    private fun buildOptionMap(options: List<Option>): Map<Char, Int> {
        val map = linkedMapOf<Char, Int>()
        for (i in 0 until options.size) {
            val option = options[i]
            map.put(option.id[0], i)
        }
        return map
    }

    fun transformContentToVoData(
            index: Int,
            content: WrongQuestions.Content,
            voData: RedoErrorExerciseVo) {
        // 重做错题初始没有做过
        voData.hasRedo = false
        // Both halves are rebuilt from the same content and index, replacing whatever voData held.
        voData.exerciseVo =
                transformContentToExerciseVoData(index, content)
        voData.redoExerciseVo =
                transformContentToReportVoData(index, content)
    }

    private fun transformContentToExerciseVoData(
            index: Int,
            content: WrongQuestions.Content): ExamQuestionVO {
        val question = content.questionDetail
        val options = arrayListOf<ExamDetail.ExamOption>()
        question.options.forEach {
            // Only this display half converts LaTeX in the body and option bodies; the report half
            // keeps the raw text.
            options.add(ExamDetail.ExamOption(it.option, StringUtils.convertLatexToImages(it.body)))
        }

        return ExamQuestionVO(
                StringUtils.convertLatexToImages(question.body),
                question.type, index,
                content.wrongQuestionId,
                "", options)
    }

    private fun transformContentToReportVoData(
            index: Int,
            content: WrongQuestions.Content): RedoErrorExerciseVo.RedoExerciseReportDetailVO {
        val question = content.questionDetail
        val options = arrayListOf<Option>()
        question.options.forEach {
            options.add(Option(it.option, it.body))
        }

        val oriAnswers = arrayListOf<Int>()
        // Correct options become indexes only for types below 4. The answer is read one character
        // at a time, and characters with no matching option are skipped, so "AC" gives [0, 2].
        if (question.type < 4) {
            val optionMap = buildOptionMap(options)
            for (ch in question.answer) {
                if (optionMap.containsKey(ch)) {
                    oriAnswers.add(optionMap[ch]!!)
                }
            }
        }

        val firstAnswer = buildResult(question.type, content.firstAnswer)

        val reportDetail = ExerciseReportDetailVO(
                question.type, index, question.body,
                options, oriAnswers, emptyList(), emptyList(),
                question.answer, question.explain, "",
                content.wrongQuestionId, getWrongReason(content.flagType),
                true, content.errorNote, false, false,
                mutableListOf(), false, "", false,
                content.exhibitAnswer)
        // The redo answer is padded with empty strings to at least as many entries as the first
        // answer, so 3 first entries and 1 redo entry give a redo list of 3.
        val redoAnswer = buildResult(
                question.type, content.redoAnswer,
                firstAnswer.size)
        val result = RedoErrorExerciseVo.RedoExerciseReportDetailVO(
                reportDetail, false, firstAnswer, redoAnswer)
        return result
    }

    private fun getWrongReason(flagType: Int): String {
        // The app context must be a CommonApplication; the first wrong type whose uid equals
        // flagType gives the name, and no match gives an empty string.
        val application = InitContentProvider.getAppContext() as CommonApplication
        for (type in application.wrongTypes) {
            if (type.uid == flagType) {
                return type.typeName
            }
        }
        return ""
    }

    /**
     * Type 4 answers are a JSON array of strings, one element each, while other types keep the
     * whole text as one element. Unparseable JSON is swallowed, keeping only the entries read
     * before the failure. For example, type 4 ["x"] with total 3 gives x and two empty strings.
     */
    private fun buildResult(questionType: Int, answerJson: String, total: Int = 0): List<String> {
        val result: ArrayList<String> = arrayListOf()
        if (questionType == 4) {
            try {
                val answers = JSONArray(answerJson)
                for (i in 0 until answers.length()) {
                    result.add(answers.getString(i))
                }
            } catch (e: Exception) {
                // ignored
            }
        } else {
            result.add(answerJson)
        }
        while (result.size < total) {
            result.add("")
        }
        return result
    }

    /**
     * Converts a position in the full list into a position among items not yet grasped by
     * subtracting the grasped items at or before it, so position 3 with items 1 and 3 grasped
     * gives 1. A negative position is returned unchanged, and the position must be less than the
     * list size.
     */
    fun getNotGraspedIndexInList(curPosition: Int, list: List<RedoErrorExerciseVo>): Int {
        var result = curPosition
        if (curPosition >= 0) {
            // 减去当前位置及之前已掌握的题目数量
            for (i in 0..curPosition) {
                if (list[i].redoExerciseVo.grasped) {
                    result--
                }
            }
        }
        return result
    }
}
