/*
 * Converts repository models (task lists, task detail, filter options, summaries, query threads
 * and time-limited info) into the view objects used by the study task screens. String, color and
 * drawable arrays are read from the application's resources once, when the object is first used,
 * and every transform call shares them. Task type names and colors are looked up by indexing those
 * arrays with the numeric task type. Each transform builds a new view object, copies fields and
 * fills in defaults for nulls, then sets display flags such as the query label, score visibility
 * and query support.
 */
package com.renvivex.eclass.studentzone.vo.task

import android.content.res.Resources

import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.StudentApplication
import com.renvivex.eclass.studentzone.common.SubjectHelper
import com.renvivex.eclass.studentzone.common.utils.SystemUtil
import com.renvivex.eclass.studentzone.repository.UserRepository
import com.renvivex.eclass.studentzone.repository.model.LimitedTask
import com.renvivex.eclass.studentzone.repository.model.QueryModel
import com.renvivex.eclass.studentzone.repository.model.TaskDetail
import com.renvivex.eclass.studentzone.repository.model.TaskFilter
import com.renvivex.eclass.studentzone.repository.model.TaskSummaryModel
import com.renvivex.eclass.studentzone.repository.model.TaskWrapData

object StudyTaskTransformer {

    /**
     * Filter values for task type; the in-class value lists several types separated by commas, so
     * one filter option covers types 3, 4, 5 and 7.
     */
    private const val VALUE_TYPE_BEFORE_CLASS = "1"
    private const val VALUE_TYPE_AFTER_CLASS = "2"
    private const val VALUE_TYPE_IN_CLASS = "3,4,5,7"
    private const val VALUE_SMART_REVIEW = "6"

    private const val VALUE_COMPLETE_UNDONE = "false"
    private const val VALUE_COMPLETE_DONE = "true"

    /**
     * The unsolved value is "2" and the solved value is "1", even though the unsolved option is
     * listed first in the filter.
     */
    private const val VALUE_TYPE_QUERY_UNSOLVED = "2"
    private const val VALUE_TYPE_QUERY_SOLVED = "1"

    /**
     * Read when the object is first initialised, so the application instance must already exist by
     * then.
     */
    private val resources: Resources =
        StudentApplication.getApplication().resources

    /**
     * Indexed by task type in the transforms and by the fixed indices 1, 2, 3 and 6 in the filter
     * builder, so the array needs at least 7 entries or building the filter throws.
     */
    private val typeNames = resources.getStringArray(R.array.study_task_type_name)

    private val queryNames = resources.getStringArray(R.array.study_task_query_status)

    private val typeColors = resources.getIntArray(R.array.study_task_type_color)

    /**
     * Kept open for the object's lifetime and queried by subject index for the book background
     * drawable.
     */
    private val subjectBgResIds =
        resources.obtainTypedArray(R.array.study_task_subject_book_bg)

    /**
     * Index 0 is the "undone" label and index 1 is the "done" label, matching the filter values
     * below.
     */
    private val studyTaskCompletes =
        resources.getStringArray(R.array.study_task_complete)

    private val studyTaskSubjectHeaderName = resources.getString(R.string.course)

    private val studyTaskTypeHeaderName = resources.getString(R.string.study_task_type)

    private val studyTaskCompleteHeaderName = resources.getString(R.string.study_task_progress)

    private val studyTaskQueryHeaderName = resources.getString(R.string.study_task_query)


