/*
 * Holds a course name with its current and changed percentage, which default to 50 and 2.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class KnowledgeChangeVO {
    var course: String = ""
    var currentPercentage: Int = 50
    var changePercentage: Int = 2
}
