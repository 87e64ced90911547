/*
 * One selectable entry in a filter list, tagged with the subject or type group; an entry with a
 * null value is that group's header.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone.collection

data class CollectionResFilterVO(
    val name: String = "",
    val value: String? = null,
    val group: Int = -1,
    var selected: Boolean = false
) {

    val isHeader: Boolean
        get() = value == null

    /**
     * Compares only name and value and ignores group and selected, unlike the generated equals.
     */
    fun sameAs(other: CollectionResFilterVO): Boolean {
        return name == other.name && value == other.value
    }

    companion object {
        const val GROUP_SUBJECT = 1
        const val GROUP_TYPE = 2
    }
}
