/*
 * Converts paged wrong-question and superior-question responses, wrong-reason lists, book lists
 * and chapter trees from repository models into the view objects the student zone screens display.
 * Each of the three question transforms creates a fresh QuestionsVO, fills one of its wrong, grasp
 * or superior entities and returns only that entity. Most list builders put a synthetic "all"
 * entry first, then the mapped entries. Wrong and grasp items also carry a RedoErrorExerciseVo
 * built by the redo region, which turns each content into an exercise view and a report view. All
 * labels come from application resources read when the object is first used.
 */
package com.renvivex.eclass.studentzone.vo.questions

import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsBook
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsChapter
import com.renvivex.eclass.studentzone.vo.exercise.ErrorQuestionItemVO
import com.renvivex.eclass.studentzone.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.vo.exercise.Option
import com.renvivex.eclass.studentzone.vo.exercise.RedoErrorExerciseVo
import java.util.UUID
import org.json.JSONArray

/**
 * The label fields are resolved once, when the object is first initialised, so they keep the
 * resource values of that moment for the life of the process.
 */
object QuestionsTransformer {

    /**
     * StudentApplication.getApplication() must already return the running application when any
     * member of this object is first touched, or initialisation fails.
     */
    private val resources = StudentApplication.getApplication().resources
    private val all = resources.getString(R.string.all)


    private val allChapters = resources.getString(R.string.all_chapter)

    private val allSubject = resources.getString(R.string.all_subject)

    private val allWrongType = resources.getString(R.string.all_wrong_type)

    private val allSuperiorType = resources.getString(R.string.all_superior_type)

    private val gson = GsonBuilder().create()

    /**
     * Each content becomes an ErrorQuestionVO with questionType 0. Body and option text pass
     * through cleanBody or getFormatStr and then transferLatexString. Only this transform sets
     * totalItemNum. The 1-based position (index + 1) numbers the redo exercise.
     */
    fun transformToWrongQuestions(
        wrongQuestions: WrongQuestions,
        wrongTypes: List<QuestionsVO.Type>?
    ): QuestionsVO.Entity {
        val questionsVO = QuestionsVO()
        questionsVO.wrong.page = wrongQuestions.number
        questionsVO.wrong.last = wrongQuestions.last
        questionsVO.wrong.totalItemNum = wrongQuestions.totalElements
        wrongQuestions.content.forEachIndexed { index, content ->
            val flagType = content.flagType
            val detail = content.questionDetail
            // flagType is matched against the uid of each entry in wrongTypes; zero and negative
            // values, or a value that matches no entry, give an empty reason.
            val wrongType = if (flagType > 0 && !wrongTypes.isNullOrEmpty()) {
                wrongTypes.firstOrNull { it.uid == flagType }?.typeName ?: ""
            } else ""
            var originUid = ""
            // Keeps the part after the hyphen only when splitting gives exactly two pieces. For
            // example, "abc-123" gives "123", while "abc" or "a-b-c" leave originUid empty.
            if (detail.originUid.split("-").size == 2) {
                originUid = detail.originUid.split("-")[1]
            }
            questionsVO.wrong.items.add(
                QuestionsVO.ErrorQuestionVO(
                    ErrorQuestionItemVO(
                        content.wrongQuestionId,
                        detail.type,
                        0,
                        body = StringUtils.transferLatexString(
                            StringUtils.cleanBody(
                                detail.body
                            )
                        ),
                        wrongReason = wrongType,
                        errorNote = content.errorNote,
                        questionType = 0,
                        answer = detail.answer,
                        explanation = detail.explain,
                        knowledges = content.questionKnowledge.joinToString("；") { k -> k.knowledge },
                        options = detail.options.map { o ->
                            Option(
                                id = o.option,
                                value = StringUtils.transferLatexString(
                                    StringUtils.getFormatStr(
                                        o.body
                                    )
                                )
                            )
                        },
                        showRedoButton = showRedoButton(detail, content),
                        isRedo = content.redo,
                        redoAnswer = transformToListAnswer(
                            detail.type,
                            content.redoAnswer
                        ),
                        isAiQuestion = detail.aiQuestion > 0,
                        originUid = originUid,
                        exhibitAnswer = content.exhibitAnswer
                    ),
                    transformContentToVoData(
                        index + 1,
                        content
                    )
                )
            )
        }
        return questionsVO.wrong
    }

