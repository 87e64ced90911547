/*
 * Holds the subject and teacher filter options, each a text and value pair.
 */
package com.renvivex.eclass.studentzone.repository.model

class TaskFilter {

    class Filter {
        var text: String? = null
        var value: String? = null
    }

    var subjects: List<Filter>? = null
    var teachers: List<Filter>? = null
}
