/*
 * Links an original question to its redo report and whether a redo happened.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.exercise

class RedoErrorExerciseVo {
    var hasRedo = false
    var exerciseVo: ExamQuestionVO = ExamQuestionVO()       // 原始题
    var redoExerciseVo: RedoExerciseReportDetailVO = RedoExerciseReportDetailVO()  // 重做答案

    /**
     * A nested class, not inner, so it keeps no link to an outer instance.
     */
    class RedoExerciseReportDetailVO(
            var detailVo: ExerciseReportDetailVO = ExerciseReportDetailVO(),
            var grasped: Boolean = false,
            var firstAnswer: List<String> = emptyList(),    // 第一次作答答案
            var redoAnswer: List<String> = emptyList()      // 重做答案
    )

}