    /**
     * Mirrors the wrong transform but marks items with questionType 1. It passes body and option
     * text through unchanged and leaves totalItemNum, showRedoButton and originUid at their
     * defaults.
     */
    fun transformToGraspQuestions(
        wrongQuestions: WrongQuestions,
        wrongTypes: List<QuestionsVO.Type>?
    ): QuestionsVO.Entity {
        val questionsVO = QuestionsVO()
        questionsVO.grasp.page = wrongQuestions.number
        questionsVO.grasp.last = wrongQuestions.last
        wrongQuestions.content.forEachIndexed { index, content ->
            val flagType = content.flagType
            val detail = content.questionDetail
            val wrongType = if (flagType > 0 && !wrongTypes.isNullOrEmpty()) {
                wrongTypes.firstOrNull { it.uid == flagType }?.typeName ?: ""
            } else ""

            questionsVO.grasp.items.add(
                QuestionsVO.ErrorQuestionVO(
                    ErrorQuestionItemVO(
                        content.wrongQuestionId,
                        detail.type,
                        0,
                        body = detail.body,
                        wrongReason = wrongType,
                        errorNote = content.errorNote,
                        questionType = 1,
                        answer = detail.answer,
                        explanation = detail.explain,
                        knowledges = content.questionKnowledge.joinToString("；") { k -> k.knowledge },
                        options = detail.options.map { o ->
                            Option(
                                id = o.option,
                                value = o.body
                            )
                        },
                        isRedo = content.redo,
                        redoAnswer = transformToListAnswer(
                            detail.type,
                            content.redoAnswer
                        ),
                        isAiQuestion = detail.aiQuestion > 0,
                        exhibitAnswer = content.exhibitAnswer
                    ),
                    transformContentToVoData(
                        index + 1,
                        content
                    )
                )
            )
        }
        return questionsVO.grasp
    }

    /**
     * Superior items get questionType 2, an empty reason, an empty note and empty knowledges. They
     * also get an empty RedoErrorExerciseVo, so their position is not needed.
     */
    fun transformToSuperiorQuestions(superiorQuestions: SuperiorQuestions): QuestionsVO.Entity {
        val questionsVO = QuestionsVO()
        questionsVO.superior.page = superiorQuestions.number
        questionsVO.superior.last = superiorQuestions.last
        superiorQuestions.content.forEachIndexed { _, content ->
            val detail = content.questionDetail
            questionsVO.superior.items.add(
                QuestionsVO.ErrorQuestionVO(
                    ErrorQuestionItemVO(
                        content.wrongQuestionId,
                        detail.type,
                        0,
                        body = detail.body,
                        wrongReason = "",
                        errorNote = "",
                        questionType = 2,
                        answer = detail.answer,
                        explanation = detail.explain,
                        knowledges = "",
                        options = detail.options.map { o ->
                            Option(
                                id = o.option,
                                value = o.body
                            )
                        },
                        exhibitAnswer = content.exhibitAnswer
                    ),
                    RedoErrorExerciseVo()
                )
            )
        }
        return questionsVO.superior
    }


    /**
     * The leading entry uses uid -1. The reason lookups above only run for flagType > 0, so this
     * "all" entry can never be shown as an item's reason.
     */
    fun transformToWrongTypes(reasons: List<WrongAnswerReason>): List<QuestionsVO.Type> {
        val data = ArrayList<QuestionsVO.Type>(reasons.size)
        data.add(QuestionsVO.Type(-1, allWrongType))
        for (r in reasons) {
            data.add(QuestionsVO.Type(r.uid, r.typeName))
        }
        return data
    }

    /**
     * Same shape as the wrong-type list, only with the superior "all" label as its first entry.
     */
    fun transformToSuperiorTypes(reasons: List<WrongAnswerReason>): List<QuestionsVO.Type> {
        val data = ArrayList<QuestionsVO.Type>(reasons.size)
        data.add(QuestionsVO.Type(-1, allSuperiorType))
        for (r in reasons) {
            data.add(QuestionsVO.Type(r.uid, r.typeName))
        }
        return data
    }

