/*
 * Filter options are grouped by number, and a null value marks a group header. The list extensions
 * join the selected values of one group into a comma-separated string.
 */
package com.renvivex.eclass.studentzone.studytask.vo.task

data class StudyTaskFilterVO(val name: String = "", val value: String? = null, val group: Int = -1, var selected: Boolean = false) {

    val isHeader: Boolean
        get() = value == null

    /**
     * Ignores group and selected, so entries with equal name and value match even across groups.
     */
    fun sameAs(other: StudyTaskFilterVO): Boolean = name == other.name && value == other.value

    companion object {

        const val GROUP_SUBJECT = 0
        const val GROUP_COMPLETE = 1
        const val GROUP_TYPE = 2
        const val GROUP_QUERY = 3
    }

}

/**
 * Passes 2, the same value as GROUP_TYPE.
 */
fun List<StudyTaskFilterVO>.selectedTypes(): String {
    return selectedItems(2)
}

fun List<StudyTaskFilterVO>.selectedSubjects(): String {
    return selectedItems(0)
}

fun List<StudyTaskFilterVO>.selectedCompletes(): String {
    return selectedItems(1)
}

fun List<StudyTaskFilterVO>.selectedQueryStatus(): String {
    return selectedItems(3)
}

/**
 * True when group 0 has no non-header entry, whether or not any entry is selected.
 */
fun List<StudyTaskFilterVO>.isNone(): Boolean {
    return !any { it.group == 0 && it.value != null }
}

/**
 * Headers and unselected entries drop out. Selected values a and b give "a,b", and no selection
 * gives an empty string.
 */
private fun List<StudyTaskFilterVO>.selectedItems(group: Int): String {
    return filter { it.group == group && it.value != null && it.selected }
        .joinToString(",") { it.value ?: "" }
}
