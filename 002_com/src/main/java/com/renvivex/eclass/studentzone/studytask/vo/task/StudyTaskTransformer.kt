/*
 * Converts repository task models into the view objects the study-task screens display, and builds
 * the filter options for the task list. Labels, colours and subject backgrounds come from app
 * resources that are read once, when the object is first used, and are reused by every call. The
 * detail transform fills a task's materials list. The interaction transform later reads that list
 * to find each material's type, so a task should go through the TaskDetail transform before its
 * StudyTaskVO is passed to the interaction transform.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.common.utils.TimeUtils
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.LimitedTask
import com.renvivex.eclass.studentzone.repository.model.QueryModel
import com.renvivex.eclass.studentzone.repository.model.TaskDetail
import com.renvivex.eclass.studentzone.repository.model.TaskFilter
import com.renvivex.eclass.studentzone.repository.model.TaskInteractionModel
import com.renvivex.eclass.studentzone.repository.model.TaskSummaryModel
import com.renvivex.eclass.studentzone.repository.model.TaskWrapData
import com.renvivex.eclass.studentzone.base.InitContentProvider
import com.renvivex.eclass.studentzone.studytask.R
import com.renvivex.eclass.studentzone.utils.SubjectHelper

object StudyTaskTransformer {

    /**
     * These strings are the filter values sent for completion state; "false" is paired with the
     * first completion label and "true" with the second.
     */
    private const val VALUE_COMPLETE_DONE = "true"
    private const val VALUE_COMPLETE_UNDONE = "false"
    private const val VALUE_TYPE_QUERY_SOLVED = "1"
    private const val VALUE_TYPE_QUERY_UNSOLVED = "2"

    private val resources = InitContentProvider.getAppContext().resources
    private val typeNames = resources.getStringArray(R.array.study_task_type_name)
    private val queryNames = resources.getStringArray(R.array.study_task_query_status)
    private val typeColors = resources.getIntArray(R.array.study_task_type_color)
    /**
     * The typed array stays open for the life of the object, so every transform call reuses the
     * same resource ids.
     */
    private val subjectBgResIds = resources.obtainTypedArray(R.array.study_task_subject_book_bg)
    private val studyTaskCompletes = resources.getStringArray(R.array.study_task_complete)
    private val studyTaskSubjectHeaderName = resources.getString(R.string.course)
    private val studyTaskTypeHeaderName = resources.getString(R.string.study_task_type)  //任务类型
    private val studyTaskCompleteHeaderName = resources.getString(R.string.study_task_progress)  //任务进度
    private val studyTaskQueryHeaderName = resources.getString(R.string.study_task_query)  //查询题

    /**
     * Produces one StudyTaskVO per entry, in source order; a null taskList gives an empty list.
     */
    fun transform(taskWrapData: TaskWrapData): List<StudyTaskVO> {
        return ArrayList<StudyTaskVO>().apply {
            taskWrapData.taskList?.forEach { task ->
                add(
                    StudyTaskVO().apply {
                        taskId = task.taskId
                        // A null name keeps whatever default StudyTaskVO already holds.
                        taskName = task.taskName ?: taskName

                        createTime = task.createTime
                        enNum = task.enNum
                        fileNum = task.fileNum
                        videoNum = task.videoNum
                        voiceNum = task.voiceNum
                        photoNum = task.photoNum
                        materialNum = task.materialNum
                        questionNum = task.questionNum
                        learningNum = task.learningNum
                        parentId = task.parentId
                        taskDifficulty = task.taskDifficulty
                        materialCompleteNum = task.materialCompleteNum
                        finishExercises = task.finishExercises
                        paper = task.paper
                        closeTaskTime = task.closeTaskTime

                        hasAiQuestion = task.hasAiQuestion
                        teacherId = task.publisher ?: ""
                        subjectCode = task.subjectCode ?: ""
                        timeout = task.timeout
                        timeLimited = task.timelimited
                        praiseRecord = task.praiseRecord
                        studentPraise = task.studentPraise
                        assistantTask = task.assistantTask

                        totalUnSolvedNum = task.unsolvedProblemNum
                        // The query label on a list item depends only on the task-level unsolved
                        // count.
                        showQueryLabel = totalUnSolvedNum > 0

                        //类型
                        val typeLength = typeNames.size
                        // Type indices outside the name array fall back to the generic "others"
                        // label; for example, with five names, taskType 3 uses typeNames[3], while
                        // -1 or 5 uses the fallback.
                        val typeName =
                            if (task.taskType in 0 until typeLength)
                                typeNames[task.taskType] else resources.getString(R.string.others)

                        // The colour is range-checked against its own array, so a type can have a
                        // name but no colour entry.
                        val typeColor =
                            if (task.taskType in 0 until typeColors.size)
                                typeColors[task.taskType] else R.color.primary
                        type = StudyTaskVO.Type(task.taskType, typeName, typeColor)

                        exercisesStatus = task.exercisesStatus
                        completeRate = task.completeRate ?: 0f
                        // The status is computed after exercisesStatus and completeRate are
                        // assigned above.
                        taskStatus = loadTaskStatus()
                        // Query support is switched on only for types 1 and 2 when the task is not
                        // a paper; otherwise the VO default stays.
                        if (listOf(1, 2)
                                .contains(task.taskType) && task.paper.not()
                        ) {
                            supportQuery = true
                        }
                        //科目
                        val subjectName = task.subjectName ?: ""
                        // This local subjectCode shadows the VO property set earlier, so
                        // subject.code falls back to the first known subject while the VO's own
                        // subjectCode stays "" when the task has none.
                        val subjectCode = task.subjectCode ?: SubjectHelper.getSubject(0).subjectCode
                        val index = SubjectHelper.indexOfSubjectCode(subjectCode)
                        // An unknown subject (-1) or an index past the end of the typed array uses
                        // the generic book background.
                        val res = if (index < 0 || index > subjectBgResIds.length() - 1) {
                            R.drawable.bg_book_other
                        } else {
                            // A default of 0 is returned if that array entry holds no resource.
                            subjectBgResIds.getResourceId(index, 0)
                        }
                        subject = StudyTaskVO.Subject(subjectName, subjectCode, index, res)
                        isPraised = task.praise
                        newUpdate = task.hasNewChanged
                    }
                )
            }
        }
    }

    /**
     * Builds one flat list in which each group starts with a header item built without a value,
     * followed by its selectable options; the groups used are 0 (subjects), 1 (completion) and 3
     * (query state).
     */
    fun transformToFilterVO(taskFilter: TaskFilter): List<StudyTaskFilterVO> {

        val list = ArrayList<StudyTaskFilterVO>()
        list.add(
            StudyTaskFilterVO(
                studyTaskSubjectHeaderName,
                group = 0
            )
        )
        // Subject options come straight from the server filter, with missing text or value
        // replaced by an empty string; a null list leaves the subject group with only its header.
        taskFilter.subjects?.forEach { subject ->
            list.add(
                StudyTaskFilterVO(
                    subject.text ?: "", subject.value ?: "",
                    group = 0
                )
            )
        }

        list.add(
            StudyTaskFilterVO(
                studyTaskCompleteHeaderName,
                group = 1
            )
        )
        // The completion labels array must hold at least two entries; index 0 is the not-done
        // option and index 1 the done option.
        list.add(
            StudyTaskFilterVO(
                studyTaskCompletes[0],
                VALUE_COMPLETE_UNDONE,
                group = 1
            )
        )
        list.add(
            StudyTaskFilterVO(
                studyTaskCompletes[1],
                VALUE_COMPLETE_DONE,
                group = 1
            )
        )

        list.add(
            StudyTaskFilterVO(
                studyTaskQueryHeaderName,
                group = 3
            )
        )

        //1 已解决 2 未解决
        list.add(
            StudyTaskFilterVO(
                queryNames[0],
                VALUE_TYPE_QUERY_UNSOLVED,
                group = 3
            )
        )
        // The unsolved option is listed before the solved one, and queryNames must hold at least
        // two entries.
        list.add(
            StudyTaskFilterVO(
                queryNames[1],
                VALUE_TYPE_QUERY_SOLVED,
                group = 3
            )
        )

        return list
    }

    /**
     * Builds the detail view of one task, including its sorted materials and recommendation data.
     */
    fun transform(taskDetail: TaskDetail): StudyTaskVO {
        return StudyTaskVO().apply {
            // A null id or name throws NullPointerException here, so the detail must carry both.
            taskId = taskDetail.taskId!!
            taskName = taskDetail.taskName!!
            completeNum = taskDetail.completeNum
            correctRate = taskDetail.correctRate
            questionTime = taskDetail.questionTime
            materialTime = taskDetail.materialTime
            // Unlike the list transform, the detail view uses the server's exercisesStatus
            // directly as its status.
            taskStatus = taskDetail.exercisesStatus
            learningClaim = taskDetail.learningClaim ?: learningClaim
            learningNum = taskDetail.learningNum
            learningTarget = taskDetail.learningTarget ?: learningTarget
            materialCompleteNum = taskDetail.materialCompleteNum
            materialNum = taskDetail.materialNum
            questionNum = taskDetail.questionNum
            enNum = taskDetail.enNum
            taskTime = taskDetail.taskTime
            // A status of 2 counts as finished.
            finishExercises = taskDetail.exercisesStatus == 2
            //科目
            subject.code = taskDetail.subjectCode ?: SubjectHelper.getSubject(0).subjectCode
            paper = taskDetail.paper
            closeTaskTime = taskDetail.closeTaskTime

            hasPaperImage = taskDetail.paperResources.isNullOrEmpty().not()
            choiceQuestionNum = taskDetail.questionType?.choice ?: 0
            explainQuestionNum = taskDetail.questionType?.explain ?: 0
            fillBlankQuestionNum = taskDetail.questionType?.fillblank ?: 0
            parentId = taskDetail.parentId ?: ""
            taskScore = taskDetail.taskScore ?: 0f
            myScore = taskDetail.myScore ?: 0f
            highestScore = taskDetail.highestScore ?: 0f
            highestCorrectRate = taskDetail.highestCorrectRate ?: 0f
            teacherId = taskDetail.publisher ?: ""
            subjectCode = taskDetail.subjectCode ?: ""
            timeout = taskDetail.timeout
            timeLimited = taskDetail.timelimitedTask
            exercisesStatus = taskDetail.exercisesStatus
            // Scores are shown only when the task has a positive total score.
            if (taskScore > 0) {
                showScore = true
            }
            unsolvedExamNum = taskDetail.questionType?.problemCount?.unSolved ?: 0
            solvedExamNum = taskDetail.questionType?.problemCount?.resolved ?: 0

            // The total starts at the exam's unsolved count, and each material below adds its own.
            // For example, 2 unsolved exam problems plus materials with 1 and 3 give a total of 6.
            totalUnSolvedNum = unsolvedExamNum

            if (listOf(1, 2)
                    .contains(taskDetail.taskType) && taskDetail.paper.not()
            ) {
                supportQuery = true
            }
            //类型
            val typeLength = typeNames.size
            val typeName =
                if (taskDetail.taskType in 0 until typeLength)
                    typeNames[taskDetail.taskType] else resources.getString(R.string.others)

            val typeColor =
                if (taskDetail.taskType in 0 until typeColors.size)
                    typeColors[taskDetail.taskType] else R.color.primary
            type = StudyTaskVO.Type(taskDetail.taskType, typeName, typeColor)
            // Cleared so that materials holds only this detail's items before ens and then
            // ordinary materials are appended.
            materials.clear()

            taskDetail.ens?.forEach { bean ->
                buildAssert(bean).apply {
                    materials.add(this)
                    totalUnSolvedNum += unsolvedProblemNum
                }
            }
            taskDetail.materials?.forEach { bean ->
                buildAssert(bean).apply {
                    materials.add(this)
                    totalUnSolvedNum += unsolvedProblemNum
                }
            }
            // The label depends only on unsolved exam problems; unsolved material problems change
            // only the total.
            showQueryLabel = unsolvedExamNum > 0

            // Sorts ascending by order. The sort is stable, so when orders tie, items from ens
            // stay ahead of ordinary materials.
            materials.sortWith(Comparator { o1, o2 -> o1.order - o2.order })
            isPraised = taskDetail.praise
            recommendCount = taskDetail.taskRecommendAnswersDetail?.recommendQuestions?.size ?: 0
            likeCount = taskDetail.taskRecommendAnswersDetail?.praiseCount ?: 0
            teacherName = taskDetail.taskRecommendAnswersDetail?.publisherName ?: ""  //老师名称
            taskCreateTime = taskDetail.taskRecommendAnswersDetail?.taskCreateTime ?: 0
            if (taskCreateTime > 0) {
                formatTaskTime = TimeUtils.formatMonthDay(taskCreateTime)
            }
            // Question orders are 0-based and are shown 1-based; orders [0, 3] become [1, 4].
            if (recommendCount > 0) {
                recommendIndex = taskDetail.taskRecommendAnswersDetail?.recommendQuestions?.map {
                    it.questionOrder + 1
                } ?: emptyList()
                recommendIndex = recommendIndex.toList()
            }
            completeRate = taskDetail.completeRate ?: 0.0f
        }
    }

    fun transform(task: TaskSummaryModel): TaskSummaryVO {
        return TaskSummaryVO().apply {
            unsolvedProblemNum = task.unsolvedProblemNum
            taskId = task.taskId ?: ""
        }
    }

    /**
     * Builds a material entry, appending the extension to the name unless the name already ends
     * with it. For example, "notes" with ext "pdf" becomes "notes.pdf", while "notes.pdf" stays as
     * it is. The check is case-sensitive, so "notes.PDF" becomes "notes.PDF.pdf".
     */
    private fun buildAssert(bean: TaskDetail.Bean): StudyTaskVO.Assert {
        val mType = bean.type
        val mName =
            if (!bean.ext.isNullOrBlank() && !bean.name.endsWith(".${bean.ext}"))
                "${bean.name}.${bean.ext}" else bean.name

        val mOrder = bean.order
        val mUid = bean.uid

        return StudyTaskVO.Assert(bean.link, mName, mType, mOrder, mUid).apply {
            resId = bean.resId ?: ""
            unsolvedProblemNum = bean.problemCount?.unSolved ?: 0
            solvedProblemNum = bean.problemCount?.resolved ?: 0
            courseWareId = bean.coursewareId ?: ""
            readTime = bean.readTime
            // The flag is only ever raised here, never cleared, so it keeps the Assert default
            // when nothing is unsolved.
            if (unsolvedProblemNum > 0)
                showQueryLabel = true
        }
    }

    /**
     * Reads only the last QueryModel in the list and the first comment written by the cached login
     * user. A null or empty list, or a blank user id, leaves QuestionVO at its defaults.
     */
    fun transform(list: List<QueryModel>?): QuestionVO {
        val loginUserId = UserRepository.getCachedUserId()
        return QuestionVO().apply {
            val endName = resources.getString(R.string.teacher)
            if (!list.isNullOrEmpty()) {
                if (loginUserId.isNullOrBlank().not()) {
                    val lastQuestion = list.last()
                    // A null targetId on the last entry throws NullPointerException.
                    targetId = lastQuestion.targetId!!

                    val myComment =
                        lastQuestion.comments?.find { it.user?.userId == loginUserId }
                    uid = myComment?.uid ?: ""
                    // Status 1 marks the user's query as solved.
                    isSolved = myComment?.status == 1
                    isCommented = myComment != null
                    myQuery = myComment?.content

                    myComment?.let { queryTime = SystemUtil.formatDateDot(it.createTime) }
                    // This provisional time is replaced below by the teacher reply's creation time
                    // when a reply exists.
                    myComment?.let { teacherCommentTime = SystemUtil.formatDateDot(it.updateTime) }
                    if (myComment != null) {
                        isPromotedByTeacher = myComment.praiseCount > 0
                        // The last child comment is treated as the teacher's reply.
                        val teacherComment = myComment.children?.lastOrNull()
                        if (teacherComment != null) {
                            isTeacherFeedBack = true
                            teacherName = teacherComment.user?.realName ?: ""
                            // Every occurrence of the localized teacher string is removed from the
                            // reply author's name.
                            teacherName = teacherName.replace(endName, "")
                            teacherAvatar = teacherComment.user?.photoUrl ?: ""
                            teacherRemark = teacherComment.content ?: ""
                            teacherCommentTime = SystemUtil.formatDateDot(teacherComment.createTime)
                        }
                    }
                }
            }
        }
    }

    fun transform(task: LimitedTask): LimitedTaskVO {
        return LimitedTaskVO().apply {
            taskIds = task.taskIds
            timelimited = task.timelimited
        }
    }

    /**
     * Splits the interaction data into recommended questions, queried questions, queried materials
     * and teacher-commented questions. Each question list is sorted by question order, and the
     * material list keeps server order.
     */
    fun transform(module: TaskInteractionModel, studyTaskVO: StudyTaskVO): InteractionVO {
        return InteractionVO().apply {

            //推荐问题
            module.recommendAnswers.forEach { answer ->
                recommendList.add(InteractionVO.Question().apply {
                    hasComment = answer.reply  //是否有评论
                    hasSolved = answer.resolved  //是否解决了
                    questionId = answer.questionId
                    index = answer.questionOrder
                })
            }
            // Lists of zero or one item need no sorting; sortBy is stable, so equal orders keep
            // server order.
            if (recommendList.size > 1) {
                recommendList.sortBy { it.index }
            }

            module.questionProblems.forEach { issue ->
                queryQuestionList.add(InteractionVO.Question().apply {
                    hasComment = issue.reply
                    hasSolved = issue.resolved
                    questionId = issue.questionId
                    index = issue.questionOrder
                })
            }

            if (queryQuestionList.size > 1) {
                queryQuestionList.sortBy { it.index }
            }

            module.materialProblems.forEach { issue ->
                queryMaterialList.add(InteractionVO.Material().apply {
                    hasComment = issue.reply
                    hasSolved = issue.resolved
                    resId = issue.resourceId
                    resName = issue.resourceName
                    // The type comes from the materials already loaded into studyTaskVO; if that
                    // list is empty, every material gets type 0.
                    type = getResType(resId, studyTaskVO)
                })
            }

            //老师评论
            module.teacherComments.forEach { issue ->
                commentQuestionList.add(InteractionVO.Question().apply {
                    hasComment = issue.reply
                    hasSolved = issue.resolved
                    questionId = issue.questionId
                    index = issue.questionOrder
                })
            }

            if (commentQuestionList.size > 1) {
                commentQuestionList.sortBy { it.index }
            }
        }
    }

    /**
     * Returns the type of the first material with a matching resId, or 0 when none matches.
     */
    private fun getResType(resId: String, studyTaskVO: StudyTaskVO): Int {
        return studyTaskVO.materials.find { it.resId == resId }?.type ?: 0
    }

}
