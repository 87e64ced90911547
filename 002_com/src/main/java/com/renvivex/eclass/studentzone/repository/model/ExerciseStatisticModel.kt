/*
 * Mirrors ExerciseStatistic's categories with nullable string lists; every field, knowledge ones
 * included, starts null.
 */
package com.renvivex.eclass.studentzone.repository.model

class ExerciseStatisticModel {
    var right: List<String?>? = null
    var wrong: List<String?>? = null
    var unCorrect: List<String?>? = null
    var total: List<String?>? = null
    var knowledge: String? = null
    var knowledgeId: String? = null
}
