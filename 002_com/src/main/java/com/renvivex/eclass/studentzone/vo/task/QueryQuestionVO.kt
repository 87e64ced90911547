/*
 * Wraps a growable list of QueryVO entries; the list reference itself never changes.
 */
package com.renvivex.eclass.studentzone.vo.task

class QueryQuestionVO {
    val params = arrayListOf<QueryVO>()
}
