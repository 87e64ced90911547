/*
 * Holds a mutable list of QueryVO entries under params, which starts empty.
 */
package com.renvivex.eclass.studentzone.exercise.vo.task

class QueryQuestionVO {
    val params = ArrayList<QueryVO>()
}
