/*
 * Joins the values of selected filter items into one comma-separated string.
 */
@file:JvmName("StudyTaskKt")

package com.renvivex.eclass.studentzone.myzone.vo.task

/**
 * Unselected items are skipped, and the values keep their list order.
 */
fun List<StudyTask.Filter.Item>.selectedItems(): String {
    return filter { it.selected }.joinToString(",") { it.value }
}
