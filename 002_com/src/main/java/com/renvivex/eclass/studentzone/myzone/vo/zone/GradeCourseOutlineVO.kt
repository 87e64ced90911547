/*
 * Holds the names of the excellent and the poor subject, each with its own list of knowledge
 * change entries.
 */
package com.renvivex.eclass.studentzone.myzone.vo.zone

class GradeCourseOutlineVO {
    var excellentSubject: String = ""
    var poorSubject: String = ""
    val subjectDetails = mutableListOf<KnowledgeChangeVO>()
    val poorsubjectDetails = mutableListOf<KnowledgeChangeVO>()
}