    /**
     * The first entry has null ids and the "all subjects" label. A null stageCode becomes an empty
     * string, and empty book ids are replaced through getNotEmptyBookId.
     */
    fun transformToBooks(books: List<WrongQuestionsBook>): List<QuestionsVO.Book> {
        val data = ArrayList<QuestionsVO.Book>(books.size)
        data.add(QuestionsVO.Book(null, null, null, null, allSubject))
        for (b in books) {
            data.add(
                QuestionsVO.Book(
                    getNotEmptyBookId(b.bookId),
                    b.bookName,
                    b.stageCode ?: "",
                    b.subjectCode,
                    b.subjectName
                )
            )
        }
        return data
    }

    /**
     * Starts with an "all chapters" entry with null ids and num 0, then converts each top-level
     * chapter together with its whole subtree.
     */
    fun transformToChapters(chapters: List<WrongQuestionsChapter>): List<QuestionsVO.Chapter> {
        val datas = ArrayList<QuestionsVO.Chapter>(chapters.size)
        datas.add(QuestionsVO.Chapter(null, allChapters, null, 0))
        for (chapter in chapters) {
            datas.add(transformToSubChapters(chapter))
        }
        return datas
    }

    /**
     * Recursive, so the depth of recursion equals the depth of the chapter tree. A chapter with
     * children gets a leading child entry labelled "all" with num -1. That entry carries the
     * parent's bookId, value and title, so picking it stands for the whole parent chapter. A leaf
     * chapter ends with an empty chapterList.
     */
    private fun transformToSubChapters(chapter: WrongQuestionsChapter): QuestionsVO.Chapter {
        val cs = chapter.children
        val child = ArrayList<QuestionsVO.Chapter>(cs.size)
        if (cs.isNotEmpty()) {
            child.add(
                QuestionsVO.Chapter(
                    chapter.bookId,
                    all,
                    chapter.value,
                    -1,
                    chapterTitle = chapter.text
                )
            )
        }
        cs.forEach {
            child.add(transformToSubChapters(it))
        }
        return QuestionsVO.Chapter(
            chapter.bookId,
            chapter.text,
            chapter.value,
            chapter.num,
            chapterList = child
        )
    }

    /**
     * Unlike transformToChapters, this adds no "all" entry and builds no nesting. chapterId
     * becomes the entry value and num is always 0.
     */
    fun transformToSmartReviewChapters(chapters: List<SmartReviewChapter>): List<QuestionsVO.Chapter> {
        val data = ArrayList<QuestionsVO.Chapter>(chapters.size)
        for (c in chapters) {
            data.add(QuestionsVO.Chapter(null, c.chapterName, c.chapterId, 0))
        }
        return data
    }


    /**
     * The redo button is hidden for question type 5 and for items already redone.
     */
    private fun showRedoButton(
        detail: WrongQuestions.Content.Detail,
        item: WrongQuestions.Content
    ) = detail.type != 5 && !item.redo

    /**
     * Each empty id gets a new random "local_" id, so empty-id books stay distinct from each
     * other. The id changes on every call, though.
     */
    private fun getNotEmptyBookId(bookId: String) =
        if (bookId.isEmpty()) "local_${UUID.randomUUID()}" else bookId

    /**
     * For type 4, the answer is read as a JSON array of strings: "[\"a\",\"b\"]" gives ["a","b"]
     * and "[]" gives an empty list. If parsing fails, the raw string becomes the single element.
     * Every other type yields a one-element list.
     */
    private fun transformToListAnswer(type: Int, answer: String): List<String> {
        if (type == 4) {
            val list = ArrayList<String>()
            try {
                val array = JSONArray(answer)
                val size = array.length()
                for (i in 0 until size) {
                    val str = array.getString(i)
                    list.add(str)
                }
            } catch (e: Exception) {
                // Entries may already have been added before the failure, so the list is cleared
                // before the raw answer goes in.
                list.clear()
                list.add(answer)
            }
            return list
        }
        return listOf(answer)
    }

