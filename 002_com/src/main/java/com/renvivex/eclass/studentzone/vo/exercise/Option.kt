/*
 * Pairs a mutable id with fixed option text; equality compares both.
 */
package com.renvivex.eclass.studentzone.vo.exercise

data class Option(var id: String, val option: String)