    /**
     * Maps each task in the wrapper in order; a null task list gives an empty list.
     */
    fun transform(taskWrapData: TaskWrapData): List<StudyTaskVO> {
        val list = arrayListOf<StudyTaskVO>()
        taskWrapData.taskList?.forEach {
            val taskVO = StudyTaskVO()
            taskVO.apply {
                this.taskId = it.taskId
                // A null name keeps the view object's default name.
                this.taskName = it.taskName ?: taskName
                this.createTime = it.createTime
                this.enNum = it.enNum
                this.fileNum = it.fileNum
                this.videoNum = it.videoNum
                this.voiceNum = it.voiceNum
                this.photoNum = it.photoNum
                this.materialNum = it.materialNum
                this.questionNum = it.questionNum
                this.learningNum = it.learningNum
                this.parentId = it.parentId
                this.taskDifficulty = it.taskDifficulty
                this.materialCompleteNum = it.materialCompleteNum
                this.finishExercises = it.finishExercises
                this.paper = it.paper
                this.closeTaskTime = it.closeTaskTime
                this.hasAiQuestion = it.hasAiQuestion
                this.teacherId = it.publisher ?: ""
                this.subjectCode = it.subjectCode ?: ""
                this.timeout = it.timeout
                this.timeLimited = it.timelimited
                this.unsolvedProblemNum = it.unsolvedProblemNum
                // The label is only ever switched on here, never off, so a task with no unsolved
                // problems keeps the view object's default.
                if (it.unsolvedProblemNum > 0) {
                    showQueryLabel = true
                }
            }

            // Out-of-range types fall back to the "others" label and the primary color. With 7
            // names, type 3 gives typeNames[3], while type -1 or 9 gives "others".
            taskVO.type = StudyTaskVO.Type(
                type = it.taskType,
                name = if (typeNames.size > it.taskType && it.taskType >= 0) {
                    typeNames[it.taskType]
                } else {
                    resources.getString(R.string.others)
                },
                colorRes = if (typeColors.size > it.taskType && it.taskType >= 0) {
                    typeColors[it.taskType]
                } else {
                    R.color.primary
                }
            )

            // Derived from the fields copied in the apply block, so it must run after that block.
            taskVO.exercisesStatus = taskVO.refreshExercisesStatus()

            // Only task types 1 and 2 allow queries.
            if (arrayListOf(1, 2).contains(it.taskType)) {
                taskVO.supportQuery = true
            }

            // A missing subject code falls back to the first subject's code for the subject entry,
            // while the view object's own subjectCode above stays "".
            val subjectCode = it.subjectCode ?: SubjectHelper.getSubject(0).subjectCode
            val subjectIndex = SubjectHelper.getIndex(subjectCode)
            taskVO.subject = StudyTaskVO.Subject(
                name = it.subjectName ?: "",
                code = subjectCode,
                index = subjectIndex,
                resBookBg = if (subjectIndex > subjectBgResIds.length() - 1) {
                    R.drawable.bg_book_other
                } else {
                    // 0 means the resource was not found
                    subjectBgResIds.getResourceId(subjectIndex, 0)
                }
            )

            list.add(taskVO)
        }
        return list
    }



    /**
     * Builds one flat list in four groups: 0 subject, 1 completion, 2 type, 3 query. Each group
     * begins with a header entry that has a name but no value, followed by its options.
     */
    fun transformToFilterVO(taskFilter: TaskFilter): List<StudyTaskFilterVO> {
        val list = arrayListOf<StudyTaskFilterVO>()

        list.add(StudyTaskFilterVO(name = studyTaskSubjectHeaderName, group = 0))

        taskFilter.subjects?.forEach {
            list.add(
                StudyTaskFilterVO(
                    name = it.text ?: "",
                    value = it.value ?: "",
                    group = 0
                )
            )
        }

        list.add(StudyTaskFilterVO(name = studyTaskCompleteHeaderName, group = 1))
        list.add(
            StudyTaskFilterVO(
                name = studyTaskCompletes[0],
                value = VALUE_COMPLETE_UNDONE,
                group = 1
            )
        )
        list.add(
            StudyTaskFilterVO(
                name = studyTaskCompletes[1],
                value = VALUE_COMPLETE_DONE,
                group = 1
            )
        )

        list.add(StudyTaskFilterVO(name = studyTaskTypeHeaderName, group = 2))
        // Type options appear in the order before-class, in-class, after-class, then smart review.
        // The in-class option takes the name of type 3 but sends the combined value.
        list.add(
            StudyTaskFilterVO(
                name = typeNames[1],
                value = VALUE_TYPE_BEFORE_CLASS,
                group = 2
            )
        )
        list.add(
            StudyTaskFilterVO(
                name = typeNames[3],
                value = VALUE_TYPE_IN_CLASS,
                group = 2
            )
        )
        list.add(
            StudyTaskFilterVO(
                name = typeNames[2],
                value = VALUE_TYPE_AFTER_CLASS,
                group = 2
            )
        )
        list.add(
            StudyTaskFilterVO(
                name = typeNames[6],
                value = VALUE_SMART_REVIEW,
                group = 2
            )
        )

        list.add(StudyTaskFilterVO(name = studyTaskQueryHeaderName, group = 3))
        list.add(
            StudyTaskFilterVO(
                name = queryNames[0],
                value = VALUE_TYPE_QUERY_UNSOLVED,
                group = 3
            )
        )
        list.add(
            StudyTaskFilterVO(
                name = queryNames[1],
                value = VALUE_TYPE_QUERY_SOLVED,
                group = 3
            )
        )

        return list
    }

