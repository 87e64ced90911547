/*
 * Holds a grade's integer id and name with its list of EditionBean entries; the list itself stays
 * mutable.
 */
package com.lorvora.xizhi_wrongquestion.common.beans

data class GradeBean(
    val id: Int,
    val editions: ArrayList<EditionBean>,
    val name: String
)
