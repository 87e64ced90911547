package com.renvivex.eclass.studentzone.studytask.vo.task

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

fun List<StudyTaskFilterVO>.isNone(): Boolean {
    return !any { it.group == 0 && it.value != null }
}

private fun List<StudyTaskFilterVO>.selectedItems(group: Int): String {
    return filter { it.group == group && it.value != null && it.selected }
        .joinToString(",") { it.value ?: "" }
}
