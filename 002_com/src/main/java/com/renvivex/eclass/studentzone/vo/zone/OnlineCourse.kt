/*
 * Filter option; selected lives in the class body, so data-class equality ignores it.
 */
package com.renvivex.eclass.studentzone.vo.zone

class OnlineCourse {
    data class FilterItem(
        val className: String
    ) {
        var selected: Boolean = false
    }
}