    /**
     * Throws if the task id or name is null; otherwise it always returns a non-null view object.
     */
    fun transform(taskDetail: TaskDetail): StudyTaskVO? {
        val taskVO = StudyTaskVO()

        taskVO.apply {
            this.taskId = taskDetail.taskId!!
            this.taskName = taskDetail.taskName!!
            this.completeNum = taskDetail.completeNum
            this.correctRate = taskDetail.correctRate
            this.questionTime = taskDetail.questionTime
            this.exercisesStatus = taskDetail.exercisesStatus
            // A null claim or target keeps the view object's existing default.
            this.learningClaim = taskDetail.learningClaim ?: this.learningClaim
            this.learningNum = taskDetail.learningNum
            this.learningTarget = taskDetail.learningTarget ?: this.learningTarget
            this.materialCompleteNum = taskDetail.materialCompleteNum
            this.materialNum = taskDetail.materialNum
            this.questionNum = taskDetail.questionNum
            this.enNum = taskDetail.enNum
            this.taskTime = taskDetail.taskTime
            // Finished only when the exercise status is exactly 2.
            this.finishExercises = taskDetail.exercisesStatus == 2
            // Writes into the subject object already held by the view object rather than creating
            // a new Subject.
            this.subject.code = taskDetail.subjectCode ?: SubjectHelper.getSubject(0).subjectCode
            this.paper = taskDetail.paper
            this.closeTaskTime = taskDetail.closeTaskTime
            this.hasPaperImage = !taskDetail.paperImages.isNullOrEmpty()
            this.choiceQuestionNum = taskDetail.questionType?.choice ?: 0
            this.explainQuestionNum = taskDetail.questionType?.explain ?: 0
            this.fillBlankQuestionNum = taskDetail.questionType?.fillblank ?: 0
            this.parentId = taskDetail.parentId ?: ""
            this.taskScore = taskDetail.taskScore ?: 0f
            this.myScore = taskDetail.myScore ?: 0f
            this.teacherId = taskDetail.publisher ?: ""
            this.subjectCode = taskDetail.subjectCode ?: ""
            this.timeout = taskDetail.timeout
            this.timeLimited = taskDetail.timelimitedTask
            // A score is shown only when the task has a positive total score.
            if (taskScore > 0) {
                showScore = true
            }
            unsolvedProblemNum = taskDetail.questionType?.problemCount?.unSolved ?: 0
            solvedProblemNum = taskDetail.questionType?.problemCount?.resolved ?: 0
            if (unsolvedProblemNum > 0) {
                showQueryLabel = true
            }
            if (arrayListOf(1, 2).contains(taskDetail.taskType)) {
                supportQuery = true
            }
        }

        taskVO.type = StudyTaskVO.Type(
            type = taskDetail.taskType,
            name = if (typeNames.size > taskDetail.taskType && taskDetail.taskType >= 0) {
                typeNames[taskDetail.taskType]
            } else {
                resources.getString(R.string.others)
            },
            colorRes = if (typeColors.size > taskDetail.taskType && taskDetail.taskType >= 0) {
                typeColors[taskDetail.taskType]
            } else {
                R.color.primary
            })

        // English items are added before materials, then everything is sorted by ascending order.
        // Because the sort is stable, items with equal order keep English items ahead of
        // materials.
        taskVO.materials.clear()
        taskDetail.ens?.forEach { taskVO.materials.add(buildAssert(it)) }
        taskDetail.materials?.forEach { taskVO.materials.add(buildAssert(it)) }
        taskVO.materials.sortWith { o1, o2 -> o1.order - o2.order }
        return taskVO
    }

