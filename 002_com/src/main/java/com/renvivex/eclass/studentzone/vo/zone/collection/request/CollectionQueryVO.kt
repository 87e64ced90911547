/*
 * Builds a paged collection query: a fixed page size of 20, a settable page number, and a list of
 * label/value filters that each add method extends only when its input passes a check.
 */
package com.renvivex.eclass.studentzone.vo.zone.collection.request

class CollectionQueryVO {
    private val pageSize: Int = 20
    var pageNum: Int = 0
    private var filters: MutableList<com.renvivex.eclass.studentzone.vo.zone.collection.request.CollectionQueryVO.Filter> =
            mutableListOf()

    internal inner class Filter {
        var label: String = ""
        var value: String = ""
    }

    fun addSubjectCode(subjectCode: String?) {
        val filter = Filter()
        filter.label = "subject_code"
        // Null or blank codes add nothing.
        if (subjectCode.isNullOrBlank()) {
            return
        } else {
            filter.value = subjectCode
            filters.add(filter)
        }
    }

    fun addResourceTypeCode(resourceType: String?) {
        val filter = Filter()
        filter.label = "resource_type"
        // Null, blank or non-positive types, such as "0", add nothing.
        if (resourceType.isNullOrBlank() || resourceType.toInt() <= 0) {
            return
        } else {
            filter.value = resourceType
            filters.add(filter)
        }
    }
}
