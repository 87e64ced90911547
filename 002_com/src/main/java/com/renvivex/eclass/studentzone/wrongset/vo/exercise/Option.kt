/*
 * Pairs a question option's id with its display text.
 */
package com.renvivex.eclass.studentzone.wrongset.vo.exercise

data class Option(
        var id: String,
        val option: String
)
