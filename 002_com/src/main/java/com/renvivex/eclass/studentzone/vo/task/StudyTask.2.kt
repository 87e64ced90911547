package com.renvivex.eclass.studentzone.vo.task

/**
 * Joins selected values with commas; yields an empty string when none are selected.
 */
fun List<StudyTask.Filter.Item>.selectedItems(): String {
    return filter { it.selected }.joinToString(",") { it.value }
}
