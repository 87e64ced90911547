/*
 * Mutable model of one task summary whose field names match the sample keys in its comment. The
 * fields start as null, zero or false until they are filled. The nested class carries the task's
 * class details.
 */
package com.renvivex.eclass.studentzone.repository.model

class TaskSummaryModel {
    /**
     * taskId : 1
     * taskName : 课后作业
     * groupId : 2
     * groupPlanId : 4
     * taskDifficulty : 1
     * taskDetailId : 3
     * taskType : 1
     * completeNum : 0
     * avgReadNum : 1
     * readNum : 1
     * studentNum : 1
     * avgStudyTime : 2345
     * avgCorrectnessRate : 24
     * publisher : 42009
     * publishTime : null
     * subjectCode :
     * subjectName : 语文
     * bookId : ID1
     * bookName : 一年级
     * taskClaim : 要安静完成
     * createTime : 1613978836000
     * updateTime : 1613978836000
     * parentId :
     * exercisesStatus : 1
     * finishExercisesNum : 3
     */
    var taskId: String? = null
    var taskName: String? = null
    var groupId: String? = null
    var groupPlanId: String? = null
    /**
     * This is typed Any? although the sample shows a number, so readers must check its runtime
     * type before using it.
     */
    var taskDifficulty: Any? = null
    var taskDetailId: String? = null
    var taskType = 0
    var completeNum = 0
    var avgReadNum = 0
    var readNum = 0
    var studentNum = 0
    var avgStudyTime = 0
    var avgCorrectnessRate = 0
    var publisher: String? = null
    /**
     * The sample shows null here. A non-null value has no fixed type, so it needs a type check
     * like taskDifficulty.
     */
    var publishTime: Any? = null
    var subjectCode: String? = null
    var subjectName: String? = null
    var bookId: String? = null
    var bookName: String? = null
    var taskClaim: String? = null
    /**
     * These timestamps are Long because the sample value 1613978836000 exceeds the Int maximum of
     * 2147483647 and would overflow an Int.
     */
    var createTime: Long = 0
    var updateTime: Long = 0
    /**
     * This field is absent from the sample above, so it stays 0 unless something sets it.
     */
    var closeTaskTime: Long = 0
    var parentId: String? = null
    var exercisesStatus = 0
    var finishExercisesNum = 0
    var chapterId: String? = null
    var learningNum = 0
    var materialNum = 0
    var fileNum = 0
    var videoNum = 0
    var voiceNum = 0
    /**
     * The Boolean? flags default to false but can hold null, so a test such as quartzTask == true
     * treats null as false.
     */
    var quartzTask: Boolean? = false
    var photoNum: Int = 0
    var enNum: Int = 0
    var materialComplateNum = 0
    var hasAiQuestion = false
    var questionNum = 0
    var unsolvedProblemNum: Int = 0
    var pendingCorrect: Boolean? = false
    var paper: Boolean? = false
    var classInfo: ClassInfoBean? = null
    var exhibitAnswer: Boolean? = false
    var customize: Boolean? = false
    var publish: Boolean? = false
    var filed: Boolean? = false
    var finishExercises: Boolean? = false

    /**
     * Class descriptor with an id, a name and two ints, grade and clazz; the sample shows 6 for
     * both.
     */
    class ClassInfoBean {
        /**
         * id : 2
         * name : 六班
         * grade : 6
         * clazz : 6
         */
        var id: String? = null
        var name: String? = null
        var grade = 0
        var clazz = 0
    }
}
