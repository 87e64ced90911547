/*
 * Holds exercise statistics for one knowledge entry: right, wrong, unCorrect and total each pair a
 * nullable integer list with an initially empty string list.
 */
package com.renvivex.eclass.studentzone.repository.model

class ExerciseStatistic {
    var right: List<Int?>? = null
    var originRight: List<String> = ArrayList()

    var wrong: List<Int?>? = null
    var originWrong: List<String> = ArrayList()

    var unCorrect: List<Int?>? = null
    var originUnCorrect: List<String> = ArrayList()

    var total: List<Int?>? = null
    var originTotal: List<String> = ArrayList()

    var knowledge: String = ""
    var knowledgeId: String = ""
}
