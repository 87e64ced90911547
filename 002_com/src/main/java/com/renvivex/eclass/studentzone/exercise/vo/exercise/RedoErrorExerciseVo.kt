/*
 * Pairs a question's display data with its report data and redo state. Every property has a
 * default, so a no-argument instance serves as the blank padding item in the redo list.
 */
package com.renvivex.eclass.studentzone.exercise.vo.exercise

/**
 * 重做错题界面需要使用的数据Vo
 */
class RedoErrorExerciseVo {
    class RedoExerciseReportDetailVO(
            var detailVo: ExerciseReportDetailVO = ExerciseReportDetailVO(),
            var grasped: Boolean = false,
            var firstAnswer: List<String> = emptyList(),
            var redoAnswer: List<String> = emptyList()
    )
    
    var hasRedo: Boolean = false
    var exerciseVo: ExamQuestionVO = ExamQuestionVO()
    var redoExerciseVo: RedoExerciseReportDetailVO = RedoExerciseReportDetailVO()
}
