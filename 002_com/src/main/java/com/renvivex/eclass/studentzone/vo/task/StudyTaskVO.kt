/*
 * Holds one study task's data (type, subject, attached items, counts, scores and limits) and
 * derives a progress percentage and a 0/1/2 completion status from those counts.
 * refreshExercisesStatus builds on getProgress, except for a few type ids where only
 * finishExercises matters, so the counts and flags must be set before either is called.
 */
package com.renvivex.eclass.studentzone.vo.task

data class StudyTaskVO (
    var type: Type = Type(),
    var subject: Subject = Subject(),
    var ens: ArrayList<Assert> = arrayListOf(),
    var materials:  ArrayList<Assert> = arrayListOf(),
    var correctRate: Int = 0,
    var questionTime: Int = 0,
    var taskId: String = "0",
    var taskName: String = "",
    var createTime: Long = 0L,
    var taskTime: Int = 0,
    var fileNum: Int = 0,
    var videoNum: Int = 0,
    var voiceNum: Int = 0,
    var photoNum: Int = 0,
    var enNum: Int = 0,
    var materialNum: Int = 0,
    var questionNum: Int = 0,
    var learningNum: Int = 0,
    var materialCompleteNum: Int = 0,
    var finishExercises: Boolean = false,
    var completeNum: Int = 0,
    // 任务完成状态，
    var exercisesStatus: Int = 0,
    var learningClaim: String = "",
    var learningTarget: String = "",
    var parentId: String = "",
    var taskDifficulty: Int = 0,
    var paper: Boolean = false,
    var hasPaperImage:  Boolean= false,
    var choiceQuestionNum: Int = 0,
    var explainQuestionNum: Int = 0,
    var fillBlankQuestionNum: Int = 0,
    var closeTaskTime: Long = 0,

    var hasAiQuestion: Boolean = false,

    var unsolvedProblemNum: Int = 0,
    var solvedProblemNum: Int = 0,
    var showQueryLabel: Boolean = false,
    var supportQuery: Boolean = false,
    var taskScore: Float = 0f,
    var myScore: Float = 0f,
    var showScore: Boolean = false,

    var teacherId:String = "",
    var subjectCode:String = "",
    var timeout:Int = 0,
    var timeLimited:Boolean = false,
) {


    data class Type (
        var id: Int = 0,
        var name: String = "",
        var color: Int = 0,
    )


    data class Subject (
        var name: String = "",
        var code: String = "",
        var id: Int = -1,
        var bgResId: Int = 0,
    )

    data class Assert (
        var link: String,
        // 文件名
        var name: String,
        var type: Int = 0,
        var order: Int = 0,
        var uid: String = "",


        var unsolvedProblemNum: Int = 0,
        var solvedProblemNum: Int = 0,
        var showQueryLabel: Boolean = false,
        var courseWareId: String = "",
    ) {
        /**
         * Declared in the class body rather than the constructor, so resId and subjectCode are
         * left out of the generated equals, hashCode, copy and toString.
         */
        var resId:String = ""
        var subjectCode:String = ""
    }

    // Yields 0, 1 or 2. For type ids 4, 5 and 7 only finishExercises decides, giving 2 or 0.
    // Otherwise progress 0 gives 0, 100 gives 2 and anything between gives 1.
    fun refreshExercisesStatus(): Int {
        return if (type.id == 4 || type.id == 5 || type.id == 7) {
            if (finishExercises) {
                2
            } else {
                0
            }
        } else {
            when (getProgress()) {
                0 -> {
                    0
                }

                100 -> {
                    2
                }

                else -> {
                    1
                }
            }
        }
    }

    // Example: type 2, materialNum 4, materialCompleteNum 2, questionNum above 0 and
    // finishExercises true gives 0.5 × 50 + 50 = 75. Any other type with the same values gives 0.5
    // × 80 + 20 = 60. toInt truncates fractions.
    fun getProgress(): Int {
        // 资料进度占比：类型2占50%，其余占80%，剩余部分由练习完成情况决定
        val average = if (type.id == 2) 50F else 80F
        // With no materials the result is only 0 or 100, and this branch also keeps materialNum
        // out of the divisor.
        return if (materialNum == 0) {
            when (finishExercises) {
                true -> 100
                false -> 0
            }
        } else {
            // With no questions, progress is the plain share of materials completed, and
            // finishExercises is ignored.
            if (questionNum == 0) {
                (materialCompleteNum.toFloat() / materialNum.toFloat() * 100).toInt()
            } else
                ((materialCompleteNum.toFloat() / materialNum.toFloat()) * average + (if (finishExercises) 100F - average else 0F)).toInt()
        }
    }

}
