/*
 * Holds the details of one study task: its type, subject, lists of teaching and learning assets,
 * counts, statuses, scores and reward flags. Every field is mutable and has a default, so an
 * instance can be built empty and filled in later. Nested classes describe the assets, the task
 * type and the subject. loadTaskStatus turns completeRate into one of the companion's task-status
 * codes.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

/**
 * 闯关任务详情
 */
data class StudyTaskVO(

    var type: Type = Type(), //任务类型

    var subject: Subject = Subject(),//学科

    var ens: ArrayList<Assert> = arrayListOf(),

    var materials: ArrayList<Assert> = arrayListOf(),//学习资料

    var correctRate: Int = 0,//正确率

    var questionTime: Int = 0,//题目检讨秒数

    var materialTime: Int = 0, //素材学习秒数

    var taskId: String = "0",

    var taskName: String = "",

    var createTime: Long = 0L,

    var taskTime: Int = 0,//任务学习时间

    var fileNum: Int = 0,//任务资料总数

    var videoNum: Int = 0,//视频总数

    var voiceNum: Int = 0,//音频总数

    var photoNum: Int = 0, //图片总数

    var enNum: Int = 0, //电子教案总数

    var materialNum: Int = 0, //素材总数

    var questionNum: Int = 0, //资料列表题目总数

    var learningNum: Int = 0,//学情点个数

    var materialCompleteNum: Int = 0,

    var finishExercises: Boolean = false,//是否完成做题与检讨

    var completeNum: Int = 0, //完成任务数

    var taskStatus: Int = 0,//任务状态: 0未完成，1进行中，2已完成

    var exercisesStatus: Int = 0,//做题检讨状态0表示没完成，1表示正在进行，2表示已完成

    var learningClaim: String = "",//学习目标

    var learningTarget: String = "",//学情诊断

    var parentId: String = "",

    var taskDifficulty: Int = 0,//任务难度(普，中，难)

    var paper: Boolean = false,//任务是否是单任务

    var hasPaperImage: Boolean = false,//是否包括图片试卷

    var choiceQuestionNum: Int = 0,//选择题数量

    var explainQuestionNum: Int = 0,//解答题题数量

    var fillBlankQuestionNum: Int = 0,//填空题数量

    var closeTaskTime: Long = 0L,//闭环任务关闭时间

    var hasAiQuestion: Boolean = false,//是否包含智能出题

    var unsolvedExamNum: Int = 0,//未解决日常检测数量

    var solvedExamNum: Int = 0,//已解决日常检测数量

    var totalUnSolvedNum: Int = 0,//未解决检测总数

    var showQueryLabel: Boolean = false,//是否展示“查看”标签

    var supportQuery: Boolean = false,//是否支持查看问题

    var taskScore: Float = 0F,

    var highestScore: Float = 0F,

    var highestCorrectRate: Float = 0F,

    var myScore: Float = 0F,

    var showScore: Boolean = false,

    var teacherId: String = "",

    var subjectCode: String = "",

    var timeout: Int = 0,

    var timeLimited: Boolean = false,

    var isPraised: Boolean = false,

    var newUpdate: Boolean = false,  //是否有任务内容更新

    var recommendCount: Int = 0,

    var likeCount: Int = 0,

    var teacherName: String = "",

    var taskCreateTime: Long = 0L,

    var praiseRecord: Int = 0, //奖励记录类型

    var studentPraise: Int = 0, //积分是老师发放，还是学生完成奖励

    var assistantTask: Boolean = false, //是否学习任务，还是伴学任务

    var completeRate: Float = 0F  //任务完成率

) {

    // Declared in the class body rather than the constructor, so this field and recommendIndex are
    // left out of the data-class equals, hashCode, copy and toString.
    var formatTaskTime: String = ""

    var recommendIndex: List<Int> = listOf()

    // Works only from completeRate, not from the stored taskStatus, and compares floats exactly.
    // 0F gives TASK_STATUS_UNDONE and 100F gives TASK_STATUS_DONE. Any other value gives
    // TASK_STATUS_ING, including 99.9F, negative values and values above 100.
    fun loadTaskStatus(): Int {
        return when (completeRate) {
            0F -> TASK_STATUS_UNDONE
            100F -> TASK_STATUS_DONE
            else -> TASK_STATUS_ING
        }
    }

    /**
     * 素材信息
     */
    data class Assert(
        var link: String,
        var name: String,
        var type: Int = 0,
        var order: Int = 0,
        var uid: String = "",
        var unsolvedProblemNum: Int = 0,// 未解决问题数量
        var solvedProblemNum: Int = 0,// 已解决问题数量
        var showQueryLabel: Boolean = false,// 是否展示“查看”标签
        var courseWareId: String = "",
        var readTime: Int = 0
    ) {
        /**
         * These body properties are not compared by equals and are not carried over by copy, so
         * they must be set again on a copied Assert.
         */
        var resId: String = ""
        var subjectCode: String = ""
        // 读取一次后自动复位为 false
        var openQuery: Boolean = false
            get() {
                // When the flag is true, the first read returns true and clears it, and any later
                // read returns false. A caller should read it once and keep the result rather than
                // test it twice.
                if (field) {
                    field = false
                    return true
                }
                return field
            }
    }

    data class Type(
        var id: Int = 0,
        var name: String = "",
        var color: Int = 0
    )

    // The id defaults to -1, while the other fields default to empty or zero.
    data class Subject(
        var name: String = "",
        var code: String = "",
        var id: Int = -1,
        var bgResId: Int = 0
    )

    companion object {
        // 任务状态
        const val TASK_STATUS_UNDONE = 0   // 未完成
        /**
         * Uses the same 0/1/2 scale as the taskStatus field; the exercise-status codes below use
         * that scale too.
         */
        const val TASK_STATUS_ING = 1// 进行中
        const val TASK_STATUS_DONE = 2// 已完成

        // 检讨状态
        const val EXERCISES_STATUS_UNDONE = 0   // 未完成
        const val EXERCISES_STATUS_ING = 1// 进行中
        const val EXERCISES_STATUS_DONE = 2// 已完成

        /**
         * The task-type codes are plain Ints numbered from 1 to 8.
         */
        const val TASK_TYPE_BEFORE_CLASS = 1
        const val TASK_TYPE_AFTER_CLASS = 2
        const val TASK_TYPE_IN_CLASS = 3
        const val TASK_TYPE_TEST = 4
        const val TASK_TYPE_RACE = 5
        const val TASK_TYPE_REVIEW = 6
        const val TASK_TYPE_COOPERATION = 7

        const val TASK_TYPE_CONSOLIDATE = 8
    }

}
