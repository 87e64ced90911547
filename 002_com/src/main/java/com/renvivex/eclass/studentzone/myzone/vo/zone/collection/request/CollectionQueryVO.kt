/*
 * Describes a paged collection query with a fixed page size of 20 and a list of label and value
 * filters.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone.collection.request

class CollectionQueryVO {
    var pageNum = 0

    private val pageSize = 20

    private var filters = mutableListOf<Filter>()

    /**
     * A null or blank code leaves the list unchanged. Each call with a non-blank code appends a
     * new entry, so calling twice adds two subject_code filters.
     */
    fun addSubjectCode(code: String?) {
        val filter = Filter()
        filter.label = "subject_code"
        if (!code.isNullOrBlank()) {
            filter.value = code
            filters.add(filter)
        }
    }

    fun addResourceTypeCode(code: String?) {
        val filter = Filter()
        filter.label = "resource_type"
        if (!code.isNullOrBlank()) {
            filter.value = code
            filters.add(filter)
        }
    }

    inner class Filter {
        // 标签
        var label = ""

        // 对应的值
        var value = ""
    }

}
