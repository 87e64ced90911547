/*
 * Builds a list of text and value filter pairs and holds a separate grouping field. A filter is
 * added only when its value is present.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone.collection.request

class CollectionFilterVO {
    //分组
    var groupByFilter = ""

    private var filters = mutableListOf<Filter>()

    fun addSubjectCode(code: String?) {
        val filter = Filter()
        filter.text = "subject_code"
        if (!code.isNullOrBlank()) {
            filter.value = code
            filters.add(filter)
        }
    }

    /**
     * A non-blank currentResType must be numeric, because toInt throws on any other text. A value
     * of zero or below adds no filter.
     */
    fun addResourceTypeCode(currentResType: String) {
        val filter = Filter()
        filter.text = "resource_type"
        if (currentResType.isNotBlank() && currentResType.toInt() > 0) {
            filter.value = currentResType
            filters.add(filter)
        }
    }

    inner class Filter {
        var text = ""

        var value = ""
    }
}
