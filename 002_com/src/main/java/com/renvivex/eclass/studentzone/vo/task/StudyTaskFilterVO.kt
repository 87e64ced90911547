/*
 * Models a grouped filter list in which an entry with a null value is a group header and the
 * others are selectable options. The extension functions pick one group's options and join the
 * selected values with commas.
 */
package com.renvivex.eclass.studentzone.vo.task

data class StudyTaskFilterVO(val name: String = "",
                             val value: String? = null,
                             val group: Int = -1,
                             var selected: Boolean = false) {

    fun isHeader() = value == null

    /**
     * Ignores group and selected, so equal name and value in different groups still match.
     */
    fun sameAs(other: StudyTaskFilterVO) = this.name == other.name && this.value == other.value

    companion object {
        const val GROUP_SUBJECT = 0
        const val GROUP_COMPLETE = 1
        const val GROUP_TYPE = 2
        const val GROUP_QUERY = 3
    }
}

/**
 * The numbers match the GROUP_ constants: 2 is type, 0 subject, 1 complete and 3 query.
 */
fun List<StudyTaskFilterVO>.selectedTypes(): String = selectedItems(2)
fun List<StudyTaskFilterVO>.selectedSubjects(): String = selectedItems(0)
fun List<StudyTaskFilterVO>.selectedCompletes(): String = selectedItems(1)
fun List<StudyTaskFilterVO>.selectedQueryStatus(): String? = selectedItems(3)


fun List<StudyTaskFilterVO>.isNone(): Boolean {
    // True when group 0 has no option entries at all, whatever is selected.
    val isNoneHomeworkDate = none { it.group == 0 && it.value != null }
    return isNoneHomeworkDate
}

private fun List<StudyTaskFilterVO>.selectedItems(group: Int): String {
    // Works on a copy; when no option is selected the result is an empty string.
    return ArrayList(this).filter { it.group == group && it.value != null && it.selected }.joinToString(",") { it.value.orEmpty() }
}


// Value of the first selected item, or null when nothing or everything in the group is selected
private fun List<StudyTaskFilterVO>.selectedValue(group: Int): Int? {
    val selectedFilter = ArrayList(this).filter { it.group == group && it.value != null && it.selected }
    return selectedFilter.takeIf {
        val isSubjectListNotEmpty = it.isNotEmpty()
        // With 2 of 3 options selected, the first one's value is returned; with 3 of 3, the result
        // is null.
        val isOneTerm = it.size == ArrayList(this).filter { item -> item.group == group && item.value != null }.size
        isSubjectListNotEmpty && !isOneTerm
    }?.let { it.first().value?.toInt() }
}