    // region redo
    private fun transformContentToVoData(
        index: Int,
        data: WrongQuestions.Content
    ): RedoErrorExerciseVo {
        // Starts as not redone. The exercise view and the report view are built from the same
        // content and the same 1-based index.
        val vo = RedoErrorExerciseVo()
        vo.hasRedo = false
        vo.exerciseVo = transformContentToExerciseVoData(index, data)
        vo.redoExerciseVo = transformContentToReportVoData(index, data)
        return vo
    }

    /**
     * Options are copied as ExamDetail.ExamOption pairs of option id and body, keeping their
     * order.
     */
    private fun transformContentToExerciseVoData(
        index: Int,
        data: WrongQuestions.Content
    ): ExamQuestionVO {
        val detail = data.questionDetail
        val options = ArrayList<ExamDetail.ExamOption>()
        detail.options.forEach {
            options.add(ExamDetail.ExamOption(it.option, it.body))
        }
        return ExamQuestionVO(
            detail.body,
            detail.type,
            index,
            data.wrongQuestionId,
            "",
            options
        )
    }

    private fun transformContentToReportVoData(
        index: Int,
        data: WrongQuestions.Content
    ): RedoErrorExerciseVo.RedoExerciseReportDetailVO {
        val detail = data.questionDetail
        val options = ArrayList<Option>()
        detail.options.forEach {
            options.add(Option(it.option, it.body))
        }
        val checkedIndex = ArrayList<Int>()
        // For types below 4, the answer is treated as a string of option letters. Each character
        // is looked up by the first character of an option id. With options A, B, C, D, the answer
        // "AC" gives [0, 2], and letters with no option are skipped. Types 4 and above get no
        // checked indices.
        if (detail.type < 4) {
            val optionsIndexMap = buildOptionMap(options)
            val answer = detail.answer
            for (i in answer.indices) {
                val id = answer[i]
                if (optionsIndexMap.containsKey(id)) {
                    checkedIndex.add(optionsIndexMap[id]!!)
                }
            }
        }
        // The first answer is built first because its size is the minimum length for the redo
        // answer. For example, a first answer ["x","y","z"] with redo "[\"x\"]" gives a redo list
        // of ["x","",""].
        val result = buildResult(detail.type, data.firstAnswer)
        val report = RedoErrorExerciseVo.RedoExerciseReportDetailVO(
            ExerciseReportDetailVO(
                detail.type,
                index,
                detail.body,
                options,
                checkedIndex,
                emptyList(),
                emptyList(),
                detail.answer,
                detail.explain,
                "",
                data.wrongQuestionId,
                getWrongReason(data.flagType),
                true,
                data.errorNote,
                false,
                false
            ), isAnswer = false, firstAnswer = result,
            redoAnswer = buildResult(detail.type, data.redoAnswer, result.size)
        )
        return report
    }

    /**
     * Each option id must be non-empty, since its first character is the key. If two ids share a
     * first character, the later option's index overwrites the earlier one. LinkedHashMap keeps
     * option order.
     */
    private fun buildOptionMap(options: List<Option>): Map<Char, Int> {
        val map = LinkedHashMap<Char, Int>()
        for (i in options.indices) {
            map[options[i].id[0]] = i
        }
        return map
    }

    /**
     * Like the list lookups above, this matches flagType against uid, and returns an empty string
     * when nothing matches.
     */
    private fun getWrongReason(flagType: Int): String {
        // Reads the application's current wrongTypes list at call time rather than a passed-in
        // list, and returns the first matching entry's name.
        for (t in StudentApplication.getApplication().wrongTypes) {
            if (t.uid == flagType) return t.typeName
        }
        return ""
    }

    /**
     * Unlike transformToListAnswer, this yields an empty list when a type 4 answer is not valid
     * JSON, rather than falling back to the raw string. The list is then padded to minSize.
     */
    private fun buildResult(type: Int, answer: String, minSize: Int = 0): List<String> {
        val data = ArrayList<String>()
        if (type == 4) {
            try {
                val array = JSONArray(answer)
                val size = array.length()
                for (i in 0 until size) {
                    val str = array.getString(i)
                    data.add(str)
                }
            } catch (e: Exception) {
            }
        } else {
            data.add(answer)
        }
        // Pads with empty strings so that callers passing minSize always get at least that many
        // entries. With the default of 0, nothing is added.
        while (data.size < minSize) {
            data.add("")
        }
        return data
    }
    // endregion
}
