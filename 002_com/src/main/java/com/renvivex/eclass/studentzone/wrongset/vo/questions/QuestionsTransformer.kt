/*
 * Converts repository models (paged wrong, mastered and superior question lists, reason types,
 * books and chapters) into the view objects used by the wrong-question screens. The "all" labels
 * are read from app resources when the object is first used, so InitContentProvider must already
 * supply the app context by then. Each of the three paging transforms builds a fresh QuestionsVO,
 * fills just one of its wrong/grasp/superior entities with ErrorQuestionVO pairs, and returns that
 * entity. Wrong and grasp items are also paired with a RedoErrorExerciseVo built from the same
 * content, holding an exam form and a report form. The type, book and chapter lists start with an
 * "all" entry; the smart-review chapter list does not.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.questions

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.renvivex.eclass.studentzone.CommonApplication
import com.renvivex.eclass.studentzone.common.utils.StringUtils
import com.renvivex.eclass.studentzone.repository.model.ExamDetail
import com.renvivex.eclass.studentzone.repository.model.SmartReviewChapter
import com.renvivex.eclass.studentzone.repository.model.SuperiorQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongAnswerReason
import com.renvivex.eclass.studentzone.repository.model.WrongQuestions
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsBook
import com.renvivex.eclass.studentzone.repository.model.WrongQuestionsChapter
import com.renvivex.eclass.studentzone.wrongset.InitContentProvider
import com.renvivex.eclass.studentzone.wrongset.R
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ErrorQuestionItemVO
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ExamQuestionVO
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.ExerciseReportDetailVO
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.Option
import com.renvivex.eclass.studentzone.wrongset.vo.exercise.RedoErrorExerciseVo

import java.util.UUID

import org.json.JSONArray

object QuestionsTransformer {

    /**
     * Read once at object initialisation, so these labels keep the locale that was current at that
     * moment and are not refreshed later.
     */
    private val resources = InitContentProvider.getAppContext().resources
    private val all = resources.getString(R.string.all)
    private val allChapters = resources.getString(R.string.all_chapter)
    private val allSubject = resources.getString(R.string.all_subject)
    private val allWrongType = resources.getString(R.string.all_wrong_type)
    private val allSuperiorType = resources.getString(R.string.all_superior_type)

    private val gson: Gson = GsonBuilder().create()

    /**
     * Copies page, last and totalItemNum, then numbers the items from 1 within the page, so the
     * second item of any page gets 2. Only this transform strips empty paragraphs from the body
     * and paragraph tags from the options and turns LaTeX into images; the grasp and superior
     * transforms pass raw text.
     */
    fun transformToWrongQuestions(
        wrongQuestions: WrongQuestions,
        wrongTypes: List<QuestionsVO.Type>?
    ): QuestionsVO.Entity {
        val questionsVO = QuestionsVO()
        questionsVO.wrong.page = wrongQuestions.number
        questionsVO.wrong.last = wrongQuestions.last
        questionsVO.wrong.totalItemNum = wrongQuestions.totalElements
        for ((index, content) in wrongQuestions.content.withIndex()) {
            val currentIndex = index + 1
            val wrongType = content.flagType
            val detail = content.questionDetail
            // flagType is matched against the reason uids. Only values above 0 look up a name;
            // anything else, or no match, yields an empty name.
            val wrongTypeName =
                if (wrongType > 0 && wrongTypes != null && !wrongTypes.isNullOrEmpty()) {
                    wrongTypes.firstOrNull { it.uid == wrongType }?.typeName ?: ""
                } else {
                    ""
                }
            // The seventh argument is 0 here, 1 in the grasp transform and 2 in the superior one.
            // Knowledge names are joined with a full-width semicolon. xizhiParams is set only when
            // originUid splits into exactly two parts on "-": "abc-123" gives "123", while "abc"
            // or "a-b-c" give "".
            val errorQuestionItemVO = ErrorQuestionItemVO(
                content.wrongQuestionId,
                detail.type,
                0,
                StringUtils.convertLatexToImages(
                    StringUtils.removeEmptyParagraph(detail.body)
                ),
                wrongTypeName,
                content.errorNote,
                0,
                detail.answer,
                detail.explain,
                content.questionKnowledge.joinToString("；") { it.knowledge },
                detail.options.map {
                    Option(
                        it.option,
                        StringUtils.convertLatexToImages(
                            StringUtils.stripParagraphTags(it.body)
                        )
                    )
                },
                showRedoButton = showRedoButton(detail, content),
                redo = content.redo,
                redoAnswer = transformToListAnswer(detail.type, content.redoAnswer),
                isAiQuestion = detail.aiQuestion > 0,
                xizhiParams = detail.originUid.split("-").takeIf { it.size == 2 }?.get(1) ?: "",
                exhibitAnswer = content.exhibitAnswer
            )
            // The same 1-based index goes into both the exam form and the report form of the redo
            // data.
            val questionVO = transformContentToVoData(currentIndex, content)
            val errorQuestionVO = QuestionsVO.ErrorQuestionVO(errorQuestionItemVO, questionVO)
            questionsVO.wrong.items.add(errorQuestionVO)
        }
        return questionsVO.wrong
    }

    /**
     * Same as the wrong transform, except that totalItemNum is not set, the body and options are
     * not converted, and showRedoButton is left at its default.
     */
    fun transformToGraspQuestions(
        wrongQuestions: WrongQuestions,
        wrongTypes: List<QuestionsVO.Type>?
    ): QuestionsVO.Entity {
        val questionsVO = QuestionsVO()
        questionsVO.grasp.page = wrongQuestions.number
        questionsVO.grasp.last = wrongQuestions.last
        for ((index, content) in wrongQuestions.content.withIndex()) {
            val currentIndex = index + 1
            val wrongType = content.flagType
            val detail = content.questionDetail
            val wrongTypeName =
                if (wrongType > 0 && wrongTypes != null && !wrongTypes.isNullOrEmpty()) {
                    wrongTypes.firstOrNull { it.uid == wrongType }?.typeName ?: ""
                } else {
                    ""
                }
            val errorQuestionItemVO = ErrorQuestionItemVO(
                content.wrongQuestionId,
                detail.type,
                0,
                detail.body,
                wrongTypeName,
                content.errorNote,
                1,
                detail.answer,
                detail.explain,
                content.questionKnowledge.joinToString("；") { it.knowledge },
                detail.options.map { Option(it.option, it.body) },
                redo = content.redo,
                redoAnswer = transformToListAnswer(detail.type, content.redoAnswer),
                isAiQuestion = detail.aiQuestion > 0,
                exhibitAnswer = content.exhibitAnswer
            )
            val questionVO = transformContentToVoData(currentIndex, content)
            val errorQuestionVO = QuestionsVO.ErrorQuestionVO(errorQuestionItemVO, questionVO)
            questionsVO.grasp.items.add(errorQuestionVO)
        }
        return questionsVO.grasp
    }

    /**
     * Superior items have no reason name, note or knowledge text. Their redo data is an empty
     * RedoErrorExerciseVo, so no index or report is built.
     */
    fun transformToSuperiorQuestions(superiorQuestions: SuperiorQuestions): QuestionsVO.Entity {
        val questionsVO = QuestionsVO()
        questionsVO.superior.page = superiorQuestions.number
        questionsVO.superior.last = superiorQuestions.last
        for (content in superiorQuestions.content) {
            val detail = content.questionDetail
            val errorQuestionItemVO = ErrorQuestionItemVO(
                content.wrongQuestionId,
                detail.type,
                0,
                detail.body,
                "",
                "",
                2,
                detail.answer,
                detail.explain,
                "",
                detail.options.map { Option(it.option, it.body) },
                exhibitAnswer = content.exhibitAnswer
            )
            val questionVO = RedoErrorExerciseVo()
            val errorQuestionVO = QuestionsVO.ErrorQuestionVO(errorQuestionItemVO, questionVO)
            questionsVO.superior.items.add(errorQuestionVO)
        }
        return questionsVO.superior
    }

    /**
     * The result is a (-1, all) entry followed by each reason in input order, so 3 reasons give 4
     * entries. The name lookup in the paging transforms only runs for flagType > 0, so the -1
     * entry never yields a name.
     */
    fun transformToWrongTypes(wrongTypes: List<WrongAnswerReason>): List<QuestionsVO.Type> {
        return ArrayList<QuestionsVO.Type>(wrongTypes.size).apply {
            add(QuestionsVO.Type(-1, allWrongType))
            wrongTypes.forEach {
                add(
                    QuestionsVO.Type(
                        it.uid,
                        it.typeName
                    )
                )
            }
        }
    }

    /**
     * Same shape as transformToWrongTypes: a leading (-1, all) entry, then each superior reason in
     * order.
     */
    fun transformToSuperiorTypes(superiorTypes: List<WrongAnswerReason>): List<QuestionsVO.Type> {
        return ArrayList<QuestionsVO.Type>(superiorTypes.size).apply {
            add(QuestionsVO.Type(-1, allSuperiorType))
            superiorTypes.forEach {
                add(
                    QuestionsVO.Type(
                        it.uid,
                        it.typeName
                    )
                )
            }
        }
    }

    /**
     * The leading entry sets only subjectName. Every other book gets a non-empty id, and a null
     * stageCode becomes "".
     */
    fun transformToBooks(books: List<WrongQuestionsBook>): List<QuestionsVO.Book> {
        val voBooks = ArrayList<QuestionsVO.Book>(books.size).apply {
            add(QuestionsVO.Book(subjectName = allSubject))
            books.forEach {
                add(
                    QuestionsVO.Book(
                        it.bookId.getNotEmptyBookId(),
                        it.bookName,
                        it.stageCode ?: "",
                        it.subjectCode,
                        it.subjectName
                    )
                )
            }
        }
        return voBooks
    }

    /**
     * A leading entry that carries only the "all" text, followed by each top-level chapter
     * converted recursively with its whole subtree.
     */
    fun transformToChapters(chapters: List<WrongQuestionsChapter>): List<QuestionsVO.Chapter> {
        val voChapters = ArrayList<QuestionsVO.Chapter>(chapters.size).apply {
            add(QuestionsVO.Chapter(text = allChapters))
            chapters.forEach {
                add(transformToSubChapters(it))
            }
        }
        return voChapters
    }

    /**
     * Recurses depth-first. A chapter with children gets its sub-list prefixed by an "all" entry
     * that reuses the parent's bookId and value, has num -1 and keeps the parent's text as
     * realText. For example, A with children B and C gives A.sub = [all, B, C]. A leaf gets an
     * empty sub-list and no "all" entry.
     */
    private fun transformToSubChapters(parent: WrongQuestionsChapter):
            QuestionsVO.Chapter {

        val children = parent.children
        val subChapters = ArrayList<QuestionsVO.Chapter>(children.size)
        if (children.isNotEmpty()) {
            //有子章节时在最前面加一个"全部"项，num为-1
            subChapters.add(
                QuestionsVO.Chapter(
                    parent.bookId,
                    all,
                    parent.value,
                    -1,
                    realText = parent.text
                )
            )
        }
        children.forEach {
            subChapters.add(transformToSubChapters(it))
        }
        return QuestionsVO.Chapter(
            parent.bookId,
            parent.text,
            parent.value,
            parent.num,
            subChapters
        )
    }

    /**
     * Flat list with no "all" entry: each chapter keeps only its name as text and its id as value.
     */
    fun transformToSmartReviewChapters(chapters: List<SmartReviewChapter>): List<QuestionsVO.Chapter> {
        val voChapters = ArrayList<QuestionsVO.Chapter>(chapters.size).apply {
            chapters.forEach {
                add(QuestionsVO.Chapter(text = it.chapterName, value = it.chapterId))
            }
        }
        return voChapters
    }

    private fun showRedoButton(
        detail: WrongQuestions.Content.Detail,
        content: WrongQuestions.Content
    ): Boolean {
        // Hidden for question type 5 and for questions already redone; shown for every other case.
        return detail.type != 5 && !content.redo
    }

    /**
     * The generated id is random on each call, so a book without an id gets a different id every
     * time the books are transformed.
     */
    private fun String.getNotEmptyBookId(): String {
        //如果没有bookId，自定义生成一个
        return if (this.isEmpty()) {
            "local_" + UUID.randomUUID()
        } else {
            this
        }
    }

    /**
     * Type 4 answers are read as a JSON array of strings: "[\"a\",\"b\"]" gives [a, b]. Input that
     * fails to parse, such as "abc", gives ["abc"]. Every other type gives a single-element list
     * holding the raw string.
     */
    private fun transformToListAnswer(type: Int, redoAnswer: String): List<String> {
        return if (type == 4) {
            val answers = ArrayList<String>()
            try {
                val array = JSONArray(redoAnswer)
                for (i in 0 until array.length()) {
                    answers.add(array.getString(i))
                }
            } catch (e: Exception) {
                //解析失败时整体作为一个答案
                answers.clear()
                // The clear() before this add drops any elements added before the exception, so
                // the fallback list always holds only the raw string.
                answers.add(redoAnswer)
            }
            answers
        } else {
            listOf(redoAnswer)
        }
    }

    private fun transformContentToVoData(
        index: Int,
        content: WrongQuestions.Content
    ): RedoErrorExerciseVo {
        // hasRedo starts as false. The exam form and the report form are built from the same
        // content and index.
        return RedoErrorExerciseVo().apply {
            this.hasRedo = false
            this.exerciseVo = transformContentToExerciseVoData(index, content)
            this.redoExerciseVo = transformContentToReportVoData(index, content)
        }
    }

    private fun transformContentToExerciseVoData(
        index: Int,
        content: WrongQuestions.Content
    ): ExamQuestionVO {
        val detail = content.questionDetail
        val options =
            ArrayList<ExamDetail.ExamOption>().apply {
                detail.options.forEach {
                    add(
                        ExamDetail.ExamOption(
                            it.option,
                            it.body
                        )
                    )
                }
            }
        // The fifth argument is passed empty. The options are copied as option id and raw body.
        return ExamQuestionVO(
            detail.body,
            detail.type,
            index,
            content.wrongQuestionId,
            "",
            options
        )
    }

    private fun transformContentToReportVoData(
        index: Int,
        content: WrongQuestions.Content
    ): RedoErrorExerciseVo.RedoExerciseReportDetailVO {
        val detail = content.questionDetail
        val options =
            ArrayList<Option>().apply {
                detail.options.forEach {
                    add(Option(it.option, it.body))
                }
            }
        // Correct positions are filled only for types below 4. Each answer character is mapped to
        // the position of the option whose id starts with it: with options A, B, C, D and answer
        // "BD" this gives [1, 3]. Characters with no matching option are skipped.
        val correctAnswer = ArrayList<Int>().apply {
            if (detail.type < 4) {
                val mapOptions = buildOptionMap(options)
                detail.answer.forEach {
                    if (mapOptions.containsKey(it)) {
                        val position = mapOptions[it]!!
                        add(position)
                    }
                }
            }
        }
        // Parsed with buildResult, not transformToListAnswer, so a failed type 4 parse keeps
        // whatever elements it read instead of falling back to the raw string.
        val firstStudentAnswers = buildResult(detail.type, content.firstAnswer)
        // The reason name comes from getWrongReason, which uses the app-wide type list. The paging
        // transforms use the list passed in by the caller.
        val report = ExerciseReportDetailVO(
            detail.type,
            index,
            detail.body,
            options,
            correctAnswer, emptyList(), emptyList(),
            detail.answer, detail.explain,
            "", content.wrongQuestionId,
            getWrongReason(content.flagType), true,
            content.errorNote, false,
            false
        )
        // Redo answers are padded with "" to at least as many entries as the first answers. For
        // example, first ["x","y"] with redo "[\"z\"]" gives ["z",""].
        val redoAnswers = buildResult(detail.type, content.redoAnswer, firstStudentAnswers.size)
        return RedoErrorExerciseVo.RedoExerciseReportDetailVO(
            report,
            false,
            firstStudentAnswers,
            redoAnswers
        )
    }

    /**
     * Keys are the first character of each option id, so every id must be non-empty or indexing
     * throws. If two ids share a first character, the later index overwrites the earlier one.
     */
    private fun buildOptionMap(options: List<Option>): Map<Char, Int> {
        val map = linkedMapOf<Char, Int>()
        options.forEachIndexed { index, option ->
            map[option.id[0]] = index
        }
        return map
    }

    /**
     * Requires the app context to be a CommonApplication, or the cast throws. It returns the name
     * of the first type whose uid matches, or "" if none does; unlike the paging transforms, it
     * does not skip values of 0 or below.
     */
    private fun getWrongReason(wrongType: Int): String {
        (InitContentProvider.getAppContext() as CommonApplication).wrongTypes.forEach {
            if (it.uid == wrongType) return it.typeName
        }
        return ""
    }

    /**
     * Type 4 reads a JSON array. If parsing fails midway, the elements already read stay in the
     * list, and if the parse fails outright the list stays empty. Other types add the raw answer
     * as one element. The loop then pads with "" up to size; with the default size of 0, nothing
     * is added.
     */
    private fun buildResult(type: Int, answer: String, size: Int = 0): ArrayList<String> {
        return ArrayList<String>().apply {
            if (type == 4) {
                try {
                    val answers = JSONArray(answer)
                    for (i in 0 until answers.length()) {
                        add(answers.getString(i))
                    }
                } catch (e: Exception) {
                    //解析失败时忽略
                }
            } else {
                add(answer)
            }
            //补齐到指定数量
            while (this.size < size) {
                add("")
            }
        }
    }
}
