/*
 * Builds a list of text/value filter entries for a collection request; each add method appends one
 * entry only when its input passes its check.
 */
package com.renvivex.eclass.studentzone.vo.zone.collection.request

class CollectionFilterVO {
    private var filters: MutableList<Filter> = mutableListOf()
    var groupByFilter: String = ""

    internal inner class Filter {
        var text: String = ""
        var value: String = ""
    }

    fun addSubjectCode(subjectCode: String?) {
        val filter = Filter()
        filter.text = "subject_code"
        // Null or blank codes add nothing.
        if (subjectCode.isNullOrBlank()) {
            return
        } else {
            filter.value = subjectCode
            filters.add(filter)
        }
    }

    fun addResourceTypeCode(currentResType: String) {
        val filter = Filter()
        filter.text = "resource_type"
        // Blank or non-positive values, such as "0", are skipped; "3" adds a filter.
        if (currentResType.isBlank() || currentResType.toInt() <= 0) {
            return
        } else {
            filter.value = currentResType
            filters.add(filter)
        }
    }
}
