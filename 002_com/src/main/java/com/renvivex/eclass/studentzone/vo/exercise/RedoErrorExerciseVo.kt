/*
 * Pairs a question's display data with its redo report and a redone flag; the default instance
 * serves as an empty padding item.
 */
package com.renvivex.eclass.studentzone.vo.exercise

class RedoErrorExerciseVo {

    var hasRedo: Boolean = false
    var exerciseVo = ExamQuestionVO()
    var redoExerciseVo = RedoExerciseReportDetailVO()

    class RedoExerciseReportDetailVO(
        var detailVo: ExerciseReportDetailVO = ExerciseReportDetailVO(),
        var grasped: Boolean = false,
        var firstAnswer: List<String> = emptyList(),
        var redoAnswer: List<String> = emptyList()
    )
}
