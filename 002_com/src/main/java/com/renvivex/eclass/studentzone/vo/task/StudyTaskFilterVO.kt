package com.renvivex.eclass.studentzone.vo.task

data class StudyTaskFilterVO(val name: String = "",
                             val value: String? = null,
                             val group: Int = -1,
                             var selected: Boolean = false) {

    /**
     * A null value marks a group header rather than a selectable option.
     */
    fun isHeader() = value == null

    /**
     * Compares only name and value, ignoring group and selection state.
     */
    fun sameAs(other: StudyTaskFilterVO) = this.name == other.name && this.value == other.value

    companion object {
        const val GROUP_SUBJECT = 0
        const val GROUP_COMPLETE = 1
        const val GROUP_TYPE = 2
        const val GROUP_QUERY = 3
    }
}
