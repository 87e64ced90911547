package com.renvivex.eclass.studentzone.exercise.vo.exercise

/**
 * Pairs option text with a mutable id. Data-class equality compares both fields.
 */
data class Option(
    var id: String,
    val option: String
)
