package com.renvivex.eclass.studentzone.studytask.vo.task

data class StudyTaskFilterVO(val name: String = "", val value: String? = null, val group: Int = -1, var selected: Boolean = false) {

    /**
     * A null value marks a group header rather than a selectable option.
     */
    val isHeader: Boolean
        get() = value == null

    /**
     * Unlike data-class equals, this ignores group and selected.
     */
    fun sameAs(other: StudyTaskFilterVO): Boolean = name == other.name && value == other.value

    companion object {

        const val GROUP_SUBJECT = 0
        const val GROUP_COMPLETE = 1
        const val GROUP_TYPE = 2
        const val GROUP_QUERY = 3
    }

}
