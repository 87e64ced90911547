/*
 * Holds the names of an excellent and a poor subject, plus two lists of course changes that
 * callers fill in place.
 */
package com.renvivex.eclass.studentzone.vo.zone

class GradeCourseOutlineVO {
    var excellentSubject: String = ""
    var poorSubject: String = ""

    val subjectDetails: MutableList<KnowledgeChangeVO> = mutableListOf()
    val poorsubjectDetails: MutableList<KnowledgeChangeVO> = mutableListOf()
}