    /**
     * A null task id becomes "".
     */
    fun transform(task: TaskSummaryModel): TaskSummaryVO {
        val taskVO = TaskSummaryVO()
        taskVO.unsolvedProblemNum = task.unsolvedProblemNum
        taskVO.taskId = task.taskId ?: ""
        return taskVO
    }

    /**
     * Appends the extension unless it is blank or the name already ends with it. For example,
     * "notes" with "pdf" becomes "notes.pdf", while "notes.pdf" stays as it is. The check is
     * case-sensitive.
     */
    private fun buildAssert(it: TaskDetail.Bean): StudyTaskVO.Assert {
        val name = it.name
        val fullName = if (it.ext.isNullOrBlank() || name.endsWith(".${it.ext}")) {
            name
        } else {
            name + ".${it.ext}"
        }
        val asset = StudyTaskVO.Assert(it.link, fullName, it.type, it.order, it.uid)
        asset.resId = it.resId ?: ""
        asset.unsolvedProblemNum = it.problemCount?.unSolved ?: 0
        asset.solvedProblemNum = it.problemCount?.resolved ?: 0
        asset.courseWareId = it.coursewareId ?: ""
        if (asset.unsolvedProblemNum > 0) {
            asset.showQueryLabel = true
        }
        return asset
    }

    /**
     * Reads only the first query model, and only when a current user id is present; otherwise it
     * returns an empty QuestionVO.
     */
    fun transform(it: List<QueryModel>?): QuestionVO {
        val uid = UserRepository.getCurrentUserId()
        val questionVO = QuestionVO()

        val teacherDesc = resources.getString(R.string.teacher)

        if (!it.isNullOrEmpty() && !uid.isNullOrBlank()) {
            val queryModel = it.first()

            // Throws if the first query has no target id.
            questionVO.targetId = queryModel.targetId!!

            // Picks the current user's own comment from the thread; all the following fields come
            // from it.
            val myQuery = queryModel.comments?.find {
                it.user?.userId == uid
            }

            questionVO.uid = myQuery?.uid ?: ""
            // Solved means the user's comment has status 1.
            questionVO.solved = myQuery != null && myQuery.status == 1
            questionVO.commented = myQuery != null
            questionVO.myQuery = myQuery?.content
            myQuery?.let { questionVO.queryTime = SystemUtil.getDayTime(it.createTime) }
            // Starts with the comment's update time; it is replaced below by the reply's creation
            // time if a reply exists.
            myQuery?.let { questionVO.teacherCommentTime = SystemUtil.getDayTime(it.updateTime) }

            myQuery?.let { questionVO.promotedByTeacher = it.praiseCount > 0 }

            // The first child comment is treated as the teacher's reply. The teacher label string
            // is removed from the reply author's real name before display.
            myQuery?.children?.firstOrNull()?.apply {
                questionVO.teacherFeedBack = true
                questionVO.teacherName = user?.realName ?: ""
                questionVO.teacherName = questionVO.teacherName.replace(teacherDesc, "")

                questionVO.teacherAvatar = user?.photoUrl ?: ""

                questionVO.teacherRemark = this.content ?: ""
                questionVO.teacherCommentTime = SystemUtil.getDayTime(createTime)
            }
        }

        return questionVO
    }

    /**
     * Copies the task ids and the time-limit value unchanged.
     */
    fun transform(task: LimitedTask): LimitedTaskVO {
        val taskVO = LimitedTaskVO()
        taskVO.apply {
            this.taskIds = task.taskIds
            this.timelimited = task.timelimited
        }
        return taskVO
    }
}
